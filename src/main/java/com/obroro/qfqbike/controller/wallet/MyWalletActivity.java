/*
 * Shows the wallet balance and a deposit-refund card, and routes the recharge and refund buttons
 * by the user's status and refund type. initUI fills the screen from cached values, then
 * getUserStatus refreshes status, refundType, balance and canrefound from the server and writes
 * them back to the cache. Both buttons stay disabled until that refresh succeeds. When status is
 * "3" and the cached riding_status is not "2", checkRideState asks the server whether a ride is
 * active. If no ride is active, it caches "2" and replays the original action. A refund needs
 * confirmation in a dialog before refund is called.
 */
package com.obroro.qfqbike.controller.wallet;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.support.v7.widget.CardView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseActivity;
import com.obroro.qfqbike.controller.map.MyCustomDialog;
import com.obroro.qfqbike.controller.my.IdentityVerifyActivity_;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.RidingModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.model.UserStatusModel;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_mywallet)
@SuppressLint("Registered")
public class MyWalletActivity extends BaseActivity {

    /**
     * Filled from the cached user_info money or, failing that, by getUserInfo.
     */
    @ViewById(R.id.tv_balance)
    TextView mTvBalance;

    /**
     * Labelled with the refund text plus the cached foregift amount in parentheses.
     */
    @ViewById(R.id.tv_refund)
    TextView mTvRefound;

    /**
     * Hidden when the deposit is empty or zero, or for the refund types listed in getUserStatus.
     */
    @ViewById(R.id.cv_refund)
    CardView mCvRefound;    //退款

    /**
     * Enabled only at the end of a successful getUserStatus response.
     */
    @ViewById(R.id.btn_pay)
    CardView mCvBtPay;      //充值

    /**
     * Read from cache key "0" and overwritten by the server; compared against "1", "2" and "3".
     */
    private String status;
    private String refundType;
    private String mForegift;
    /**
     * True when the server balance parses to zero or more; it decides between the refund dialog
     * and the recharge redirect.
     */
    private boolean canrefound =false;
    /**
     * The raw balance string from the server, which stays null until getUserStatus succeeds.
     */
    private String balance = null;
    private String logPath = "  MyWalletAcitvity";

    @AfterViews
    void initUI() {
        if (checkLogin()) {
            getUserStatus(userId);
        }
        // Key "0" is the same one getUserStatus and refund write status to.
        status = aCache.getAsString("0");
        mForegift = aCache.getMain("foregift");
        refundType = aCache.getAsString("refund_type");
        // With no cached money, the balance is fetched using par 1, so that callback also sets
        // canrefound.
        UserInfoModel.Data userInfo = (UserInfoModel.Data) aCache.getAsObject("user_info");
        if (userInfo != null && userInfo.getR2_Money() != null) {
            mTvBalance.setText(userInfo.getR2_Money());
        } else {
            mTvBalance.setText("");
            getUserInfo(1);

        }

        // For example, "0.00" parses to 0 and an empty string fails the first check; both hide the
        // refund card.
        if (TextUtils.isEmpty(mForegift) || Double.parseDouble(mForegift) == 0) {
            mCvRefound.setVisibility(View.GONE);
        }
        // Disabled here and enabled at the end of a successful getUserStatus response.
        mCvBtPay.setEnabled(false);
        mCvRefound.setEnabled(false);

        StatusBarUtil.setTransparent(this);
    }

