/*
 * Drives the end-of-ride flow for a bike lock reached over Bluetooth LE. Setup reads the order
 * number, lock address, bike number, key and amount from the intent, then scans for the lock and
 * connects. Once services are discovered, a token request is written, and the token from the
 * decrypted reply enables the close button. Pressing the button writes a lock-state query that
 * carries the token. A reply starting 050F0101 triggers the server call that finishes the order,
 * while any other 050F reply shows the notice panel. Bluetooth callbacks hand their work to the
 * handler, which writes every frame through the shared service and key.
 */
package com.obroro.qfqbike.controller.lock;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obroro.qfqbike.App;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.bluetooth.BluetoothLeService;
import com.obroro.qfqbike.controller.bluetooth.ParseLeAdvData;
import com.obroro.qfqbike.controller.login.LoginActivity_;
import com.obroro.qfqbike.controller.main.CamelBikeFragment;
import com.obroro.qfqbike.controller.map.CustomAlertDialog;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.BleDevice;
import com.obroro.qfqbike.util.HexUtils;
import com.obroro.qfqbike.util.NetUtil;
import com.obroro.qfqbike.util.SystemInfo;
import com.obroro.qfqbike.util.WindowInfo;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.activity_close_account_by_bluetooth)
public class CloseAccountByBluetoothActivity extends BaseBackActivity implements View.OnClickListener {
	/**
	 * Notice panel shown for a 050F reply that is not 050F0101; both back and the tv_known view
	 * hide it.
	 */
	private LinearLayout dialogLayout = null;
	private RelativeLayout relativeDialog = null;
	private TextView tvAmount = null;
	private String mac = null;

	/**
	 * Holds devices already reported to scanCallBack, so each device is examined only once per
	 * activity instance.
	 */
	private List<BluetoothDevice> bluetoothDeviceList = new ArrayList<>();
	private BleDevice bleDevice = null;
	BluetoothAdapter adapter;
	private BluetoothLeService bluetoothService = null;
	private MyCustomDialog outOfTimeDialog = null;
	private MyCustomDialog failedDialog = null;
	private CustomAlertDialog progressDialog = null;
	private String orderNumber;

