/*
 * Pays the deposit by WeChat or Alipay and then opens the payment result screen. initUI reads the
 * deposit amount from aCache and registers the WeChat API. onClick toggles the payment choice held
 * in isChecked; the pay button creates an order with the code from getPayment. The server's order
 * info then goes to wxpay, or to alipay, which runs the SDK on a background thread and posts the
 * result back to mHandler. A success status there triggers getOrderInfo, which checks the order
 * and opens the result activity. orderNo is set when the order is created and is read later by
 * getOrderInfo.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.wallet.PayResultActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AlipayResultModel;
import com.obroro.qfqbike.model.CreateOrderModel;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.WXPayModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.Map;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_deposit)
public class DepositActivity extends BaseBackActivity {


    public static final int PAY_DEPOSITE = 0;

    @ViewById(R.id.iv_check_weixin)
    ImageView mIvWeixin;
    @ViewById(R.id.iv_check_alipay)
    ImageView mIvAlipay;
    @ViewById(R.id.tv_price)
    TextView mTvPrice;
    TextView mTvTitle;

    /**
     * false means WeChat is selected and true means Alipay; getPayment turns this into the payment
     * code sent with the order.
     */
    public boolean isChecked = false;


    private IWXAPI api;
    private String orderNo;

    /**
     * Deposit amount loaded from aCache in initUI; it is shown in mTvPrice and sent as the amount
     * in createOrder.
     */
    private String foregift;

    private String logPath = "  DepositeAcitvity";
    private static final String TAG = "DepositActivity";

    /**
     * Runs on the main thread and receives the Alipay result map that alipay's worker thread posts
     * with what == 1; other message codes are ignored.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    AlipayResultModel result = new AlipayResultModel((Map<String, String>) msg.obj);
                    result.getResult();
                    String resultStatus = result.getResultStatus();
                    Log.i("Debug", "resultStatus:" + resultStatus);
                    // resultStatus 为“9000”代表支付成功
                    if (resultStatus.equals("9000")) {
                        getOrderInfo();
                    } else {
                        toast("支付失败");
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Looks up the order stored in orderNo. Only a successful "10000" reply opens
     * PayResultActivity_ with the order data, sets RESULT_OK and closes this screen; any other
     * reply leaves the user here with no message.
     */
    private void getOrderInfo() {
        apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "查询中", new ApiCallback<OrderInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, OrderInfoModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (null != data) {
                        if (data.code.equals("10000")) {
                            Intent intent = new Intent(DepositActivity.this, PayResultActivity_.class);
                            intent.putExtra("orderInfo", data.getData());
                            startActivity(intent);
                            setResult(RESULT_OK);
                            finish();
                        }
                    }
                }
            }
        });
    }

    @AfterViews
    void initUI() {
        foregift = aCache.getMain("foregift");
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Config.WX_APP_ID);

        mTvPrice.setText(foregift);
        // mTvTitle has no @ViewById, so it is looked up by hand here, after the views exist.
        mTvTitle = (TextView) findViewById(R.id.tv_deposite_title);
        mTvTitle.setText(getString(R.string.deposit_title));
    }

    @Override
    @Click({R.id.layout_weixin, R.id.layout_alipay, R.id.btn_pay})
    public void onClick(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.layout_weixin:
                // Each branch acts only when the choice actually changes: it swaps both check
                // icons and flips isChecked.
                if (isChecked) {
                    mIvAlipay.setImageResource(R.drawable.check_off);
                    mIvWeixin.setImageResource(R.drawable.check_on);
                    isChecked = false;
                }
                break;
            case R.id.layout_alipay:
                if (!isChecked) {
                    mIvAlipay.setImageResource(R.drawable.check_on);
                    mIvWeixin.setImageResource(R.drawable.check_off);
                    isChecked = true;
                }
                break;
            case R.id.btn_pay:
                payCashPledge(getPayment());
                break;
        }

    }

    /**
     * Returns "1" for Alipay and "3" for WeChat; payCashPledge uses the same codes to pick the
     * payment path.
     */
    private String getPayment() {
        return isChecked ? "1" : "3";
    }


    private void payCashPledge(String type) {
        // The amount sent is foregift. On a "10000" reply, orderNo is stored before either payment
        // starts, so getOrderInfo can use it once the payment finishes.
        apiHelper.createOrder(userId, foregift, 3, type, "", getHttpUIDelegate(), "提交订单中", new ApiCallback<CreateOrderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreateOrderModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (null != data) {
                        if (data.code.equals("10000")) {
                            orderNo = data.getData().getR2_OrderNo();
                            if (type.equals("3")) {
                                // The WeChat branch also caches the order number under
                                // "wx_order_no"; this class never reads it back, and the WeChat
                                // result is not delivered to mHandler.
                                aCache.put("wx_order_no", data.getData().getR2_OrderNo());
                                wxpay(data.getData().getR1_OrderInfo());
                            }
                            if (type.equals("1")) {
                                alipay(data.getData().getR1_OrderInfo());
                            }
                        }
                    }
                }
            }
        });
    }

    private void wxpay(String orderInfo) {
        // The order info is a JSON string. Escaped single quotes (\') are unescaped before
        // fastjson parses it into WXPayModel, whose fields fill the PayReq. packageValue is the
        // fixed "Sign=WXPay".
        WXPayModel wxpay = JSON.parseObject(orderInfo.replaceAll("\\\\'", "'"), WXPayModel.class);
        PayReq request = new PayReq();
        request.appId = wxpay.getAppid();
        request.partnerId = wxpay.getPartnerid();
        request.prepayId = wxpay.getPrepayid();
        request.packageValue = "Sign=WXPay";
        request.nonceStr = wxpay.getNoncestr();
        request.timeStamp = wxpay.getTimestamp();
        request.sign = wxpay.getSign();
        api.sendReq(request);
    }

    private void alipay(final String orderInfo) {
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                // The payV2 call runs on the new thread. Its result map is sent to mHandler as
                // message 1, where the status is checked on the main thread.
                PayTask alipay = new PayTask(DepositActivity.this);
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("Tag", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }
}