    /**
     * The balance goes along as a Float only when it parses. For example, "12.5" becomes 12.5f,
     * while a null, empty or unparseable string opens the recharge screen with no extra.
     */
    void goToRecharge(){
        Intent toRecharge = new Intent(this, RechargeActivity_.class);
        if (balance != null && !balance.isEmpty()) {
            try {
                toRecharge.putExtra(RechargeActivity.AMOUNT, Float.parseFloat(balance));
            } catch (NumberFormatException ignore) {

            }
        }
        startActivity(toRecharge);
    }
    @Click({R.id.iv_back, R.id.btn_pay, R.id.tv_detail, R.id.cv_refund})
    void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_pay:
                // With status "3", recharge opens directly only once riding_status is "2".
                // Otherwise checkRideState(2) confirms no active ride first, then opens recharge
                // itself.
                if (status.equals("3")) {
                    String riding = aCache.getAsString("riding_status");
                    if ("2".equals(riding)) {
                        goToRecharge();
                    } else {
                        checkRideState(2);
                    }
                    return;
                }
                if (status.equals("1")) {
                    // A refundType of "3" only shows a toast, because the chain below matches only
                    // "2" and "1" to recharge.
                    if (refundType != null && refundType.equals("3")) {
                        toast(R.string.no_need_pay_deposit);
                    }
                    if (refundType != null && refundType.equals("2")) {
                        goToRecharge();
                    } else if ("1".equals(refundType)) {
                        goToRecharge();
                    }
                } else if ("2".equals(status)){
                    toast(getString(R.string.no_veriyfy));
                    Intent intent = new Intent(MyWalletActivity.this,IdentityVerifyActivity_.class);
                    startActivity(intent);
                }
                break;
            case R.id.tv_detail:
                startActivity(new Intent(MyWalletActivity.this, WalletDetailActivity_.class));
                break;
            case R.id.cv_refund:
                // A missing cached access_token stops the refund flow before any status check.
                if (aCache.getMain("access_token") == null) {
                    toast(R.string.not_login);
                    return;
                }
                String riding = aCache.getAsString("riding_status");
                if ( status.equals("3") && "2".equals(riding) ) {
                    // The dialog is offered only when the last balance parse gave zero or more;
                    // otherwise the user is sent to recharge.
                    if (canrefound) {
                        MyCustomDialog mMyCustomDialog;
                        String[] mButtonArray = {"取消", "退押金"};
                        String mTitle = "温馨提示";
                        String mContent = "押金退还时间为1-7个工作日，在此期间您的账号将无法用车。是否仍然退押金？";
                        mMyCustomDialog = new MyCustomDialog(MyWalletActivity.this, mButtonArray, mTitle, mContent, new MyCustomDialog.OnCustomDialogListener() {
                            @Override
                            public void back(View view) {

                                // Only the confirm button triggers refund; any other button just
                                // dismisses the dialog.
                                switch (view.getId()) {
                                    case R.id.btn_confirmd: {
                                        refund();
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }
                        });
                        mMyCustomDialog.show();
                    } else {
                        toast(R.string.cant_refound);
                        Intent toRecharge = new Intent(this, RechargeActivity_.class);
                        if (balance != null && !balance.isEmpty()) {
                            toRecharge.putExtra(RechargeActivity.AMOUNT, balance);
                        }
                        startActivity(toRecharge);
                    }
                } else if ( "2".equals(status) ) {
                    toast(getString(R.string.no_veriyfy));
                    Intent intent = new Intent(MyWalletActivity.this, IdentityVerifyActivity_.class);
                    startActivity(intent);
                    finish();
                } else if ( status.equals("1") ) {
                    if (refundType != null && refundType.equals("2")) {
                        toast(R.string.wallet_refunding);
                    } else if (refundType != null && refundType.equals("3")) {
                        toast(R.string.wallet_refunded);
                    } else if ( "1".equals(refundType) ){
                        toast(R.string.wallet_no_deposit_verify);
                        Intent intent = new Intent(MyWalletActivity.this, IdentityVerifyActivity_.class);
                        startActivityForResult(intent, 0);
                    }
                } else if ( status.equals("3") &&  !"2".equals(riding) ) {
                    checkRideState(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The response is applied only when it succeeds with code "10000". A null data field leaves
     * status, balance and the buttons as they were.
     */
    private void getUserStatus(String userId) {
        if (checkLogin()) {

            apiHelper.getUserStatus(userId, getHttpUIDelegate(), "查询中", new ApiCallback<UserStatusModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, UserStatusModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                        status = data.getData().getR1_Status();
                        refundType = data.getData().getR2_RefundType();
                        balance = data.getData().getR3_Balance();
                        String paidDeposit = data.getData().getR7_foregift();
                        // This hides the card using the server's paid deposit, in addition to the
                        // cached check in initUI.
                        if (TextUtils.isEmpty(paidDeposit) || Double.parseDouble(paidDeposit) == 0) {
                            mCvRefound.setVisibility(View.GONE);
                        }
                        // For example, "0" gives true and "-3.5" gives false; an unparseable
                        // balance leaves the previous value in place.
                        try {
                            Float balanceValue = Float.parseFloat(balance);
                            if (balanceValue >= 0) {
                                canrefound =true;
                            } else {
                                canrefound =false;
                            }
                        } catch (NumberFormatException ignore) {
                        }
                        // Caching status lets the next initUI start from the latest server state.
                        aCache.put("0", status);
                        // Keeps the cached user_info money in step with the server balance, which
                        // initUI displays.
                        UserInfoModel.Data userInfo = (UserInfoModel.Data) aCache.getAsObject("user_info");
                        if (userInfo != null) {
                            userInfo.setR2_Money(balance);
                            aCache.put("user_info", userInfo);
                        }
                        mTvBalance.setText(balance);
                        // For status "3" or "2", the cached refund_type is dropped and the card
                        // shows the deposit amount. For any other status, refundType is cached,
                        // and each of "0" to "3" hides the card; other values leave it as it is.
                        if (status.equals("3") || status.equals("2")) {
                            aCache.remove("refund_type");
                            mTvRefound.setText(getString(R.string.tv_refound_deposite) + "(¥" + aCache.getMain("foregift") + ")");
                        } else {
                            aCache.put("refund_type", refundType);
                            if ("2".equals(refundType)) {
                                mCvRefound.setVisibility(View.GONE);
                            } else if ("3".equals(refundType)) {
                                mCvRefound.setVisibility(View.GONE);
                            } else if ("1".equals(refundType)) {
                                mCvRefound.setVisibility(View.GONE);
                            } else if ("0".equals(refundType)) {
                                mCvRefound.setVisibility(View.GONE);
                            }
                        }
                        // Enabling happens last, so the buttons respond only after this response
                        // has set status.
                        mCvRefound.setEnabled(true);
                        mCvBtPay.setEnabled(true);
                    }

                }
            });
        }
    }

    /**
     * Runs only when there is both a UI delegate and a userId.
     */
    private void refund() {
        HttpUIDelegate httpUIDelegate = getHttpUIDelegate();
        if (httpUIDelegate != null && userId != null) {
            apiHelper.refund(userId, getHttpUIDelegate(), "申请退款中", new ApiCallback<BaseDTOModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {
                        if (data.code.equals("10000")) {
                            toast("退款申请成功");
                            startActivity(new Intent(MyWalletActivity.this, RefundActivity_.class));
                            // These local values make the next visit treat the user as status "1"
                            // with refund type "2". A refund click then only shows the
                            // wallet_refunding toast.
                            aCache.put("0", "1");
                            aCache.put("refund_type", "2");
                        } else {
                            toast(data.codeMsg);
                        }
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 comes from the verification launch in the refund branch; only RESULT_OK
        // updates the label.
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                mTvRefound.setText(getString(R.string.tv_refound_deposite) + "(¥" + aCache.getMain("foregift") + ")");
            }
        }
    }

    /**
     * action 1 replays the refund click and action 2 opens recharge. Server state 0 proceeds only
     * if riding_status was not already "2", and state 1 shows a toast for the matching action. Any
     * other state, or a failed response, does nothing.
     */
    private void checkRideState(final int action) {
        if (checkLogin()) {
            apiHelper.getRiding(userId, getHttpUIDelegate(),"", new ApiCallback<RidingModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, RidingModel data) {
                    super.onApiCallback(response, data);
                    if ( response.isSuccessful() && data != null && ("10000").equals(data.code) ) {
                        int state = data.getData().getR5_Status();
                        if ( state == 0 ) {
                            String riding = aCache.getAsString("riding_status");
                            if ( !"2".equals(riding) ) {
                                aCache.put("riding_status", "2");
                                // Stays null when balance is missing or unparseable, so recharge
                                // then opens without an amount extra.
                                Float balanceValue = null;
                                if (balance != null && !balance.isEmpty()) {
                                    try {
                                        balanceValue = Float.parseFloat(balance);
                                    } catch (NumberFormatException ignore) {

                                    }
                                }
                                if (action == 1) {
                                    // riding_status is now "2", so this click reaches the refund
                                    // dialog branch instead of calling checkRideState again.
                                    onClick(mCvRefound);
                                } else if ( action == 2 ) {
                                    Intent toRecharge = new Intent(MyWalletActivity.this, RechargeActivity_.class);
                                    if (balanceValue != null) {
                                        toRecharge.putExtra(RechargeActivity.AMOUNT, balanceValue);
                                    }
                                    startActivity(toRecharge);
                                }
                            }
                        } else if(state == 1){
                            if (action == 1) {
                                toast(MyWalletActivity.this.getString(R.string.cant_refound_during_riding));
                            } else if (action == 2) {
                                toast(MyWalletActivity.this.getString(R.string.cant_pay_during_riding));
                            }
                        }
                    }
                }
            });
        }
    }


    /**
     * Always caches user_info on a "10000" response. Only par 1, the value passed from initUI,
     * also updates the balance text and canrefound.
     */
    private void getUserInfo(final int par) {
        apiHelper.getUserInfo(userId, getHttpUIDelegate(), "", new ApiCallback<UserInfoModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, UserInfoModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (data.code.equals("10000")) {
                        UserInfoModel.Data userData = data.getData();
                        aCache.put("user_info", userData);
                        String balance = userData.getR2_Money();
                        if (par == 1) {
                            if (userData != null && userData.getR2_Money() != null) {
                                mTvBalance.setText(userData.getR2_Money());
                            }
                            // For example, "5.00" sets canrefound to true and "-1" sets it to
                            // false.
                            if (Float.parseFloat(balance) >= 0) {
                                canrefound =true;
                            } else {
                                canrefound =false;
                            }
                        }
                    }
                }
            }
        });
    }

}
