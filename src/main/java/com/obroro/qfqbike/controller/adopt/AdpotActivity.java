/*
 * Adoption payment screen. It claims either one bike passed in as "bikeNo" or a typed number of
 * bikes, then pays by WeChat or Alipay. initUI loads the price and insurance. The pay button calls
 * adoptBike, and on success a confirmation dialog appears. Confirming runs message 2, which
 * creates the order in pay and hands it to wxpay or alipay. Alipay's result returns as message 1,
 * and status 9000 leads to getOrderInfo, which opens the result screen. The fields price,
 * insurance, totalprice, adoptListId and orderNo carry values from one step to the next, so each
 * step depends on the one before it.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.controller.wallet.PayResultActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AdoptBikeModel;
import com.obroro.qfqbike.model.AdoptPriceModel;
import com.obroro.qfqbike.model.AlipayResultModel;
import com.obroro.qfqbike.model.CreateOrderModel;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.WXPayModel;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.StringUtils;

import java.text.DecimalFormat;
import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 认领单车
 * 
 */
@EActivity(R.layout.activity_singleadopt)
public class AdpotActivity extends BaseBackActivity implements TextWatcher{

	@ViewById(R.id.layout_bikeNo)
	LinearLayout mLayBikeNo;
	@ViewById(R.id.tv_bikeno)
	TextView mTvBikeNo;
	@ViewById(R.id.tv_price)
	TextView mTvPrice;
	@ViewById(R.id.tv_insurance)
	TextView mTvInsurance;
	@ViewById(R.id.tv_total)
	TextView mTvTotal;
	@ViewById(R.id.iv_check_weixin)
	ImageView mIvWeixin;
	@ViewById(R.id.iv_check_alipay)
	ImageView mIvAlipay;
	@ViewById(R.id.tv_hint)
	TextView mTvHint;
	@ViewById(R.id.layout_count)
	LinearLayout mLayoutCount;
	@ViewById(R.id.layout_adopt)
	LinearLayout mLayoutAdopt;
	@ViewById(R.id.et_count)
	EditText mEtCount;
	
