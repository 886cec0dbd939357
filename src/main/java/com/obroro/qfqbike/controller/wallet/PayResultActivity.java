/*
 * Shows the result of a finished payment from the order passed in the launching Intent under
 * "orderInfo", then sends the user on to a next screen chosen by that order's pay type. initUI
 * fills the type, method, amount and time labels and stores the pay type in payType. onClick and
 * dispatchKeyEvent both read payType to route the same way: the wallet screen for "1", a
 * user-status lookup for "3", and the adopt-check screen for "7". For "3", getUserStatus's
 * callback caches the returned status under key "0" and opens one of two verification screens.
 */
package com.obroro.qfqbike.controller.wallet;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.adopt.AdoptCheckActivity_;
import com.obroro.qfqbike.controller.my.IdentityVerifyActivity_;
import com.obroro.qfqbike.controller.my.VerifyFinishActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.OrderInfoModel;
import com.obroro.qfqbike.model.UserStatusModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_payresult)

public class PayResultActivity extends BaseBackActivity {

    @ViewById(R.id.tv_type)
    TextView mTvType;
    @ViewById(R.id.tv_payment)
    TextView mTvPayment;
    @ViewById(R.id.tv_paytime)
    TextView mTvPayTime;
    @ViewById(R.id.tv_amount)
    TextView mTvAmount;

    /**
     * Set once in initUI from the Intent extra; it supplies the amount, pay type and pay time
     * shown here.
     */
    private OrderInfoModel.Data orderInfo;
    /**
     * Pay type code copied from orderInfo and read by both the click and key handlers to pick the
     * next screen; it is null until initUI runs.
     */
    private String payType;

    @AfterViews
    void initUI() {

        StatusUtil.setStatus(this, getResources().getColor(R.color.app_style), false);
        orderInfo = (OrderInfoModel.Data) getIntent().getSerializableExtra("orderInfo");
        // The payment-method label is fixed text, not read from the order.
        mTvPayment.setText("支付宝");
        mTvAmount.setText("¥"+orderInfo.getP2_Amount());
        payType = orderInfo.getP3_PayType();

        // These are separate ifs, so each code matches at most one of them, and any other code
        // leaves the type label as the layout set it.
        if (payType.equals("1")) {
            mTvType.setText("充值");
        }
        if (payType.equals("3")) {
            mTvType.setText("押金支付");
        }

        if (payType.equals("7")) {
            mTvType.setText("领养单车");
        }

        String time = orderInfo.getP4_PayTime();
        // The pay time is a string of seconds; Date takes milliseconds, hence the * 1000L. For
        // example, "1500000000" becomes 1500000000000.
        Long payTime = Long.valueOf(time);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        mTvPayTime.setText(sdf.format(new Date(payTime * 1000L)));

    }

    @Override
    @Click({R.id.iv_back,R.id.btn_confirm})
    public void onClick(View v) {
        // Back arrow and confirm fall through to one shared body, so both route alike.
        switch (v.getId()){
            case R.id.iv_back:
            case R.id.btn_confirm:
            if (payType.equals("1")){
                Intent intent = new Intent(PayResultActivity.this,MyWalletActivity_.class);
                // CLEAR_TOP brings an existing wallet screen to the front and removes the
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();}

            if (payType.equals("3")){
                // For this type the next screen depends on the server's user status, so this
                // screen stays open until getUserStatus's callback finishes it.
                getUserStatus(userId);
            }

            if (payType.equals("7")){
                Intent intent=new Intent(PayResultActivity.this, AdoptCheckActivity_.class);
                startActivity(intent);
                finish();
            }

            break;
        }
    }


    /**
     * Only a successful response with code "10000" acts. Status "3" and status "2" each cache that
     * status under key "0", which RefundActivity reads as its status. Each then opens its own
     * screen with CLEAR_TOP and finishes this one. Any other status leaves the user on this
     * screen.
     */
    private void getUserStatus(String id) {
        apiHelper.getUserStatus(id,getHttpUIDelegate(), "查询中", new ApiCallback<UserStatusModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserStatusModel data) {
                super.onApiCallback(response, data);

                if (response.isSuccessful() && data.code.equals("10000")) {

                    if (data.getData().getR1_Status().equals("3"))
                    {
                        aCache.put("0", "3");
                        startActivity(new Intent(PayResultActivity.this, VerifyFinishActivity_.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();

                    }
                    if (data.getData().getR1_Status().equals("2"))
                    {
                        aCache.put("0", "2");
                        startActivity(new Intent(PayResultActivity.this, IdentityVerifyActivity_.class)
                                .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                        finish();
                    }

                }
            }

        });
    }



// 监听返回键点击事件
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's ACTION_DOWN is intercepted; key-up and every other key go to the
        // default dispatch. Returning true consumes the press, so the default back handling does
        // not also close the screen.
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // With no pay type read yet, the back key simply closes the screen.
            if (payType!=null){
            if (payType.equals("1")){
            Intent intent = new Intent(PayResultActivity.this,MyWalletActivity_.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            finish();}

            if (payType.equals("3")){
            getUserStatus(userId);
        }

            if (payType.equals("7")){
            startActivity(new Intent(PayResultActivity.this, AdoptCheckActivity_.class));
            finish();
        }} else {
                finish();
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

}
