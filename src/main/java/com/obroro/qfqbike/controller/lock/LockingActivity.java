/*
 * Unlocks a bike lock named by the last ten characters of a scanned URL, trying Bluetooth LE first
 * and falling back to a server-side unlock. Each step and retry runs as a message on one Handler:
 * the server permission check, fetching MAC, password and key, the GATT connect, service
 * discovery, token request, lock-state query, order creation and the encrypted unlock write. Lock
 * replies arrive on the Bluetooth callback thread, are decrypted in parseData and turned into
 * Handler messages. Shared flags such as isSucess, internertUnlock, iscreatingOrder,
 * isDelingUnlocking and token decide which step may still run.
 */
package com.obroro.qfqbike.controller.lock;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.bluetooth.BluetoothLeService;
import com.obroro.qfqbike.controller.bluetooth.SampleGattAttributes;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BOderModel;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.LockModel;
import com.obroro.qfqbike.model.LockStatusModel;
import com.obroro.qfqbike.model.MacModel;
import com.obroro.qfqbike.util.EventUtil;
import com.obroro.qfqbike.util.HexUtils;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.StringUtils;
import com.obroro.qfqbike.util.SystemInfo;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 开(还车)锁页面
 */
@EActivity(R.layout.activity_unlocking)
public class LockingActivity extends BaseBackActivity {
    /**
     * Status line that the success and failure paths overwrite with their result text.
     */
    @ViewById(R.id.tv_msg)
    TextView mTvMsg;
    @ViewById(R.id.iv_lock)
    ImageView mIvLock;
    @ViewById(R.id.tv_skip)
    TextView mTvSkip;

    /**
     * Obtained in initUI from the system Bluetooth service; its adapter becomes bluetoothAdapter.
     */
    BluetoothManager mBluetoothManager;

    private static final String TAG = "LockingActivity";
    /**
     * Event posted through EventUtil when the server poll or a lock reply reports the lock open.
     */
    public static final String UNLOCKING_SUCCESS = "unlocking_success";
    private final int REFOUND = 25;

    /**
     * Message codes for handler. Each value selects one case in handleMessage, so the codes must
     * stay distinct and must avoid 0 to 3, which count() sends for its countdown.
     */
    public static final int FINISH_B_ORDER = 29;
    public static final int GET_TOKEN = 12;
    private static final int GET_MAC = 17;
    private static final int CREATE_B_ORDER = 18;
    public static final int UPDATE_B_ORDER = 19;
    private static final int RESET = 20;
    private static final int REMOVE_ORDER = 31;
    private static final int UNLOCK = 32;
    private static final int CHECK_LOCK_NORESPONSE = 33;
    private final int B_UNLOCK_SUCESS = 34;
    private static final int CHECK_BN_PERMISION = 35;
    private static final int SHOW_DIALOG = 36;
    private final int RESET_can_unlock = 37;
    private static final int UNLOCK_FAILED = 38;//蓝牙回调线程中的开锁失败，交给主线程显示

    private static final long RECHECK = 10000;
    public static final int CHECK_LOCK = 127;

    /**
     * Lets the "unlock failed, not sure" dialog appear once across the several failure and poll
     * paths; it is cleared after the first showing.
     */
    private boolean isShownDialog = true;

    private static final int BLUETOOTH_UNLOCK = 13;
    private static final int CHECK_TOKEN = 30;
    public static final int GET_LOCK_STATE = 23;
    public static final int RECONECT = 22;
    private static final int START_TIME = 21;
    private static final int CHECK_SERVICE = 11;//检查服务命令发送
    private static final int INCTERNECT_UNLOCK = 26;
    private static final int CALLBACK_CONNECT = 27;
    private static final int DISCONECT_RECNECT = 28;
    /**
     * Request code for the system enable-Bluetooth screen; onActivityResult acts only on this
     * code.
     */
    private static final int ENABLE_ADAPTER = 2;

    /**
     * Debounce for UNLOCK: cleared when an unlock frame is written and set again by
     * RESET_can_unlock two seconds later.
     */
    private boolean can_unlock = true;
    /**
     * Gap between token retries once CHECK_TOKEN is looping.
     */
    private static final long CHECK_DELAY = 2000;
    /**
     * Delay before the first CHECK_TOKEN after the first GET_TOKEN.
     */
    private static final long BLUE_TOOTHDELAY = 3000;
    /**
     * Scanned value from the "url" intent extra; its last ten characters are the lock number, and
     * the whole string goes to the permission and network unlock calls.
     */
    String url = null;

    /**
     * Remote lock device resolved from the MAC; the reconnect cases reuse it, and onDestroy
     * unbonds it when no order id is cached.
     */
    BluetoothDevice device = null;


    /**
     * Counts reconnects after a connection callback with a non-success status; after three it
     * gives up.
     */
    private int callback_connect = 0;
    /**
     * Counts failed server permission requests; the limit comes from an integer resource.
     */
    private int checkBluetoothNetPermision = 0;
    /**
     * Permission tips dialog, kept so that cancel and onDestroy can dismiss it.
     */
    private MyCustomDialog canceBluetoothDialog = null;
    /**
     * Write characteristic found in onServicesDiscovered; writeCharacteristic returns false until
     * it is set.
     */
    private BluetoothGattCharacteristic write_characteristic;

    /**
     * Three states: null means no order requested yet, true means a request is in flight, false
     * means an order was created. createOrder starts only from null, and parseData uses null to
     * decide whether a closed-lock reply should create an order.
     */
    private Boolean iscreatingOrder = null;

    /**
     * Set to true when the lock answers with 050F0101; createOrder reads it to choose between
     * RECONECT and BLUETOOTH_UNLOCK.
     */
    private Boolean isClosed = null;

    /**
     * Lets RESET send the reset frame once; a second RESET removes the order and fails the unlock.
     */
    private boolean isReseted = false;

    /**
     * For server code 10087 the permission check is repeated once after a resource-defined delay,
     * then the flow moves on to GET_MAC.
     */
    private boolean isShownUsed = false;

    /**
     * RECONECT attempts; once it exceeds 8, the connect loop gives up.
     */
    private int check_btimes = 0;
    /**
     * Reconnects after a disconnect that came before success; limited to three.
     */
    private int diconnect_reconnect_times = 0;
    /**
     * Token retries made by CHECK_TOKEN; limited to three.
     */
    private int gettoken_time = 0;


    /**
     * Makes only the first GET_TOKEN arm the CHECK_TOKEN watchdog; getToken also sets it.
     */
    private boolean doGetToken = false;
    private boolean paused = false;

    /**
     * Set once the lock service and both characteristics are found; CHECK_SERVICE reconnects while
     * it is still false.
     */
    private boolean isfind = false;
    /**
     * Lets a 050F0101 reply schedule the delayed unlock write just once.
     */
    private boolean isFirstUnlock = true;


