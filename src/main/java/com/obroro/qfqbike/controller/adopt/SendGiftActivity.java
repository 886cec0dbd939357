/*
 * Lets the user pick destination categories and an amount, then send a red packet through a
 * payment dialog. Six toggles each keep a boolean flag and recolour their layout on tap, and the
 * all toggle overrides the other five when the destination list is built. The balance is fetched
 * once after the views are bound and stored for the dialog's balance option. That option compares
 * the balance with the amount before sendGift posts the amount, the selected destination codes and
 * the bankno intent extra.
 */
package com.obroro.qfqbike.controller.adopt;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.WithdrawalsModel;
import com.obroro.qfqbike.util.StatusUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_send_gift)
public class SendGiftActivity extends BaseBackActivity {
    @ViewById(R.id.layout_hospital)
    LinearLayout mLayHospital;
    @ViewById(R.id.layout_school)
    LinearLayout mLaySchool;
    @ViewById(R.id.layout_metro)
    LinearLayout mLayMetro;
    @ViewById(R.id.layout_bus)
    LinearLayout mLayBus;
    @ViewById(R.id.layout_bank)
    LinearLayout mLayBank;
    @ViewById(R.id.layout_all)
    LinearLayout mLayAll;
    @ViewById(R.id.tv_hospital)
    TextView mTvHospital;
    @ViewById(R.id.tv_school)
    TextView mTvSchool;
    @ViewById(R.id.tv_metro)
    TextView mTvMetro;
    @ViewById(R.id.tv_bus)
    TextView mTvBus;
    @ViewById(R.id.tv_bank)
    TextView mTvBank;
    @ViewById(R.id.tv_all)
    TextView mTvAll;
    @ViewById(R.id.et_money)
    EditText mEtMoney;

    /**
     * Selection flags start false; each tap flips one, and setChecked is given the value from
     * before the flip.
     */
    private boolean isHospital = false;
    private boolean isSchool = false;
    private boolean isMetro = false;
    private boolean isBus = false;
    private boolean isBank = false;
    private boolean isAll = false;
    /**
     * Stays null until the withdrawal request returns successfully. It is passed to the dialog and
     * read again when the balance option is chosen.
     */
    private String mBalance;


    @AfterViews
    void initView() {
        StatusUtil.setStatus(this, "#FFFFFF", true);

        getBalance();

    }