	/**
	 * Acts only on the first report of the device whose address equals mac. Its advertisement must
	 * pass parseAdvData before the service reconnects; otherwise a toast asks the user to exit and
	 * retry.
	 */
	BluetoothAdapter.LeScanCallback scanCallBack = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
			if (bluetoothDeviceList.contains(device)) {
				return;
			}
			bluetoothDeviceList.add(device);
			if (device.getAddress().equals(mac)) {
				bleDevice = new BleDevice(device, scanRecord, rssi);
				boolean rightNumber = parseAdvData(bleDevice.getRiss(), bleDevice.getScanBytes());
				if (rightNumber) {
					if (bluetoothService != null) {
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							bluetoothService.closeTempt();
							bluetoothService.connect(bleDevice.getDevice().getAddress(), CloseAccountByBluetoothActivity.this);
						}
					}
				} else {
					toast("蓝牙连接失败，请退出后重试");
				}
			}
		}
	};

	private Button buttonClose = null;
	/**
	 * Key taken from the intent, used both to encrypt every written frame and to decrypt every
	 * reply in parseData.
	 */
	private byte[] key;

	/**
	 * Throws when the device has no Bluetooth adapter, and asks the adapter to turn on when it is
	 * off. The scan in initUI starts only if this adapter field is already non-null.
	 */
	@AfterViews
	void initUi() {
		//判断是否支持蓝牙功能
		adapter = BluetoothLeService.getBluetoothAdapter(this);
		if (adapter == null) {
			throw new RuntimeException("bluetooth is not supported ");
		}
		//判断蓝牙功能是否打开
		if (!adapter.isEnabled()) {
			adapter.enable();
		}
	}

	/**
	 * A back press first closes the notice panel if it is showing; only a later press leaves with
	 * RESULT_CANCELED.
	 */
	@Override
	public void onBackPressed() {
		if (dialogLayout.getVisibility() == View.VISIBLE) {
			dialogLayout.setVisibility(View.GONE);
		} else {
			setResult(RESULT_CANCELED);
			super.onBackPressed();
		}
	}

	/**
	 * 退出
	 */
	@Override
	protected void back() {
		setResult(RESULT_CANCELED);
		finish();
	}



	/**
	 * Every extra in the check is required, so the activity throws rather than run with a partial
	 * order. The button starts disabled and is enabled only after a token reply or a lock-state
	 * reply.
	 */
	@AfterViews
	void initUI() {
		dialogLayout = (LinearLayout) findViewById(R.id.dialog_close_account_failed);
		tvAmount = (TextView) findViewById(R.id.tv_close_account_amount);
		findViewById(R.id.tv_known).setOnClickListener(this);
		buttonClose = (Button) findViewById(R.id.bt_close_account);
		relativeDialog = (RelativeLayout) findViewById(R.id.relativeLayout_dialog);
		WindowInfo windowInfo = SystemInfo.getInstance(getApplicationContext()).getWindowInfo();
		screenHeight = windowInfo.getHeight();
		screenWidth = windowInfo.getWidth();
		buttonClose.setOnClickListener(this);
		buttonClose.setEnabled(false);
		Intent intent = getIntent();
		if (!intent.hasExtra(CamelBikeFragment.intentOrderNumber) ||
				!intent.hasExtra(CamelBikeFragment.intentMac) ||
				!intent.hasExtra(CamelBikeFragment.intentBikeNumber) ||
				!intent.hasExtra(CamelBikeFragment.intentKey) ||
				!intent.hasExtra(CamelBikeFragment.intentAmount)) {
			throw new RuntimeException(logPath + "intent param is null ");
		}
		tvAmount.setText(intent.getStringExtra(CamelBikeFragment.intentAmount));
		orderNumber = intent.getStringExtra(CamelBikeFragment.intentOrderNumber);
		mac = intent.getStringExtra(CamelBikeFragment.intentMac);
		bikeNumber = intent.getStringExtra(CamelBikeFragment.intentBikeNumber);
		key = intent.getByteArrayExtra(CamelBikeFragment.intentKey);

		bluetoothService = new BluetoothLeService();
		// Discovery of services schedules the token request one second later, a not-discoverable
		// report retries connect after one second, and each data broadcast is decrypted by
		// parseData.
		bluetoothService.setUnlockFailed(new BluetoothLeService.IUnlockFailed() {
			@Override
			public void unlockFailed(int status, int newStatus) {
				if (!isDestroyed())
					showFailedDialog("连接失败 status :" + status);
			}

			@Override
			public void notDiscoverable() {
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						connect();
					}
				}, 1000);
			}

			@Override
			public void onBroadCast(String action) {
				if (action != null) {
					if (action.equals(BluetoothLeService.ACTION_GATT_SERVICES_DISCOVERED)) {
						handler.sendEmptyMessageDelayed(LockingActivity.GET_TOKEN, 1000);
					}
				}

			}


			@Override
			public void scannerNull() {
			}

			// A scan timeout closes the spinner and leaves the retry dialog to the handler.
			@Override
			public void outOfTime() {
				disMissProgressDialog();
				handler.sendEmptyMessage(OUT_OF_TIME);
			}

			@Override
			public void findDevice() {
				disMissProgressDialog();
				connect();
			}

			@Override
			public void onBroadCast(String action, String data) {
				parseData(data, key);
			}


		});
		if (adapter != null) {
			bluetoothService.setmBluetoothDeviceAddress(mac);
			bluetoothService.startScan(this);
			showProgressDialog(getString(R.string.scanning));
		}
	}

	private void connect() {
		bluetoothService.connect(mac, this);
	}

	/**
	 * 显示搜索提示dialog
	 *
	 * @param content
	 */
	private void showProgressDialog(String content) {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new CustomAlertDialog(this, content);
		progressDialog.show();
	}

	/**
	 * 关闭搜索dialog
	 */
	private void disMissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Replaces any earlier failure dialog each time it is called; its btn_confirmd button
	 * reconnects to mac through the same service.
	 */
	private void showFailedDialog(String content) {
		if (failedDialog != null) {
			failedDialog.dismiss();
		}
		failedDialog = new MyCustomDialog(this, new String[]{getString(R.string
				.cancel_button), getString(R.string.reconnect)}, getString(R.string.error_bluetooth), content, new

				MyCustomDialog.OnCustomDialogListener() {
					@Override
					public void back(View view) {
						switch (view.getId()) {
							case R.id.btn_confirmd:
								bluetoothService.connect(mac, CloseAccountByBluetoothActivity.this);
								break;
						}
					}
				});
		failedDialog.show();
	}

	/**
	 * Built once and reused; btn_confirmd stops and restarts the scan and shows the spinner again.
	 */
	private void showOutOfTimeDialog() {
		if (outOfTimeDialog == null) {
			outOfTimeDialog = new MyCustomDialog(this, new String[]{getString(R.string.cancel_button), getString(R
					.string.re_scan)}, getString(R.string.out_of_time), getString(R.string.not_find_device), new
					MyCustomDialog.OnCustomDialogListener() {
						@Override
						public void back(View view) {
							switch (view.getId()) {
								case R.id.btn_confirmd:
									bluetoothService.stopScan();
									bluetoothService.startScan(CloseAccountByBluetoothActivity.this);
									showProgressDialog(getString(R.string.scanning));
									break;
							}
						}
					});
		}
		outOfTimeDialog.show();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			// The button stays disabled until a reply comes back, so repeated taps cannot queue
			// several lock-state queries.
			case R.id.bt_close_account:
				v.setEnabled(false);
				handler.sendEmptyMessage(B_LOCK_STATE);
				break;
			case R.id.tv_known:
				dialogLayout.setVisibility(View.GONE);
				break;
		}
	}

	/**
	 * 判断蓝牙编号是否正确
	 */
	private boolean parseAdvData(int rssi, byte[] scanRecord) {
		// Example: an rssi of -80 is below the -75 cutoff and fails without any parsing. At -60,
		// the 0xFF record must start with 0x01 0x02, so 01 02 37 passes and 02 01 fails. A record
		// shorter than two bytes also fails.
		boolean rightNumber = false;
		if (rssi >= -75) {
			byte[] serviceData = ParseLeAdvData.adv_report_parse((short) 0XFF, scanRecord);
			if (serviceData != null && serviceData.length >= 2) {
				if (serviceData[0] == 0X01 && serviceData[1] == 0X02) {
					rightNumber = true;
				}
			}
		}
		return rightNumber;
	}

	@Override
	protected void onPause() {
		super.onPause();

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Closes this screen when it is resumed after the ride has already ended elsewhere.
		if (!CamelBikeFragment.isRiding) {
			finish();
		}
	}

	private void showOpenDialog() {
		// Runs only while the button is disabled, which is after a lock-state query, and
		// re-enables the button for another try.
		if (!buttonClose.isEnabled()) {
			buttonClose.setEnabled(true);
			if (dialogLayout.getVisibility() != View.VISIBLE) {
				if (dialogParams == null) {
					int height = (int) getResources().getDimension(R.dimen.close_count_failed_dialog_height);
					int width = (int) getResources().getDimension(R.dimen.close_count_failed_dialog_width);
					dialogParams = new LinearLayout.LayoutParams(width, height);
					// Centers the panel: with screenHeight 1920 and height 600, topMargin = 960 -
					// 300 = 660, and leftMargin uses the same arithmetic. The params are built on
					// the first call and reused.
					dialogParams.topMargin = screenHeight / 2 - height / 2;
					dialogParams.leftMargin = screenWidth / 2 - width / 2;
					relativeDialog.setLayoutParams(dialogParams);
				}
				dialogLayout.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Handler message codes; each must differ from ENABLE_BUTTON (16) so the switch sends it to
	 * its own case.
	 */
	private static final int SHOW_OPEN = 17;
	private static final int B_LOCK_STATE = 18;
	private static final int CLOSE_ACCOUNT = 19;
	private static final int OUT_OF_TIME = 20;

	/**
	 * 16-byte token request; its reply starts 06 02 and carries the token that parseData extracts.
	 */
	private byte[] gettoken = new byte[]{0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00,
			0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case LockingActivity.GET_TOKEN:
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
						bluetoothService.writeCharacteristic(gettoken, key);
					break;
				case OUT_OF_TIME:
					if (!isDestroyed()) showOutOfTimeDialog();
					break;
				case ENABLE_BUTTON:
					if (!buttonClose.isEnabled()) buttonClose.setEnabled(true);
					disMissProgressDialog();
					break;
				case SHOW_OPEN:
					showOpenDialog();
					break;
				case B_LOCK_STATE:
					// token is stored in parseData before ENABLE_BUTTON is sent, and this case
					// throws rather than send a query without it.
					if(token==null)throw new RuntimeException("token == null cant check lock status ");

					// The frame is 05 0E 01 01, then the four token bytes, then eight zeros. For
					// example, token A1 B2 C3 D4 gives 05 0E 01 01 A1 B2 C3 D4 followed by eight
					// 00 bytes, 16 bytes in all.
					byte[] check = new byte[]{0x05, 0x0E, 0x01, 0x01, token[0], token[1], token[2], token[3], 0x00,
							0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)
						bluetoothService.writeCharacteristic(check, key);
					break;
				case CLOSE_ACCOUNT:
					closeAccount();
					break;
			}
		}
	};
	LinearLayout.LayoutParams dialogParams = null;
	private String logPath = "CloseAccountByBluetoothActivity    ";
	private final int ENABLE_BUTTON = 16;
	private String TAG = "mTag";
	private String bikeNumber;
	int screenWidth;
	int screenHeight;
	private byte[] token = null;

	private void parseData(String value, byte[] key) {
		// Only the first 16 bytes are decrypted, so value must encode at least 16 bytes or
		// arraycopy throws; any longer input is truncated.
		byte[] received = HexUtils.hexStringToBytes(value);
		byte[] frame = new byte[16];
		System.arraycopy(received, 0, frame, 0, 16);

		byte[] decrypted = BluetoothLeService.Decrypt(frame, key);
		String decrypt = HexUtils.bytesToHexString(decrypted);
		if (decrypt != null) {
			// Upper-casing makes the prefix checks below independent of the letter case the hex
			// helper produces.
			decrypt = decrypt.toUpperCase();
			if (decrypt.startsWith("0602")) {
				if (decrypted != null && decrypted.length == 16) {
					if (decrypted[0] == 0x06 && decrypted[1] == 0x02) {
						// The token is bytes 3 to 6, skipping byte 2: decrypted 06 02 04 A1 B2 C3
						// D4 … yields A1 B2 C3 D4.
						token = new byte[4];
						token[0] = decrypted[3];
						token[1] = decrypted[4];
						token[2] = decrypted[5];
						token[3] = decrypted[6];
						handler.sendEmptyMessage(ENABLE_BUTTON);
					}
				}
			} else if (decrypt.startsWith("050F")) {
				if (decrypt.startsWith("050F0101")) {
					handler.sendEmptyMessage(CLOSE_ACCOUNT);
				} else {
					handler.sendEmptyMessage(SHOW_OPEN);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (bluetoothService != null) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
				bluetoothService.close();
		}
		// Drops pending token requests, state queries and connect retries so none of them run
		// against a destroyed activity or a closed service.
		handler.removeCallbacksAndMessages(null);
		if (outOfTimeDialog != null) outOfTimeDialog.dismiss();
		if (failedDialog != null) failedDialog.dismiss();
		disMissProgressDialog();
	}


	/**
	 * 结束订单(结束骑行)
	 */
	private void closeAccount() {
		// The order is finished only for a logged-in user who is still marked as riding. Otherwise
		// the screen closes, and it opens login when no access token is cached.
		if (aCache.getMain("access_token") == null) {
			toast(R.string.not_login);
			startActivity(new Intent(this, LoginActivity_.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
			finish();
			return;
		}
		if (!CamelBikeFragment.isRiding) {
			toast(R.string.not_riding);
			finish();
			return;
		}
		final HttpUIDelegate delegate = getHttpUIDelegate();
		// Without a delegate, the call is skipped and the button stays disabled.
		if (delegate == null) {
			return;
		}
		apiHelper.finishOrder(userId, orderNumber, bikeNumber, delegate, "结束订单中", new ApiCallback<BaseDTOModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
				super.onApiCallback(response, data);
				delegate.end(response);
				if (response.isSuccessful()) {
					if (data == null) {
						Log.e(TAG, logPath + "结束订单回调 data=null");
					} else {
						// Only code 10000 is taken as success. On success, the cached order data
						// and key are cleared, riding_status becomes "2", the app-wide BLE service
						// is closed and RESULT_OK is returned. Any other code shows codeMsg and
						// cancels.
						if ("10000".equals(data.code)) {
							aCache.remove("denumber");
							aCache.remove(Config.p2_LogId);
							aCache.remove("KEY");
							aCache.put("riding_status", "2");
							if (App.getInstance().getBluetoothLeService() != null) {
								App.getInstance().getBluetoothLeService().close();
							}
							setResult(RESULT_OK);
							finish();
						} else {
							toast(data.codeMsg);
							setResult(RESULT_CANCELED);
							finish();
						}
					}
				} else {
					if (!NetUtil.isNetConnected(getApplicationContext())) {
						toast(R.string.error_not_network);
					} else {
						toast(R.string.error_service);
					}
					// A transport failure keeps the screen open and re-enables the button so the
					// user can retry; a null body is only logged.
					if (!buttonClose.isEnabled()) {
						buttonClose.setEnabled(true);
					}
				}
			}
		});
	}

}