    /**
     * Handler bound to the thread that creates the activity. Its cases form the unlock state
     * machine, so Bluetooth callbacks hand their outcomes here as messages instead of touching
     * views themselves.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case GET_TOKEN:
                    // CHECK_TOKEN re-sends GET_TOKEN on every retry, so the flag stops those later
                    // messages from arming further watchdogs.
                    if (!doGetToken) {
                        doGetToken = true;
                        //如果token为空，就重新获取
                        handler.sendEmptyMessageDelayed(CHECK_TOKEN, BLUE_TOOTHDELAY);
                    }
                    // getToken fails the unlock at once when no key has arrived from the server
                    // yet.
                    getToken(key);
                    break;
                case BLUETOOTH_UNLOCK:
                    // Marks the Bluetooth path as in progress, so later Bluetooth failures end in
                    // unlockFaided instead of the network fallback, and starts the RECONECT loop.
                    unLocking(mac, true);
                    break;
                case CHECK_SERVICE:
                    // CHECK_SERVICE is sent right after discoverServices; if discovery has not set
                    // isfind by then, a reconnect is queued.
                    if (!isfind) {
                        sendEmptyMessage(RECONECT);
                    }
                    break;
                case INCTERNECT_UNLOCK:
                    // Fallback when the server check fails or gives up: the network unlock path.
                    unLocking(url);
                    break;
                case RESET_can_unlock:
                    // Re-arms UNLOCK after its two-second debounce.
                    can_unlock = true;
                    break;
                case UNLOCK_FAILED:
                    // Posted from the GATT callback thread so that the failure text and countdown
                    // are set on the handler thread.
                    unlockFaided(true);
                    break;
                case CHECK_BN_PERMISION:
                    getMacPermission(url);
                    break;
                case REMOVE_ORDER:
                    //取消订单成功
                    if (aCache.getAsString(Config.p2_LogId) != null) {
                        aCache.remove(Config.p2_LogId);
                    }
                    break;
                case UNLOCK:
                    // Writes the unlock frame at most once per two seconds, and not at all after a
                    // 0502 reply has set isSucess.
                    if (can_unlock && !isSucess) {
                        can_unlock = false;
                        unlock();
                        sendEmptyMessageDelayed(RESET_can_unlock, 2 * 1000);
                    }
                    break;
                case B_UNLOCK_SUCESS:
                    unlockSucess();
                    break;
                case CHECK_TOKEN:
                    // Stops as soon as a token exists. Otherwise it re-requests every CHECK_DELAY:
                    // the first check comes 3 s after GET_TOKEN, then retries at about 3, 5 and 7
                    // s raise gettoken_time to 3, and the check at about 9 s gives up, failing on
                    // the Bluetooth path or switching to the network unlock.
                    if (token != null || gettoken_time >= 3) {
                        if (token == null && gettoken_time >= 3) {
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        }
                    } else {
                        //得到token
                        gettoken_time++;
                        sendEmptyMessage(GET_TOKEN);
                        sendEmptyMessageDelayed(CHECK_TOKEN, CHECK_DELAY);//如果token为空就每隔2秒钟请求一次
                    }
                    break;
                case GET_LOCK_STATE:
                    getLockState();
                    break;
                case FINISH_B_ORDER:
                    lockSucess();
                    break;
                case CREATE_B_ORDER:
                    createOrder();
                    break;
                case GET_MAC:
                    getMac();
                    break;
                case UPDATE_B_ORDER:
                    updateOrder();
                    break;
                case RESET:
                    // The first RESET writes the reset frame to the lock. A second one, after
                    // another 05020101 reply, removes the order and fails.
                    if (!isReseted) {
                        isReseted = true;
                        reset(key);
                    } else {
                        sendEmptyMessage(REMOVE_ORDER);
                        unlockFaided(true);
                    }
                    break;
                case START_TIME:
                    // Watchdog started after order creation. record goes 0 to 4 at one tick per
                    // second, so about four seconds after the first tick it fails only if no GATT
                    // client or device exists; it does not reschedule after that.
                    if (record > 3) {
                        if (bluetoothGate == null || device == null) {//未连接上蓝牙
                            unlockFaided(true);
                        }
                    } else {
                        record++;
                        handler.sendEmptyMessageDelayed(START_TIME, 1000);
                    }

                    break;
                case CALLBACK_CONNECT:
                    // Posted after a non-success connection status. The old client is closed
                    // before connectGatt so one client stays open. A null result from connectGatt
                    // retries at once and counts as an attempt; after three attempts the unlock
                    // fails or falls back.
                    if (callback_connect < 3) {
                        callback_connect++;
                        if (bluetoothGate != null) {
                            bluetoothGate.close();
                            bluetoothGate = null;
                        }
                        // connecting via bluetooth gatt
                        bluetoothGate = device.connectGatt(getApplicationContext(), false, defineCallback());
                        if (bluetoothGate != null) {
                            bluetoothGate.connect();
                        } else {
                            sendEmptyMessage(CALLBACK_CONNECT);
                        }
                    } else {
                        if (isDelingUnlocking) {
                            unlockFaided(true);
                        } else {
                            unLocking(url);
                        }
                    }
                    break;
                case DISCONECT_RECNECT:
                    // Posted after a disconnect before success. Up to three reconnects, each
                    // closing the previous client first, then fail or fall back.
                    if (diconnect_reconnect_times < 3) {
                        if (bluetoothGate != null) {
                            bluetoothGate.close();
                            bluetoothGate = null;
                        }
                        diconnect_reconnect_times++;
                        bluetoothGate = device.connectGatt(getApplicationContext(), false, defineCallback());//这里可能会抛出空指针异常
                        if (bluetoothGate != null) {
                            bluetoothGate.connect();
                        }
                    } else {
                        if (isDelingUnlocking) {
                            unlockFaided(true);
                        } else {
                            unLocking(url);
                        }
                    }
                    break;
                case RECONECT:
                    // Main connect loop, run only while not connected. Each pass calls
                    // connect(mac) and re-checks 3 s later. After check_btimes reaches 9 (nine
                    // attempts, about 27 s) it fails or falls back.
                    if (!isBConnected) {
                        if (check_btimes > 8) {
                            if (isDelingUnlocking) {
                                unlockFaided(true);
                            } else {
                                unLocking(url);
                            }
                        } else {
                            check_btimes++;
                            // The loop stops rescheduling once the network path has started or
                            // services have been found; connect() itself proceeds only while
                            // isFinded is still null.
                            if (!internertUnlock && !isBConnected && !isBConnected && (isFinded == null || !isFinded)) {
                                connect(mac);
                                handler.sendEmptyMessageDelayed(RECONECT, 3 * 1000);
                            }
                        }

                    }
                    break;
                case SHOW_DIALOG:
                    // SHOW_DIALOG carries the dialog text in obj; any other payload throws.
                    if (msg.obj instanceof String) {
                        showChooseDialog((String) msg.obj);
                    } else {
                        throw new RuntimeException(getClass().getSimpleName() + "类型转换错误 ");
                    }
                    break;
                case CHECK_LOCK_NORESPONSE:
                    // Delayed re-query after an unsuccessful status request; it is skipped once
                    // the lock is known to be open.
                    if (isunlock == null || !isunlock) {
                        String denumber = (String) msg.obj;
                        checkLockStatus(denumber);
                    }

                    break;
                case CHECK_LOCK:
                    // Server poll every two seconds until isunlock is true. After 14 polls
                    // (check_times 0 to 13, about 28 s) it shows failure and, once, the not-sure
                    // dialog.
                    if (isunlock != null && isunlock) {
                        handler.removeMessages(CHECK_LOCK);
                    } else {
                        if (check_times < 14) {
                            String denumber = (String) msg.obj;
                            checkLockStatus(denumber);
                            Message message = handler.obtainMessage();
                            message.what = CHECK_LOCK;
                            message.obj = msg.obj;
                            check_times++;
                            handler.sendMessageDelayed(message, 2 * 1000);
                        } else {
                            mTvMsg.setText(getString(R.string.unlock_failed));
                            if (isShownDialog) {
                                showChooseDialog(getString(R.string.unlock_failed_not_sure));
                                isShownDialog = false;
                            }
                        }
                    }
                    break;
                // count() sends 3, 2, 1, 0: zero closes the screen, and the other values reach
                // default, which shows the seconds left.
                case 0:
                    finish();
                    break;
                default:
                    mTvSkip.setText(msg.what + "秒后自动跳转");
                    break;
            }

        }
    };

    /**
     * Network fallback entry. It first asks the server whether this lock is already open for the
     * user: if so it just shows the unlocking dialog, otherwise unLockingAfterCheck sends the
     * unlock request. With a null userId or lock number, checkLockStatus returns without calling
     * back, so nothing follows.
     */
    private void unLocking(String url) {
        checkLockStatus(getLockNum(url), new ICheckLocStatusCallBack() {
            @Override
            public void onCheckSucess() {
                //未检查到就开
                if (handler == null) {
                    throw new NullPointerException(getClass().getSimpleName() + "handler == null");
                } else {
                    Message message = handler.obtainMessage();
                    message.what = SHOW_DIALOG;
                    message.obj = getString(R.string.unlocking);
                    handler.sendMessage(message);
                }
            }

            @Override
            public boolean onCheckFailed(LockStatusModel data) {
                // Reached for a failed request, a null body, a code other than 10000, or a status
                // other than 1.
                unLockingAfterCheck(url);
                return true;
            }
        });
    }