	/**
	 * Filled in stages: bikeNo from the intent, price, insurance and cateId from the price
	 * request, adoptListId from adoptBike, and orderNo from createOrder.
	 */
	private String bikeNo, price, insurance, cateId, orderNo,adoptListId;
	private IWXAPI api;
	private DecimalFormat df;
	/**
	 * The amount charged, rounded to cents: price plus insurance, multiplied by the count once the
	 * count text changes.
	 */
	private double totalprice;
	/**
	 * Built during construction, so it runs on the main thread. Message 1 carries Alipay's result
	 * map from the payment thread, and message 2 starts order creation after the user confirms.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				@SuppressWarnings("unchecked")
				AlipayResultModel result = new AlipayResultModel(
						(Map<String, String>) msg.obj);
				/**
				 * 获取交易状态码
				 */
				String resultStatus = result.getResultStatus();
				Log.i("Debug", "resultStatus:" + resultStatus);
				// Only "9000" is treated as paid and leads to the order query; any other status
				// just shows a failure toast.
				if (resultStatus.equals("9000")) {
					getOrderInfo();
				} else {
					toast("支付失败");
				}
				break;
			case 2:
				// Payment is skipped if the price request never succeeded.
				if(!TextUtils.isEmpty(price)){
					pay(String.valueOf(totalprice), getPayment());
				}
				break;
			default:
				break;
			}
		};

	};
	/**
	 * false selects WeChat (payment code 3) and true selects Alipay (code 1); the screen starts on
	 * WeChat.
	 */
	public boolean isAlipay = false;

	/**
	 * 查询订单状态
	 */
	private void getOrderInfo() {
		apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "查询中",
				new ApiCallback<OrderInfoModel>() {
					@Override
					protected void onApiCallback(HttpResponse response,
							OrderInfoModel data) {
						super.onApiCallback(response, data);
						// Across this screen, only code "10000" counts as success. Otherwise the
						// callback does nothing beyond the base handling.
						if (response.isSuccessful() && data != null && data.code.equals("10000")) {
							Intent intent = new Intent(AdpotActivity.this,PayResultActivity_.class);
							intent.putExtra("orderInfo", data.getData());
							startActivity(intent);
							finish();
						}
					}

				});
	}
	@AfterViews
	void initUI() {
		StatusUtil.setStatus(this, "#FFFFFF",true);
		bikeNo = getIntent().getStringExtra("bikeNo");
		// Registered once here so that wxpay can send requests later.
		api = WXAPIFactory.createWXAPI(this, null);
		api.registerApp(Config.WX_APP_ID);
		// Without a bike number, the user types a count. It starts at "1" with the cursor after
		// it, and the listener is added after that text is set, so the initial "1" does not
		// trigger onTextChanged. With a bike number, the count is locked at 1.
		if (TextUtils.isEmpty(bikeNo)) {
			mLayBikeNo.setVisibility(View.GONE);
			mEtCount.setText("1");
			mEtCount.setSelection(1);
			mEtCount.addTextChangedListener(this);
		} else {
			mLayoutCount.setBackgroundColor(Color.parseColor("#FFFFFF"));
			mEtCount.setEnabled(false);
			mEtCount.setText("1");
			mLayBikeNo.setVisibility(View.VISIBLE);
			mTvBikeNo.setText(bikeNo);
		}
		apiHelper.getAdoptionPrice(userId, getHttpUIDelegate(), "加载中",
				new ApiCallback<AdoptPriceModel>() {
					@Override
					protected void onApiCallback(HttpResponse response,
							AdoptPriceModel data) {
						super.onApiCallback(response, data);
						if (response.isSuccessful() && data != null && data.code.equals("10000")) {
							mLayoutAdopt.setVisibility(View.VISIBLE);
							// Only the first adoption option from the response is used.
							price = data.getData().getR1_AdoptInfo().get(0).getPrice();
							insurance = data.getData().getR1_AdoptInfo().get(0).getInsurance();
							cateId = data.getData().getR1_AdoptInfo().get(0).getCateId();
							mTvPrice.setText(price + "元");
							mTvInsurance.setText(insurance + "元");
							// Rounds to two decimals; for example, price "1.5" and insurance
							// "0.25" give 1.75 * 100 = 175, so 1.75.
							totalprice = Math.round((Double.parseDouble(price) + Double.parseDouble(insurance)) * 100) / 100.0;
							mTvTotal.setText(totalprice+"元");
							mTvHint.setText("认领费用支付"+data.getData().getR1_AdoptInfo().get(0).getDuration()+StringUtils
									.getUnit(data.getData().getR1_AdoptInfo().get(0).getUnit())+"之后可以退还认领费用");
						}
					}

				});
		// onTextChanged formats with df, which exists only once initUI has run.
		df = new DecimalFormat("#0.00");
	}
	
	@Override
	@Click({ R.id.layout_weixin, R.id.layout_alipay, R.id.btn_pay})
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.layout_weixin:
			// Each branch acts only when the choice actually changes, which keeps the two check
			// icons and isAlipay in step.
			if (isAlipay) {
				mIvAlipay.setImageResource(R.drawable.check_off);
				mIvWeixin.setImageResource(R.drawable.check_on);
				isAlipay = false;
			}
			break;
		case R.id.layout_alipay:
			if (!isAlipay) {
				mIvAlipay.setImageResource(R.drawable.check_on);
				mIvWeixin.setImageResource(R.drawable.check_off);
				isAlipay = true;
			}
			break;
		case R.id.btn_pay:
			if (TextUtils.isEmpty(bikeNo)) {
				String bikecount = mEtCount.getText().toString();
				// An empty or "0" count is rejected before any request is made.
				if(TextUtils.isEmpty(bikecount) || "0".equals(bikecount)){
					toast("请输入正确的数量");
					return;
				}
				// Count mode sends an empty bike number and single mode sends an empty count; the
				// city id is fixed at "77".
				adoptBike("", bikecount, "77");
			} else {
				adoptBike(bikeNo, "", "77");
			}
			break;
		}
	}

	private void adoptBike(String bike, String count, String cityId) {
		apiHelper.adoptBike(userId, cateId, bike, count, cityId,
				getHttpUIDelegate(), "申请提交中", new ApiCallback<AdoptBikeModel>() {
					@Override
					protected void onApiCallback(HttpResponse response,
							AdoptBikeModel data) {
						super.onApiCallback(response, data);
						if (response.isSuccessful() && data != null) {
							if (data.code.equals("10000")) {
								// Kept for pay, which sends it with createOrder. An empty id is
								// reported as already adopted.
								adoptListId = data.getData().getR1_AdoptlistId();
								if(!TextUtils.isEmpty(adoptListId)){
									MyCustomDialog dialog = new MyCustomDialog(
											AdpotActivity.this, new String[] { "取消", "确认支付" },
											"温馨提示", "确认支付"+totalprice+"元来单车么？",
											new MyCustomDialog.OnCustomDialogListener() {

												@Override
												public void back(View view) {
													switch (view.getId()) {
													case R.id.btn_confirmd:
														// Calling handleMessage directly runs order creation
														// at once on this click instead of queuing a
														// message.
														mHandler.handleMessage(mHandler.obtainMessage(2));
														break;
													}
												}
											});
									dialog.show();
								}else{
									toast("该单车已经被领养");
								}
							}else{
								toast("该单车已经被领养");
							}
						}
					}
				});
	}

	/**
	 * 获取支付方式
	 * @return
	 */
	private String getPayment() {
		return isAlipay ? "1" : "3";// 3:微信; 1:支付宝
	}
	
	private void pay(String amount, String payType) {
		// The amount is totalprice as text, so 1.75 is sent as "1.75".
		apiHelper.createOrder(userId, amount,7, payType,adoptListId,
				getHttpUIDelegate(), "", new ApiCallback<CreateOrderModel>() {

					@Override
					protected void onApiCallback(HttpResponse response,
							CreateOrderModel data) {
						super.onApiCallback(response, data);
						if (response.isSuccessful() && data != null && data.code.equals("10000")) {
							orderNo = data.getData().getR2_OrderNo();
							// The WeChat order number is also cached under "wx_order_no", because
							// this screen does not receive WeChat's payment result.
							if (payType.equals("3")) {
								aCache.put("wx_order_no", data.getData().getR2_OrderNo());
								wxpay(data.getData().getR1_OrderInfo());
							}
							if (payType.equals("1")) {
								alipay(data.getData().getR1_OrderInfo());
							}
						}
					}
				});
	}

	/**
	 * 调用微信支付
	 * @param orderInfo
	 */
	private void wxpay(String orderInfo) {
		// Escaped single quotes (\') in the order info are unescaped before JSON parsing.
		WXPayModel wxpay = JSON.parseObject(orderInfo.replace("\\\'", "\'"), WXPayModel.class);
		PayReq request = new PayReq();
		request.appId = wxpay.getAppid();
		request.partnerId = wxpay.getPartnerid();
		request.prepayId = wxpay.getPrepayid();
		// Fixed package value that the WeChat SDK expects for app payments.
		request.packageValue = "Sign=WXPay";
		request.nonceStr = wxpay.getNoncestr();
		request.timeStamp = wxpay.getTimestamp();
		request.sign = wxpay.getSign();
		api.sendReq(request);
	}
	
	/**
	 * 调用支付宝支付
	 * 
	 * @param orderInfo
	 */
	private void alipay(final String orderInfo) {
		// payV2 blocks until the user finishes, so it runs on a new thread. The result map is
		// posted to mHandler as message 1 so the UI work happens on the main thread.
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(AdpotActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				Log.i("Tag", result.toString());
				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String countText = s.toString().trim();
		// Until the price has arrived, or while the count is empty, all three amounts show zero
		// and totalprice keeps its last value.
		if(TextUtils.isEmpty(insurance) || TextUtils.isEmpty(price) || TextUtils.isEmpty(countText)){mTvPrice.setText("0.00元");
			mTvInsurance.setText("0.00元");
			mTvTotal.setText("0.00元");
		}else{
			double bikeprice = Double.parseDouble(price);
			double insuranceprice = Double.parseDouble(insurance);
			double bikecount = Double.parseDouble(countText);
			// Example: price 2.5, insurance 0.5 and count 3 give 7.5 + 1.5, so 9.00 is shown.
			// totalprice is updated so the dialog and the order use the new count.
			totalprice = Math.round((bikeprice*bikecount+insuranceprice*bikecount) * 100) / 100.0;
			mTvPrice.setText(df.format(bikeprice*bikecount)+"元");
			mTvInsurance.setText(df.format(insuranceprice*bikecount)+"元");
			mTvTotal.setText(df.format(bikeprice*bikecount+insuranceprice*bikecount)+"元");
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
}
