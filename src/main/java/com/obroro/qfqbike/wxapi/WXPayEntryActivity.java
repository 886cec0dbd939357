/*
 * Receives the payment result that the WeChat SDK hands to this activity, shows it, and routes the
 * user onward by the order's pay type when they leave. onCreate and onNewIntent pass each intent
 * to IWXAPI.handleIntent, which calls back onResp. On success, onResp reads the pending order
 * number from ACache, asks the server for that order, fills the detail views and stores payType.
 * The back arrow, the confirm button and the hardware back key then share one routing on payType.
 * For type "3" that routing first queries the user status through getUserStatus, whose reply picks
 * the next screen.
 */
package com.obroro.qfqbike.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.adopt.AdoptCheckActivity_;
import com.obroro.qfqbike.controller.my.IdentityVerifyActivity_;
import com.obroro.qfqbike.controller.my.VerifyFinishActivity_;
import com.obroro.qfqbike.controller.wallet.MyWalletActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.UserStatusModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WXPayEntryActivity extends BaseBackActivity implements IWXAPIEventHandler {

    private static final String TAG = "WXPayEntryActivity";

    /**
     * Created in onCreate and reused by onNewIntent, so onNewIntent depends on onCreate having run
     * first.
     */
    private IWXAPI api;


    private ImageView mIvBack;
    private TextView mTvType;
    private TextView mTvAmount;
    private TextView mTvPayTime;
    private TextView mTvPayment;
    private LinearLayout mLayMsg;
    private ImageView mIvPay;
    private TextView mTVPayResult;
    private Button mBtnConfirm;

    /**
     * Read from the cache in onResp and used only for the order check.
     */
    private String orderNo;
    /**
     * Stays null until a successful order check sets it; the exit routing finishes on null and
     * acts only on "1", "3" and "7".
     */
    private String payType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payresult);
        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
        initView();

        // onResp writes to the views, so they are bound before the intent is handed to the SDK.
        api = WXAPIFactory.createWXAPI(this, Config.WX_APP_ID);
        api.handleIntent(getIntent(), this);
    }

    private void initView() {

        mTvType = (TextView) findViewById(R.id.tv_type);

        mIvBack = (ImageView) findViewById(R.id.iv_back);

        mTvAmount = (TextView) findViewById(R.id.tv_amount);

        mTvPayTime = (TextView) findViewById(R.id.tv_paytime);

        mTvPayment = (TextView) findViewById(R.id.tv_payment);

        mLayMsg = (LinearLayout) findViewById(R.id.layout_msg);

        mIvPay = (ImageView) findViewById(R.id.iv_pay);

        mTVPayResult = (TextView) findViewById(R.id.tv_payresult);

        mBtnConfirm = (Button) findViewById(R.id.btn_confirm);

        // The activity is the listener for both views; onClick tells them apart by id.
        mIvBack.setOnClickListener(this);
        mBtnConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Both ids fall through to the same routing, which dispatchKeyEvent repeats for the
            // back key.
            case R.id.iv_back:
            case R.id.btn_confirm:
                if (payType!=null) {
                    if (payType.equals("1")) {
                        Intent intent = new Intent(WXPayEntryActivity.this, MyWalletActivity_.class);
                        // CLEAR_TOP removes any activities above an existing wallet screen, so the
                        // user returns to it instead of stacking a new one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    }

                    // Type "3" does not finish here; getUserStatus picks the next screen once the
                    // server replies.
                    if (payType.equals("3")) {
                        getUserStatus(userId);
                    }

                    if (payType.equals("7")) {
                        startActivity(new Intent(WXPayEntryActivity.this, AdoptCheckActivity_.class));
                        finish();
                    }

                }else {
                    // payType is still null after a failed payment or an order check without
                    // usable data, so the screen just closes.
                    finish();
                }

                break;
        }

    }

    /**
     * 查询用户状态
     */
    private void getUserStatus(String userId) {
        // Without a user id or a UI delegate it returns at once, and the screen stays open.
        if (userId == null || getHttpUIDelegate() == null) {
            return;
        }
        apiHelper.getUserStatus(userId, getHttpUIDelegate(), "查询中", new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel data) {
                super.onApiCallback(response, data);
                // Only a successful response with code "10000" is acted on; any other reply leaves
                // the screen unchanged.
                if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                    if (data.getData().getR1_Status().equals("3")) {//正常

                        // Cache key "0" holds the step the user had reached. "2" leads to
                        // VerifyFinishActivity_, and "1" clears refund_type and leads to the
                        // wallet; both set it to "3". Because the first branch has already written
                        // "3", the second check then reads "3" and cannot also fire.
                        if (aCache.getAsString("0").equals("2")) {
                            aCache.put("0", "3");
                            startActivity(new Intent(WXPayEntryActivity.this, VerifyFinishActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }
                        if (aCache.getAsString("0").equals("1")) {
                            aCache.put("0", "3");
                            aCache.remove("refund_type");
                            startActivity(new Intent(WXPayEntryActivity.this, MyWalletActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                            finish();
                        }

                    }

                    // Status "2" records step "2" and opens identity verification. Status "1"
                    // records step "1" with the refund type and stays here showing the failure
                    // image. Status "3" matches neither branch.
                    if (data.getData().getR1_Status().equals("2")) {//待审核
                        aCache.put("0", "2");
                        startActivity(new Intent(WXPayEntryActivity.this, IdentityVerifyActivity_.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    } else if ("1".equals(data.getData().getR1_Status())) {//可退款

                        aCache.put("0", "1");
                        aCache.put("refund_type", data.getData().getR2_RefundType());

                        mLayMsg.setVisibility(View.GONE);
                        mIvPay.setImageResource(R.drawable.pay_fail);
                        mTVPayResult.setText("支付失败" + data.codeMsg + data.getData().getR2_RefundType());


                    }
                }
            }
        });

    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest intent, and the SDK delivers the new
        // result through onResp again.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    /**
     * Requests from the SDK are ignored; only responses drive this screen.
     */
    @Override
    public void onReq(BaseReq req) {

    }

    @Override
    public void onResp(BaseResp resp) {

        // Responses of any type other than payment are ignored.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // errCode 0 marks success; any other code takes the failure branch below.
            if (resp.errCode == 0) {
                aCache = ACache.get(this);
                aCache.setContext(WXPayEntryActivity.this);
                // userId is assigned here so that the later getUserStatus call for type "3" uses
                // the same id as the order check.
                userId = aCache.getMain("user_id");
                orderNo = aCache.getAsString("wx_order_no");
                if (!TextUtils.isEmpty(orderNo)) {
                    // The order number is removed before the request. A second delivery of the
                    // same response then finds it empty and skips the check.
                    aCache.remove("wx_order_no");
                    apiHelper.checkOrder(userId, orderNo, getHttpUIDelegate(), "加载中", new ApiCallback<OrderInfoModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, OrderInfoModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful()) {
                                if (data != null) {
                                    if (data.code.equals("10000")) {
                                        mLayMsg.setVisibility(View.VISIBLE);
                                        // Stored for the exit routing. A type other than "1", "3"
                                        // or "7" leaves the type label unset.
                                        payType = data.getData().getP3_PayType();
                                        if (payType.equals("1")) {
                                            mTvType.setText("充值");
                                        }

                                        if (payType.equals("3")) {
                                            mTvType.setText("押金支付");
                                        }
                                        if (payType.equals("7")) {
                                            mTvType.setText("领养单车");
                                        }
                                        mTvPayment.setText("微信");
                                        mTvAmount.setText("¥" + data.getData().getP2_Amount());
                                        String time = data.getData().getP4_PayTime();
                                        // P4_PayTime is in seconds, and multiplying by 1000 gives
                                        // the milliseconds Date expects; for example "1500000000"
                                        // becomes 1500000000000.
                                        Long payTime = Long.valueOf(time);

                                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                        String timeText = sdf.format(new Date(payTime * 1000));
                                        mTvPayTime.setText(timeText);
                                    } else {
                                        // Codes other than "10000" hide the detail block, and
                                        // payType stays null, so leaving just finishes.
                                        mLayMsg.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                mLayMsg.setVisibility(View.GONE);
                            }
                        }
                    });
                }
            } else {
                // The SDK's error text is shown only when it is non-empty. payType stays null
                // here, so any exit simply closes the screen.
                if (resp.errStr != null && !resp.errStr.isEmpty())
                    toast(resp.errStr);
                mLayMsg.setVisibility(View.GONE);
                mIvPay.setImageResource(R.drawable.pay_fail);
                mTVPayResult.setText("支付失败");
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN is handled, so each press routes once. Returning true consumes the
        // press, so the default back handling never closes the activity by itself. A payType
        // outside "1", "3" and "7" therefore leaves the screen open.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (payType!=null) {
                if (payType.equals("1")) {
                    Intent intent = new Intent(WXPayEntryActivity.this, MyWalletActivity_.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }

                if (payType.equals("3")) {
                    getUserStatus(userId);
                }

                if (payType.equals("7")) {
                    startActivity(new Intent(WXPayEntryActivity.this, AdoptCheckActivity_.class));
                    finish();
                }

            }else {
                finish();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }
}