    /**
     * Returns the last ten characters, or null when the string is shorter than ten; for example
     * "XY0123456789" gives "0123456789". url must not be null.
     */
    public String getLockNum(String url) {
        return url.length() < 10 ? null : url.substring(url.length() - 10, url.length());
    }


    /**
     * Current GATT client. Each reconnect closes and replaces it, and onDestroy closes it.
     */
    private BluetoothGatt bluetoothGate = null;
    /**
     * Null until the first service discovery or disconnect; true once the lock service is found
     * and false after a disconnect.
     */
    private Boolean isFinded = null;


    /**
     * Number of CHECK_LOCK polls made so far.
     */
    private int check_times = 0;


    /**
     * 处理蓝牙
     *
     * @param mac
     */
    private void connect(String mac) {
        // Runs only before any discovery or disconnect result, while the activity is alive and a
        // MAC is known.
        if (isFinded != null || isDestroyed() || mac == null) {
            return;
        }
        try {
            // An address rejected by StringUtils.checkMac ends this attempt without a callback;
            // the RECONECT loop keeps retrying.
            if (!StringUtils.checkMac(mac)) return;
            if (!bluetoothAdapter.isEnabled()) {
                // enable() only starts turning the adapter on, so this connect may still run
                // against an adapter that is not ready; the RECONECT retries follow it.
                bluetoothAdapter.enable();
            }
            // getRemoteDevice throws IllegalArgumentException for a malformed address; that is
            // caught, and device keeps its earlier value, which is null on the first try.
            device = bluetoothAdapter.getRemoteDevice(mac);
        } catch (IllegalArgumentException exception) {

        }

        // Without a device there is nothing to connect to, so the unlock fails on the Bluetooth
        // path or falls back to the network.
        if (device == null) {
            if (isDelingUnlocking) {
                unlockFaided(true);
            } else {
                unLocking(url);
            }
        } else {
            // The old client is closed before a new connectGatt so two clients never hold the
            // lock; autoConnect false asks for a direct connection attempt.
            if (bluetoothGate != null) {
                bluetoothGate.close();
                bluetoothGate = null;
            }
            bluetoothGate = device.connectGatt(this, false, defineCallback());
            if (bluetoothGate != null) {
                bluetoothGate.connect();
            }
        }

    }

