/*
 * Takes payment of the deposit amount cached under "foregift", letting the user choose WeChat Pay
 * or Alipay. Clicks toggle isAlipay, and the pay button asks the server to create an order for the
 * chosen payment type. The order info in the response goes either to the WeChat SDK or to Alipay's
 * PayTask. PayTask runs on a worker thread and posts its result map to mHandler on the main
 * thread. On an Alipay status of "9000", getOrderInfo looks up the order by the orderNo saved from
 * the create-order response and opens PayResultActivity_.
 */
package com.obroro.qfqbike.controller.wallet;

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
import com.obroro.qfqbike.common.BaseActivity;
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

@EActivity(R.layout.activity_cash_pledge)
public class CashPledgeActivity extends BaseActivity {

    /**
     * Each check icon switches between check_on and check_off to mirror isAlipay.
     */
    @ViewById(R.id.iv_check_alipay)
    ImageView mIvAlipay;
    @ViewById(R.id.iv_check_weixin)
    ImageView mIvWeixin;
    @ViewById(R.id.tv_price)
    TextView mTvPrice;


    /**
     * Drives both check icons and getPayment, and only the two payment-layout clicks change it.
     */
    public boolean isAlipay = false;//是否选中了支付宝（默认false是微信）

    /**
     * Created and registered in initUI; wxpay sends through it, so initUI must have run first.
     */
    private IWXAPI api;

    /**
     * Set from the create-order response and read later by getOrderInfo after Alipay reports
     * success.
     */
    private String orderNo ;
    /**
     * The cached deposit string is shown as the price and sent unchanged as the order amount.
     */
    private String foregift ;

    @AfterViews
    void initUI() {
        foregift = aCache.getMain("foregift");
        StatusUtil.setStatus(this,"#FFFFFF",true);
        api = WXAPIFactory.createWXAPI(this, null);
        api.registerApp(Config.WX_APP_ID);
        mTvPrice.setText(foregift);

    }


    @Click({R.id.iv_back, R.id.layout_weixin, R.id.layout_alipay, R.id.btn_pay})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.layout_weixin:
                // The icons are redrawn only when the selection actually changes; tapping the
                // already selected method does nothing.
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
                    isAlipay= true;
                }
                break;
            case R.id.btn_pay:
                payCashPledge(getPayment());
                break;
        }
    }

    /**
     * For example, with Alipay selected this returns "1", and with the default WeChat selection it
     * returns "3"; payCashPledge branches on these exact strings.
     */
    private String getPayment() {
        return isAlipay ? "1" : "3";
    }

    /**
     * Queries the order by the last saved orderNo. Only a response code of "10000" leads to
     * PayResultActivity_ with the order data, and this screen is then finished; any other outcome
     * leaves the user here with no message.
     */
    private  void getOrderInfo(){
        apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "查询中", new ApiCallback<OrderInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response,OrderInfoModel data) {
                super.onApiCallback(response,data);
                if (response.isSuccessful() && data != null) {
                    if (data.code.equals("10000")){
                        Intent intent = new Intent(CashPledgeActivity.this,PayResultActivity_.class);
                        intent.putExtra("orderInfo",data.getData());
                        startActivity(intent);
                        finish();
                    }

                }

            }
        });
    }

    /**
     * Sends userId, the deposit, the fixed value 3, the payment type and an empty string. Only a
     * "10000" response saves the order number and starts a payment.
     */
    private void payCashPledge(String payment_type) {
        apiHelper.createOrder(userId,foregift,3,payment_type, "", getHttpUIDelegate(), "提交订单中",new ApiCallback<CreateOrderModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreateOrderModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    if (data.code.equals("10000")){
                        orderNo = data.getData().getR2_OrderNo();
                        // getPayment yields only "1" or "3", so exactly one of these two checks
                        // runs a payment SDK.
                        if (payment_type.equals("3")){
                            aCache.put("wx_order_no",data.getData().getR2_OrderNo());
                            wxpay(data.getData().getR1_OrderInfo());
                        }
                        if (payment_type.equals("1")){
                            alipay(data.getData().getR1_OrderInfo());

                        }
                    }
                }
            }
        });

    }

    private void wxpay(String orderInfo) {

        // The regex turns each backslash-quote pair into a plain quote before fastjson maps the
        // text onto WXPayModel.
        WXPayModel wxPayModel  = JSON.parseObject(orderInfo.replaceAll("\\\\'","\'"),WXPayModel.class);

        PayReq request = new PayReq();
        request.appId   = wxPayModel.getAppid();
        request.partnerId = wxPayModel.getPartnerid();
        request.prepayId = wxPayModel.getPrepayid();
        // A fixed literal, not a value taken from the server payload.
        request.packageValue="Sign=WXPay";
        request.nonceStr = wxPayModel.getNoncestr();
        request.timeStamp= wxPayModel.getTimestamp();
        request.sign= wxPayModel.getSign();

        // The method returns right after handing the request to the SDK; no result is handled
        // here.
        api.sendReq(request);
    }


    private void alipay(final String orderInfo) {

        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(CashPledgeActivity.this);
                // payV2 blocks until the Alipay flow returns its result map.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Log.i("Tag", result.toString());

                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                // The result goes out with what = 1, the only case mHandler acts on, so the result
                // is handled on the handler's thread rather than the worker.
                mHandler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Built with the no-argument constructor during activity construction, so it is bound to that
     * thread's looper.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    @SuppressWarnings("unchecked")
                    AlipayResultModel payResult = new AlipayResultModel((Map<String, String>) msg.obj);
                    /**
                     * 对于支付结果，请商户依赖服务端的异步通知结果。同步通知结果，仅作为支付结束的通知。
                     */
                    payResult.getResult();
                    // Only resultStatus decides the branch below; the value from getResult is not
                    // used.
                    String resultStatus = payResult.getResultStatus();
                    Log.i("Debug","resultStatus:"+resultStatus);

                    // 判断resultStatus 为9000则代表支付成功
                    if (resultStatus.equals("9000")) {
                        // 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
                        getOrderInfo();
                    } else {
                        // 该笔订单真实的支付结果，需要依赖服务端的异步通知。
                        toast("支付失败");
                    }
                    break;
                }


                default:
                    break;
            }
        }
    };

}