    private void getBalance() {
        if (!TextUtils.isEmpty(userId)) {
            apiHelper.getWithdrawals(userId, getHttpUIDelegate(), "查询中", new ApiCallback<WithdrawalsModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, WithdrawalsModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                        // Only a successful response with code "10000" sets the balance; on
                        // failure, or when userId is empty, it stays null.
                        mBalance = data.getData().getR4_Money();
                    }
                }
            });
        }
    }

    @Click({R.id.layout_hospital, R.id.layout_school, R.id.layout_metro, R.id.layout_bus, R.id.layout_bank, R.id.layout_all, R.id.btn_send})
    void Click(View view) {
        switch (view.getId()) {
            case R.id.layout_hospital:
                // setChecked sees the old state, so a first tap (false) draws the selected colours
                // and a second tap (true) restores grey.
                setChecked(mLayHospital, mTvHospital, isHospital);
                isHospital = !isHospital;
                break;
            case R.id.layout_school:
                setChecked(mLaySchool, mTvSchool, isSchool);
                isSchool = !isSchool;
                break;
            case R.id.layout_metro:
                setChecked(mLayMetro, mTvMetro, isMetro);
                isMetro = !isMetro;
                break;
            case R.id.layout_bus:
                setChecked(mLayBus, mTvBus, isBus);
                isBus = !isBus;
                break;
            case R.id.layout_bank:
                setChecked(mLayBank, mTvBank, isBank);
                isBank = !isBank;
                break;
            case R.id.layout_all:
                setChecked(mLayAll, mTvAll, isAll);
                isAll = !isAll;
                break;
            case R.id.btn_send:
                final String money = mEtMoney.getText().toString();
                // A lone "." is rejected before parsing because Double.parseDouble would throw on
                // it. Inputs such as "0.00" parse to 0 and are caught by the next check.
                if (TextUtils.isEmpty(money) || ".".equals(money)) {
                    toast("红包金额不能为空");
                } else if (Double.parseDouble(money) <= 0) {
                    toast("红包金额必须大于0");
                } else {
                    ChoosePaymentDialog dialog = new ChoosePaymentDialog(this, mBalance, new ChoosePaymentDialog.OnClickDialogListener() {
                        @Override
                        public void back(View v) {
                            switch (v.getId()) {
                                case R.id.layout_weixin:
                                    // Choosing WeChat or Alipay stores the choice under
                                    // "default_payment" in aCache.
                                    aCache.put("default_payment", "weixin");
                                    break;
                                case R.id.layout_alipay:
                                    aCache.put("default_payment", "alipay");
                                    break;
                                case R.id.layout_balance:
                                    aCache.put("default_payment", "balance");
                                    double money_d = Double.parseDouble(money);
                                    // 余额尚未获取到时按 0 处理
                                    double balance_d = TextUtils.isEmpty(mBalance) ? 0 : Double.parseDouble(mBalance);
                                    // Example: amount "20" with balance "15.5" shows 余额不足 and
                                    // sends nothing. With "20" and "20" the amounts are equal, so
                                    // the check passes and sendGift runs.
                                    if (money_d > balance_d) {
                                        toast("余额不足");
                                    } else {
                                        sendGift(money);
                                    }
                                    break;

                                default:
                                    break;
                            }
                        }
                    });

                    // Window settings are applied before show(): the dialog sits at the bottom,
                    // spans the full width, wraps its height and has no decor padding.
                    Window window = dialog.getWindow();
                    window.setGravity(Gravity.BOTTOM);
                    window.setWindowAnimations(R.style.popWindow_animation);
                    window.getDecorView().setPadding(0, 0, 0, 0);
                    WindowManager.LayoutParams lp = window.getAttributes();
                    lp.width = WindowManager.LayoutParams.MATCH_PARENT;
                    lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    window.setAttributes(lp);
                    dialog.setCanceledOnTouchOutside(true);// 外部点击取消
                    dialog.setCancelable(true);
                    dialog.show();
                }
                break;

            default:
                break;
        }
    }

    private void sendGift(String money) {
        StringBuilder destination = new StringBuilder();
        boolean[] chosen = {isBus, isMetro, isSchool, isHospital, isBank};//目的地 1公交站 2地铁站 3学校 4医院 5银行
        for (int i = 0; i < chosen.length; i++) {
            // isAll adds every code regardless of the individual flags. For example, metro and
            // hospital alone give "2,4", all gives "1,2,3,4,5", and none gives an empty string,
            // which is sent as is.
            if (isAll || chosen[i]) {
                // A comma goes before every code except the first, so there is no leading or
                // trailing separator.
                destination.append(destination.length() == 0 ? "" : ",").append(i + 1);
            }
        }
        apiHelper.sendGift(userId, getIntent().getStringExtra("bankno"), money, destination.toString(), getHttpUIDelegate(), "发送中", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                // A code other than "10000" shows the server's codeMsg and keeps the screen open;
                // success shows a toast and closes it.
                if (response.isSuccessful() && data != null) {
                    if (data.code.equals("10000")) {
                        toast("红包发送成功");
                        finish();
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * 切换选中状态时改变控件颜色
     */
    private void setChecked(LinearLayout mLayout, TextView mTv, boolean isChecked) {
        // isChecked is the state before the tap. True means the item is being deselected and gets
        // the grey colours; false means it is being selected and gets red text on white.
        if (isChecked) {
            mTv.setTextColor(Color.parseColor("#999999"));
            mLayout.setBackgroundColor(Color.parseColor("#f5f5f5"));
        } else {
            mTv.setTextColor(Color.parseColor("#ff584b"));
            mLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        }
    }

}