    /**
     * Builds a new GATT callback for each connection attempt. Its methods run on a Bluetooth
     * binder thread, and most outcomes are forwarded to handler as messages.
     */
    private BluetoothGattCallback defineCallback() {
        return new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt gatt,
                                                int status,
                                                final int newState
            ) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    if (newState == BluetoothProfile.STATE_CONNECTED) {
                        // Once connected, service discovery starts; CHECK_SERVICE is queued at the
                        // same moment as a guard.
                        isBConnected = true;

                        if (bluetoothGate != null) {
                            bluetoothGate.discoverServices();
                            handler.sendEmptyMessage(CHECK_SERVICE);
                        }
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                        // A disconnect before success drops the token, since a new one must be
                        // fetched after reconnecting, and queues DISCONECT_RECNECT; after success
                        // it posts "diaconnect" only if the activity is already destroyed.
                        isFinded = false;
                        isfind = false;
                        if (!isSucess) {
                            token = null;
                            handler.sendEmptyMessage(DISCONECT_RECNECT);

                        } else {
                            if (isDestroyed()) {
                                EventUtil.post("diaconnect");
                            }
                        }
                        // Closes the client object the callback reports, releasing it before any
                        // reconnect.
                        gatt.close();
                    }


                } else {

                    // A non-success status closes this client and retries through
                    // CALLBACK_CONNECT.
                    gatt.close();
                    handler.sendEmptyMessage(CALLBACK_CONNECT);
                }
            }

            // 当发现新的服务是被调用
            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {

                if (status == BluetoothGatt.GATT_SUCCESS) {
                    // The service is looked up on the current client field, not on the gatt
                    // argument.
                    BluetoothGattService lockService = bluetoothGate
                            .getService(SampleGattAttributes.bltServerUUID);
                    // Without the lock service, the Bluetooth path fails; otherwise the flow
                    // switches to the network unlock.
                    if (lockService == null) {
                        if (isDelingUnlocking) {
                            handler.sendEmptyMessage(UNLOCK_FAILED);
                        } else {
                            unLocking(url);
                        }
                    } else {

                        BluetoothGattCharacteristic readCharacteristic = lockService
                                .getCharacteristic(SampleGattAttributes.readDataUUID);

                        write_characteristic = lockService
                                .getCharacteristic(SampleGattAttributes.writeDataUUID);
                        // Both characteristics are needed: replies come through the read one and
                        // frames go out through the write one.
                        if (readCharacteristic != null && write_characteristic != null) {
                            int properties = readCharacteristic.getProperties();
                            // Notifications are enabled on the client and in the configuration
                            // descriptor so that lock replies arrive in onCharacteristicChanged.
                            if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
                                bluetoothGate.setCharacteristicNotification(
                                        readCharacteristic, true);
                                BluetoothGattDescriptor descriptor = readCharacteristic
                                        .getDescriptor(SampleGattAttributes.CLIENT_CHARACTERISTIC_CONFIG);
                                if (descriptor != null) {
                                    descriptor
                                            .setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                                    bluetoothGate.writeDescriptor(descriptor);
                                }
                            }
                            // Marks discovery done, which stops the RECONECT loop and
                            // CHECK_SERVICE. A GATT client handles one operation at a time, so the
                            // token request waits 500 ms behind the descriptor write.
                            isFinded = true;
                            isfind = true;
                            if (token == null) {
                                handler.sendEmptyMessageDelayed(GET_TOKEN, 500);
                            }
                        } else {
                            handler.sendEmptyMessage(UNLOCK_FAILED);
                            return;
                        }
                    }
                } else {
                    if (isDelingUnlocking) {
                        handler.sendEmptyMessage(UNLOCK_FAILED);
                    } else {
                        unLocking(url);
                    }
                }
            }

            // The value is turned into hex here and back into bytes in parseData.
            @Override
            public void onCharacteristicChanged(BluetoothGatt gatt,
                                                BluetoothGattCharacteristic characteristic) {
                // 解析返回的数据
                parseData(HexUtils.bytesToHexString(characteristic
                        .getValue()));
            }

            @Override
            public void onDescriptorRead(BluetoothGatt gatt,
                                         BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorRead(gatt, descriptor, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt gatt,
                                          BluetoothGattDescriptor descriptor, int status) {
                super.onDescriptorWrite(gatt, descriptor, status);
            }
        };
    }


    /**
     * Set in onCreate from checkBlueToothPermission.
     */
    private boolean isHasBlueToothPermision = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before initUI, which runs after the injected views are bound.
        isHasBlueToothPermision = checkBlueToothPermission();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (paused) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops every pending step and retry so that nothing runs on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
        if (aCache.getAsString(Config.p2_LogId) == null) {//判断有无订单信息
            // Unbonds only when no order id is cached, so a ride with an open order keeps its
            // bond.
            if (device != null) {
                unpairDevice(device);
            }
        }
        // Releases the GATT client held for this screen.
        if (bluetoothGate != null) {
            bluetoothGate.close();
        }
        if (canceBluetoothDialog != null) {
            canceBluetoothDialog.dismiss();
        }
    }

    /**
     * Prefix for the Log.e messages below.
     */
    private String logPath = "    LockingActivity     ";
    /**
     * Set when a connection succeeds. RECONECT acts only while it is false, and createOrder goes
     * straight to UNLOCK when it is true.
     */
    private boolean isBConnected = false;
    /**
     * Lock number from the URL's last ten characters; used for the MAC lookup and the order calls,
     * and cached as "denumber".
     */
    private String bluetoothLockNumber = null;
    /**
     * START_TIME ticks, one per second.
     */
    private int record = 0;

    /**
     * Result callback for checkLockStatus, used when checking before a network unlock.
     */
    public interface ICheckLocStatusCallBack {
        //用户信息id不存在的时候,不会调用此回调
        void onCheckSucess();

        boolean onCheckFailed(LockStatusModel data);
    }

    /**
     * Unsuccessful status requests so far; up to five are retried two seconds apart.
     */
    private int no_response = 0;

    private void checkLockStatus(String denumber) {
        checkLockStatus(denumber, null);
    }

    /**
     * Without a callback this is the server poll that drives the UI: status 1 shows success,
     * another status starts CHECK_LOCK once, another code shows failure, and an unsuccessful
     * response retries up to five times. With a callback it only sorts the result into success or
     * failure.
     */
    private void checkLockStatus(final String denumber, final ICheckLocStatusCallBack callBack) {
        if (userId == null || denumber == null) {
            Log.e("mtag", logPath + "检查骑行状态 userId==null||denumber==null");
            return;
        }
        apiHelper.checkLock(userId, denumber, getHttpUIDelegate(), "", new ApiCallback<LockStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, LockStatusModel data) {
                super.onApiCallback(response, data);
                if (callBack != null) {//在开锁时候检查是否开锁
                    // The check counts as failed unless the response succeeded with code 10000 and
                    // status 1.
                    if (response == null || !response.isSuccessful() || data == null || !"10000".equals(data.code) || data.getData().getR1_Status() != 1) {
                        callBack.onCheckFailed(data);
                    } else {
                        callBack.onCheckSucess();
                    }
                } else {
                    // Status 1 means open: the lock number and riding status "1" are cached, the
                    // success event is posted and the countdown to closing starts.
                    if (response.isSuccessful()) {
                        if (data != null) {
                            if (data.code.equals("10000")) {
                                if (data.getData().getR1_Status() == 1) {
                                    mIvLock.setImageResource(R.drawable.lock_open);
                                    mTvMsg.setText("开锁成功");
                                    isunlock = true;


                                    aCache.put("denumber", denumber);
                                    aCache.put("riding_status", "1");
                                    EventUtil.post(UNLOCKING_SUCCESS);
                                    count();
                                    mTvSkip.setVisibility(View.VISIBLE);
                                } else {
                                    // The first answer that is not open starts the CHECK_LOCK
                                    // loop; later polls come from that loop itself.
                                    if (!isResponseClosed) {
                                        handler.obtainMessage(CHECK_LOCK, denumber).sendToTarget();
                                        isResponseClosed = true;
                                    }

                                }
                            } else {
                                //开锁失败
                                mTvMsg.setText(R.string.unlock_failed);
                                // Any code other than 10000 ends in failure text and the closing
                                // countdown.
                                count();
                                mTvSkip.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // Five retries two seconds apart (no_response 0 to 4), then failure text,
                        // the not-sure dialog once and the skip label.
                        if (no_response < 5) {
                            no_response++;
                            handler.sendMessageDelayed(handler.obtainMessage(CHECK_LOCK_NORESPONSE, denumber), 2 * 1000);
                        } else {
                            mTvMsg.setText(getString(R.string.unlock_failed));
                            if (isShownDialog) {
                                showChooseDialog(getString(R.string.unlock_failed_not_sure));
                                isShownDialog = false;
                            }
                            mTvSkip.setVisibility(View.VISIBLE);
                        }

                    }
                }
            }
        });
    }

    /**
     * Either button closes the screen.
     */
    private void showChooseDialog(String message) {
        MyCustomDialog mDialog = new MyCustomDialog(this, new String[]{"取消", "确定"}, getString(R.string.unlock_failed), message, new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View view) {
                finish();
            }
        });

        mDialog.show();
    }


    /**
     * Keeps the CHECK_LOCK loop from being started twice by checkLockStatus.
     */
    private boolean isResponseClosed;
    /**
     * Null until the server reports the lock open; true stops CHECK_LOCK polling.
     */
    Boolean isunlock = null;

    /**
     * Once true, the Bluetooth steps in createOrder, RECONECT and the reply handling no longer
     * start.
     */
    private boolean internertUnlock = false;//是否使用网络开锁


    /**
     * Background thread that posts 3, 2, 1, 0 one second apart; handler shows the seconds and
     * closes the screen on 0, about three seconds after the first message.
     */
    private void count() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int i = 3; i >= 0; i--) {
                    handler.sendMessage(handler.obtainMessage(i));
                    try {
                        Thread.sleep(1000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    /**
     * Clears earlier ride state, then picks a path: a value under ten characters fails, API below
     * 19 or no adapter goes to the network unlock, an adapter that is off brings up the enable
     * dialog, and an adapter that is on starts the server permission check.
     */
    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, -1, true);
        aCache.put("riding_status", "0");//清除之前的订单信息
        aCache.remove(Config.p2_LogId);
        aCache.remove("KEY");
        backVisible = false;
        aCache.remove("book_flag");//清除上次的预约id信息
        url = getIntent().getStringExtra("url");
        // A value this short cannot hold a lock number.
        if (url.length() < 10) {
            toast(getString(R.string.incorrect_scan));
            unlockFaided(true);
        } else {


            bluetoothLockNumber = url.substring(url.length() - 10, url.length());//车锁的编号
            mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            bluetoothAdapter = mBluetoothManager.getAdapter();
            String phoneModle = SystemInfo.getSystemModel();
            String phoneVersion = SystemInfo.getSystemVersion();
            // API levels below 19 skip Bluetooth and go to the network unlock.
            if (Build.VERSION.SDK_INT < 19) {
                unLocking(url);
            } else {
                // No adapter means no Bluetooth path; an adapter that is off gets the enable
                // prompt first.
                if (bluetoothAdapter == null || !bluetoothAdapter.isEnabled()) {
                    if (bluetoothAdapter == null) {
                        //未检测到蓝牙设备
                        unLocking(url);
                    } else {
                        showChooseDialog();
                    }
                } else {
                    handler.sendEmptyMessage(CHECK_BN_PERMISION);
                }
            }
        }
    }

    /**
     * Closes the GATT client and, unless the activity is destroyed, sends the network unlock
     * request once. An order request still in flight or already made fails the unlock instead.
     */
    private void unLockingAfterCheck(final String url) {
        if (bluetoothGate != null && bluetoothAdapter != null) {
            bluetoothGate.close();
        }
        if (isDestroyed()) {
            return;
        }

        // A non-null iscreatingOrder means a Bluetooth order has already been requested, so the
        // network path is refused.
        if (iscreatingOrder != null) {//表示正在创建订单
            unlockFaided(true);
        } else {
            if (!internertUnlock) {
                internertUnlock = true;
                // Drops queued Bluetooth steps so that the two paths do not interleave.
                clearMesage(true);
                final String lockNum = getLockNum(url);
                apiHelper.unlocking(userId, url, getUnlockHttpDelegate(handler, lockNum), "", new ApiCallback<LockModel>() {
                    @Override
                    protected void onApiCallback(HttpResponse response, LockModel data) {
                        super.onApiCallback(response, data);
                        if (response.isSuccessful()) {
                            if (data != null) {
                                // 10000 caches the lock number and starts polling; 10048 and 10047
                                // show the server message and close; other codes do one status
                                // check. A successful response with a null body does nothing
                                // further.
                                if (data.code.equals("10000")) {
                                    aCache.put("denumber", lockNum);
                                    handler.obtainMessage(CHECK_LOCK, lockNum).sendToTarget();
                                } else if (data.code.equals("10048")) {
                                    toast(data.codeMsg);
                                    finish();
                                } else if ("10047".equals(data.code)) {
                                    toast(data.codeMsg);
                                    finish();
                                } else {
                                    checkLockStatus(lockNum);
                                }
                            }
                        } else {
                            // Even when the request itself fails, the lock may have opened, so
                            // polling starts anyway.
                            handler.obtainMessage(CHECK_LOCK, lockNum).sendToTarget();
                        }
                    }
                });
            }
        }
    }

    private void clearMessage(int message_what) {
        if (this.handler.hasMessages(message_what)) {
            this.handler.removeMessages(message_what);
        }
    }

    /**
     * true removes the queued Bluetooth-path codes; false removes only CHECK_LOCK.
     */
    private void clearMesage(boolean isBluetooth) {
        if (isBluetooth) {
            if (handler.hasMessages(RECONECT)) {
                handler.removeMessages(RECONECT);
            }
            if (handler.hasMessages(DISCONECT_RECNECT)) {
                handler.removeMessages(DISCONECT_RECNECT);
            }
            if (handler.hasMessages(GET_TOKEN)) {
                handler.removeMessages(GET_TOKEN);
            }
            if (handler.hasMessages(GET_MAC)) {
                handler.removeMessages(GET_MAC);
            }
            if ((handler.hasMessages(CHECK_TOKEN))) {
                handler.removeMessages(CHECK_TOKEN);
            }
            if ((handler.hasMessages(CHECK_SERVICE))) {
                handler.removeMessages(CHECK_SERVICE);
            }
            if ((handler.hasMessages(RESET))) {
                handler.removeMessages(RESET);
            }
            if ((handler.hasMessages(UNLOCK))) {
                handler.removeMessages(UNLOCK);
            }
            if ((handler.hasMessages(CHECK_BN_PERMISION))) {
                handler.removeMessages(CHECK_BN_PERMISION);
            }
            if (handler.hasMessages(START_TIME)) {
                handler.removeMessages(START_TIME);
            }
            if (handler.hasMessages(START_TIME)) {
                handler.removeMessages(START_TIME);
            }
            if (handler.hasMessages(GET_LOCK_STATE)) {
                handler.removeMessages(GET_LOCK_STATE);
            }
        } else {
            if (handler.hasMessages(CHECK_LOCK)) {
                handler.removeMessages(CHECK_LOCK);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Swallows Back key presses. Together with the empty onBackPressed, the screen closes
        // through the countdown or the dialogs instead.
        if ((event.getAction() == KeyEvent.ACTION_DOWN)
                && (event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {

            return true;
        }

        return super.onKeyDown(keyCode, event);
    }


    private BluetoothManager bluetoothManager = null;
    private BluetoothAdapter bluetoothAdapter = null;


    /**
     * Below API 23 both BLUETOOTH and BLUETOOTH_ADMIN must be granted; from 23 on only
     * ACCESS_COARSE_LOCATION is checked.
     */
    private boolean checkBlueToothPermission() {
        boolean permission = false;
        PackageManager pm = getPackageManager();

        if (Build.VERSION.SDK_INT < 23) {
            boolean blueToothPerm = (pm.checkPermission(Manifest.permission.BLUETOOTH, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            boolean blueToothAdminPerm = (pm.checkPermission(Manifest.permission.BLUETOOTH_ADMIN, getPackageName()) == PackageManager.PERMISSION_GRANTED);
            if (blueToothPerm && blueToothAdminPerm) {
                permission = true;
            }
        } else {
            if (pm.checkPermission(Manifest.permission.ACCESS_COARSE_LOCATION, getPackageName()) == PackageManager.PERMISSION_GRANTED) {
                permission = true;
            }
        }


        return permission;
    }


    /**
     * Set once BLUETOOTH_UNLOCK has run. After that, Bluetooth failures end in unlockFaided
     * instead of the network fallback.
     */
    private boolean isDelingUnlocking = false;

    /**
     * Starts the connect loop unless the activity is destroyed; the arguments are not read here.
     */
    private void unLocking(String mac, boolean isBluetooth) {
        if (!isDestroyed()) {
            isDelingUnlocking = true;
            handler.sendEmptyMessage(RECONECT);
        }
    }

    private boolean isScanning = false;


    /**
     * Overwritten by each requestPermission call; onRequestPermissionsResult handles only a
     * matching code.
     */
    private int REQUEST_CODE_PERMISSION = 0x99;
    private Boolean unlockstate = null;

    /**
     * If every permission is already granted, success runs at once; otherwise only the denied
     * ones, or those needing a rationale, are requested.
     */
    public void requestPermission(String[] permissions, int requestCode) {
        REQUEST_CODE_PERMISSION = requestCode;
        if (checkPermissions(permissions)) {
            permissionSuccess(REQUEST_CODE_PERMISSION);
        } else {
            List<String> needPermissions = getDeniedPermissions(permissions);
            ActivityCompat.requestPermissions(this, needPermissions.toArray(new String[needPermissions.size()]), REQUEST_CODE_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_PERMISSION) {
            if (verifyPermissions(grantResults)) {
                permissionSuccess(REQUEST_CODE_PERMISSION);
            } else {
                permissionFail(REQUEST_CODE_PERMISSION);
                showTipsDialog();
            }
        }
    }

    /**
     * Below API 23 permissions are granted at install, so this returns true.
     */
    private boolean checkPermissions(String[] permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            for (String permission : permissions) {
                boolean severPermission = ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
                if (!severPermission) {
                    return false;
                }
            }
        } else { // Android版本的SDK小于23则不会涉及运行时权限的问题，直接使用成功即可
            return true;
        }
        return true;
    }

    /**
     * Also adds permissions that are granted but still flagged for a rationale.
     */
    private List<String> getDeniedPermissions(String[] permissions) {
        List<String> needRequestPermissionList = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED ||
                    ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
                needRequestPermissionList.add(permission);
            }
        }
        return needRequestPermissionList;
    }

    /**
     * Any result that is not granted fails; an empty array returns true.
     */
    private boolean verifyPermissions(int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
    }


    /**
     * Cancel marks riding status "2" and closes the screen; confirm opens the app's system
     * settings and leaves the dialog up.
     */
    private void showTipsDialog() {
        canceBluetoothDialog = new MyCustomDialog(this, new String[]{"取消", "确定"}, "提示信息", "当前应用缺少必要权限，该功能暂时无法使用。如若需要，请单击【确定】按钮前往设置中心进行权限授权。", new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View view) {
                switch (view.getId()) {
                    case R.id.btn_canceld:
                        aCache.put("riding_status", "2");
                        if (canceBluetoothDialog != null) {
                            canceBluetoothDialog.dismiss();
                            canceBluetoothDialog = null;
                        }
                        finish();
                        break;
                    case R.id.btn_confirmd:
                        startAppSettings();
                        break;
                }
            }
        });
        canceBluetoothDialog.show();
    }

    /**
     * Enable-Bluetooth prompt: decline goes to the network unlock, confirm tries to turn the
     * adapter on.
     */
    private void showChooseDialog() {
        MyCustomDialog mDialog = new MyCustomDialog(this, new String[]{getString(R.string.not_use), "确定"}, getString(R.string.open_bluetooth), getString(R.string.bluetooth_require), new MyCustomDialog.OnCustomDialogListener() {
            @Override
            public void back(View view) {
                switch (view.getId()) {
                    case R.id.btn_canceld:
                        unLocking(getIntent().getStringExtra("url"));
                        break;
                    case R.id.btn_confirmd:
                        enableBlueToothAdapter(bluetoothAdapter);
                        break;
                }
            }
        });
        mDialog.show();
    }

    /**
     * Tries enable() directly. Because enable() is asynchronous the adapter often still reads off
     * right after, and the system enable screen is then opened with ENABLE_ADAPTER.
     * bluetoothAdapter must not be null.
     */
    private void enableBlueToothAdapter(BluetoothAdapter bluetoothAdapter) {
        if (bluetoothAdapter != null && !bluetoothAdapter.isEnabled()) {
            bluetoothAdapter.enable();
        }
        // The result comes back in onActivityResult.
        if (!bluetoothAdapter.isEnabled()) {
            Intent enableBT = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBT, ENABLE_ADAPTER);
        }
    }

    private void startAppSettings() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
    }

    /**
     * Turns the adapter on if needed and starts the server permission check.
     */
    public void permissionSuccess(int requestCode) {
        if (requestCode == REQUEST_CODE_PERMISSION) {
            enableBlueToothAdapter(bluetoothAdapter);
            handler.sendEmptyMessage(CHECK_BN_PERMISION);
        }
    }

    /**
     * A denied permission sends the flow to the network unlock.
     */
    public void permissionFail(int requestCode) {
        unLocking(url);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // OK starts the permission check, cancel shows the tips dialog, and any other result goes
        // to the network unlock.
        if (requestCode == ENABLE_ADAPTER) {
            if (resultCode == Activity.RESULT_OK) {//表示开启成功
                handler.sendEmptyMessage(CHECK_BN_PERMISION);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                showTipsDialog();
            } else {
                unLocking(url);
            }
        }
    }

    /**
     * Asks the server whether this URL may be unlocked over Bluetooth. A failed request retries up
     * to a resource-defined count, then goes to the network unlock. Code 10000 moves on to
     * GET_MAC, 10087 waits once and then moves on anyway, and any other code shows the server
     * message once with no further step.
     */
    private void getMacPermission(String url) {

        HttpUIDelegate httpUIDelegate = getHttpUIDelegate();

        // Missing inputs end here without any fallback.
        if (userId == null || url == null || httpUIDelegate == null) {
            return;
        }

        apiHelper.getBlueToothPermision(userId, url, httpUIDelegate, "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response == null || !response.isSuccessful() || data == null) {
                    if (checkBluetoothNetPermision < getResources().getInteger(R.integer.check_bluetooth_net_permission_times)) {
                        handler.sendEmptyMessage(CHECK_BN_PERMISION);
                        checkBluetoothNetPermision++;
                    } else {
                        handler.sendEmptyMessage(INCTERNECT_UNLOCK);
                    }

                } else {
                    // 10000 is the only code treated as a plain success.
                    if (!"10000".equals(data.code)) {
                        if ("10087".equals(data.code)) {
                            if (!isShownUsed) {
                                handler.sendEmptyMessageDelayed(CHECK_BN_PERMISION, getResources().getInteger(R.integer.check_bluetooth_net_permision_used));
                                isShownUsed = true;
                            } else {
                                handler.sendEmptyMessage(GET_MAC);
                            }
                        } else {
                            if (isShownDialog) {
                                showChooseDialog(data.codeMsg);
                                isShownDialog = false;
                            }
                        }
                    } else {
                        handler.sendEmptyMessage(GET_MAC);
                    }
                }
            }
        });
    }

    /**
     * Lock address from the server; RECONECT connects to it and createOrder caches it as "MAC".
     */
    private String mac = null;
    /**
     * Password from the server; unlock() copies its first six bytes into the frame.
     */
    private byte[] paswd = null;
    /**
     * Key from the server; it encrypts each written frame and decrypts each reply, and getToken
     * fails while it is null.
     */
    private byte[] key = null;

    /**
     * Fetches the lock's MAC, password and key for bluetoothLockNumber. On 10000 it stores them
     * and starts RECONECT; any other code goes to the network unlock.
     */
    private void getMac() {
        if (userId == null || bluetoothLockNumber == null) {
            return;
        }
        apiHelper.getMac(userId, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<MacModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MacModel data) {
                super.onApiCallback(response, data);
                if (data != null && response.isSuccessful()) {
                    if ("10000".equals(data.code)) {
                        mac = data.getData().getMacaddress();
                        paswd = data.getData().getPass();
                        key = data.getData().getKey();
                        handler.sendEmptyMessage(RECONECT);
                    } else {
                        unLocking(url);
                    }
                } else {
                    // Failed requests retry while get_mac_times is 0 to 4, so up to six requests
                    // in all; then the counter resets and the flow falls back to the network
                    // unlock.
                    if (get_mac_times < 5) {
                        handler.sendEmptyMessage(GET_MAC);
                        get_mac_times++;
                    } else {
                        get_mac_times = 0;
                        unLocking(url);
                    }
                }
            }
        });
    }


    /**
     * 生成P2的订单  订单生成后才进行解锁
     */
    private String orderNumber = null;
    /**
     * Set by a 0502 reply other than 05020101. It stops further unlock writes and changes how a
     * later disconnect is handled.
     */
    private boolean isSucess = false;

    private int get_mac_times = 0;

    /**
     * Creates the Bluetooth order that must exist before the unlock write. It returns early when
     * the activity is destroyed, the network path has started, an order was already requested or
     * an order id is cached.
     */
    public final void createOrder() {
        if (isDestroyed() || internertUnlock || iscreatingOrder != null || aCache.getAsString(Config.p2_LogId) != null) {
            return;
        }
        // Set before the request so that repeated lock replies cannot start a second order.
        iscreatingOrder = true;

        apiHelper.createBluetoothOrder(userId, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BOderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BOderModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data != null) {
                        if ("10000".equals(data.code)) {
                            orderNumber = data.getData().getData();
                            if (orderNumber != null) {//表示成功创建了订单
                                iscreatingOrder = false;
                                aCache.put(Config.p2_LogId, orderNumber);
                                aCache.put("denumber", bluetoothLockNumber);
                                aCache.put("KEY", key);
                                aCache.put("MAC", mac);
                                // Already connected goes straight to the unlock write; otherwise
                                // the connect loop is restarted.
                                if (isBConnected) {
                                    handler.sendEmptyMessage(UNLOCK);
                                } else {
                                    handler.sendEmptyMessage(BLUETOOTH_UNLOCK);
                                }
                            }
                            // A second message follows: RECONECT after a closed-lock reply,
                            // BLUETOOTH_UNLOCK otherwise.
                            if (isClosed) {
                                handler.sendEmptyMessage(RECONECT);
                            } else {
                                handler.sendEmptyMessage(BLUETOOTH_UNLOCK);
                            }

                            // Starts the four-second watchdog that fails when no connection
                            // exists.
                            handler.sendEmptyMessage(START_TIME);
                        } else {
                            toast(data.codeMsg);
                            unlockFaided(true);
                        }
                    }
                } else {
                    unlockFaided(true);
                }
            }
        });
    }

    /**
     * Reports the unlock against the created order; it needs orderNumber, and the response changes
     * no state here.
     */
    private void updateOrder() {
        if (orderNumber != null) {
            apiHelper.updateBluetoothOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {
                        if (data != null) {
                            if ("10000".equals(data.code)) {

                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Finishes the order for FINISH_B_ORDER; it logs and stops if the helper, user id or lock
     * number is missing.
     */
    private void lockSucess() {
        if (apiHelper == null || userId == null || bluetoothLockNumber == null) {
            Log.e("mtag", logPath + "上传结束订单apiHelper==null" + (apiHelper == null) + "||userId==null" + (userId == null) + "||bluetoothLockNumber==null" + (bluetoothLockNumber == null));
            return;
        }
        apiHelper.finishOrder(userId, orderNumber, bluetoothLockNumber, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data != null) {
                        if ("10000".equals(data.code)) {

                        }
                    }
                }
            }
        });
    }

    /**
     * Bluetooth success: shows the open lock, records unlockstate, posts the success event and
     * starts the closing countdown.
     */
    private void unlockSucess() {
        mIvLock.setImageResource(R.drawable.lock_open);
        mTvMsg.setText("开锁成功");
        unlockstate = true;
        EventUtil.post(UNLOCKING_SUCCESS);
        count();
        mTvSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Fixed 16-byte request frame, encrypted with key, that asks the lock for a token; the reply
     * is handled by the 0602 branch of parseData.
     */
    byte[] gettoken = new byte[]{0x06, 0x01, 0x01, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
    /**
     * Last plain frame built by unlock, getLockState or reset before encryption.
     */
    byte[] sendDataBytes = null;

    /**
     * Writes the token request; a null key ends the unlock at once.
     */
    public void getToken(byte[] key) {
        doGetToken = true;
        if (key == null) {
            unlockFaided(true);
            return;
        }
        //写gettoken到蓝牙端
        writeCharacteristic(gettoken, key);
    }

    /**
     * Four bytes taken from the lock's 0602 reply; unlock, getLockState and reset copy them into
     * their frames, so they need it set. A disconnect before success clears it.
     */
    private byte[] token = null;

    /**
     * Takes the first 16 bytes of a notification, decrypts them with key and branches on the
     * upper-case hex prefix of the result; frames shorter than 16 bytes are ignored.
     */
    private void parseData(String value) {
        byte[] values = HexUtils.hexStringToBytes(value);
        if (values == null || values.length < 16) {
            return;
        }
        // Bytes past the first 16 are dropped.
        byte[] frame = new byte[16];
        System.arraycopy(values, 0, frame, 0, 16);
        byte[] decrypt = BluetoothLeService.Decrypt(frame, key);//解密锁的返回值
        String decryptString = HexUtils.bytesToHexString(decrypt).toUpperCase();
        // A 0602 reply carries the token in decrypted bytes 3 to 6.
        if (decryptString.startsWith("0602")) {
            if (decrypt != null && decrypt.length == 16 && decrypt[0] == 0x06 && decrypt[1] == 0x02) {
                if (token == null) {
                    token = new byte[4];
                }
                token[0] = decrypt[3];
                token[1] = decrypt[4];
                token[2] = decrypt[5];
                token[3] = decrypt[6];
                // With a token in hand, the queued Bluetooth retries are cleared and the lock
                // state is requested.
                clearMesage(true);
                handler.sendEmptyMessage(GET_LOCK_STATE);
            }
        } else if (decryptString.startsWith("0202")) {
            // 0202 replies change no state here.
            if (decryptString.startsWith("020201ff")) {

            } else {
                String state = decryptString.substring(6, 8);
            }
        } else if (decryptString.startsWith("0502")) {
            // 05020101 leads to RESET; any other 0502 reply counts as a successful unlock and,
            // unless the network path has started, reports the order and shows success 500 ms
            // later.
            if (decryptString.startsWith("05020101")) {
                handler.sendEmptyMessage(RESET);
            } else {
                isSucess = true;
                if (!internertUnlock) {
                    handler.sendEmptyMessage(UPDATE_B_ORDER);
                    handler.sendEmptyMessageDelayed(B_UNLOCK_SUCESS, 500);
                }
            }
        } else if (decryptString.startsWith("050D")) {
            // 050D0101 removes the cached order; any other 050D reply retries the unlock unless it
            // already succeeded.
            if (decryptString.startsWith("050D0101")) {      //删除订单
                handler.sendEmptyMessage(REMOVE_ORDER);
            } else {
                if (!isSucess) {
                    handler.sendEmptyMessage(UNLOCK);
                }
            }


        } else if (decryptString.startsWith("050F")) {
            // 050F0101 marks the lock closed. With no order yet it creates one; once the order
            // exists and the unlock has not succeeded (or the Bluetooth path is active), a single
            // unlock is scheduled two seconds later.
            if (decryptString.startsWith("050F0101")) {
                isClosed = true;
                if (iscreatingOrder == null) {
                    handler.sendEmptyMessage(CREATE_B_ORDER);
                } else {
                    if ((!isSucess || isDelingUnlocking)) {
                        if (iscreatingOrder.equals(false)) {
                            if (!internertUnlock) {
                                if (isFirstUnlock) {
                                    if (can_unlock && !isSucess) {
                                        handler.sendEmptyMessageDelayed(UNLOCK, 2 * 1000);
                                    }
                                    isFirstUnlock = false;
                                } else {
                                    Log.e("mtag", logPath + "@@重复调用开锁");
                                }
                            }
                        }
                    }
                }
            } else {
                // Any other 050F reply before an order exists shows the unlocking dialog once and
                // marks riding status "2".
                if (!internertUnlock) {
                    if (iscreatingOrder == null) {
                        if (isShownDialog) {
                            if (handler != null) {
                                Message message = handler.obtainMessage();
                                message.what = SHOW_DIALOG;
                                message.obj = getString(R.string.unlocking);
                                handler.sendMessage(message);
                            }
                            isShownDialog = false;
                        }
                        aCache.put("riding_status", "2");
                    } else {
                        if (isDelingUnlocking) {
                        }
                    }
                }
            }
        } else if (decryptString.startsWith("0508")) {
            // A 0508 reply other than 05080101 posts "blue_locked".
            if (decryptString.startsWith("05080101")) {

            } else {
                EventUtil.post("blue_locked");
            }
        } else if (decryptString.startsWith("CB0503")) {
            //CB0503400000004169
        }
    }

    //开锁失败
    private void unlockFaided(boolean b) {
        // Shows failure, marks riding status "2", drops the cached order id and starts the closing
        // countdown; false does nothing.
        if (b) {
            mTvMsg.setText(getString(R.string.unlock_failed));
            aCache.put("riding_status", "2");
            aCache.remove(Config.p2_LogId);
            count();
            mTvSkip.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Builds the 16-byte unlock frame: three header bytes, six password bytes, four token bytes
     * and three zeros. paswd must hold at least six bytes and token must be set.
     */
    public void unlock() {
        if (!isSucess) {
            sendDataBytes = new byte[]{0x05, 0x01, 0x06, paswd[0], paswd[1], paswd[2], paswd[3], paswd[4], paswd[5],
                    token[0], token[1], token[2], token[3], 0x00, 0x00, 0x00};

            writeCharacteristic(sendDataBytes, key);
        }
    }

    /**
     * Frame of four header bytes, the four token bytes and eight zeros; token must be set.
     */
    private void getLockState() {
        sendDataBytes = new byte[]{0x05, 0x0E, 0x01, 0x01, token[0], token[1], token[2]
                , token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
        writeCharacteristic(sendDataBytes, key);

    }

    /**
     * Same layout as the state query with a different header; it is skipped when key is null.
     */
    private void reset(byte[] key) {
        if (key != null) {
            sendDataBytes = new byte[]{0x05, 0x0C, 0x01, 0x01, token[0], token[1], token[2]
                    , token[3], 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00};
            writeCharacteristic(sendDataBytes, key);
        }

    }


    /**
     * Returns false before discovery or when encryption yields null; otherwise it returns whether
     * the write was queued, not whether the lock received it.
     */
    public boolean writeCharacteristic(byte[] bytes, byte[] keyBytes) {
        if (bluetoothGate == null || write_characteristic == null) {
            return false;
        }
        boolean value = false;
        byte[] miWen = HexUtils.Encrypt(bytes, keyBytes);
        if (miWen != null) {
            write_characteristic.setValue(miWen);
            value = bluetoothGate.writeCharacteristic(write_characteristic);
        }
        return value;
    }

    /**
     * Calls the hidden removeBond method by reflection; any failure is only logged.
     */
    public static void unpairDevice(BluetoothDevice device) {
        try {
            Method m = device.getClass().getMethod("removeBond", (Class[]) null);
            m.invoke(device, (Object[]) null);
        } catch (Exception e) {
            Log.e("LockingActivity", e.getMessage());
        }
    }

    /**
     * Same reflective call through the given class; it returns the method's Boolean result, and
     * reflection errors propagate.
     */
    public static boolean removeBond(Class btClass, BluetoothDevice btDevice)
            throws Exception {
        Method removeBondMethod = btClass.getMethod("removeBond");
        Boolean returnValue = (Boolean) removeBondMethod.invoke(btDevice);
        return returnValue.booleanValue();
    }
}
