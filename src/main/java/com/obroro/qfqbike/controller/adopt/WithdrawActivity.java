/*
 * Lets the user either withdraw money to a bank card or recharge the wallet, with a two-tab
 * indicator switching between the two panels. initUI reads a WithdrawalsModel.Data from the
 * "withdraw" intent extra and keeps it in a field. The hints, both text watchers and the click
 * handler all read that field, and getR4_Money() serves as the upper limit for both amounts. The
 * watchers only restyle the buttons while the user types, so Click repeats the checks before
 * calling apiHelper.withdrawals or apiHelper.recharge. Picking a card starts BankCardActivity_
 * with request code 1, and onActivityResult replaces cardId and the card shown, so later
 * withdrawals use the chosen card.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BankCard;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.WithdrawalsModel;
import com.obroro.qfqbike.util.ImageLoaderManager;
import com.obroro.qfqbike.util.StatusUtil;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 提现，充值页
 */
@EActivity(R.layout.activity_withdraw)
public class WithdrawActivity extends BaseBackActivity implements Indicator.OnItemSelectedListener{

    @ViewById(R.id.indicator_view)
    ScrollIndicatorView mIndicatorview;
    /**
     * onItemSelected shows this layout only for tab 1, the recharge tab, and hides it for tab 0.
     */
    @ViewById(R.id.layout_alipay)
    RelativeLayout mLayRecharge;
    /**
     * onItemSelected shows this layout only for tab 0, the withdraw tab.
     */
    @ViewById(R.id.layout_bank_card)
    RelativeLayout mLayBankCard;

    @ViewById(R.id.et_withdraw)
    EditText mEtWithdraw;
    @ViewById(R.id.btn_confirm)
    Button mBtnConfirm;

    @ViewById(R.id.et_recharge)
    EditText mEtRecharge;
    @ViewById(R.id.btn_recharge)
    Button mBtnRecharge;

    @ViewById(R.id.tv_bank)
    TextView mTvBank;
    @ViewById(R.id.iv_bank)
    ImageView mIvBank;

    /**
     * Set once in initUI from the intent extra; every limit check and both "all" shortcuts read
     * it.
     */
    private WithdrawalsModel.Data withdraw;
    /**
     * Card the withdrawal is sent to; it starts as the extra's getR2_CardId() and is replaced when
     * a card is picked in onActivityResult.
     */
    private String cardId;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this,"#FFFFFF",true);
        // The cast needs the launching intent to carry a WithdrawalsModel.Data under the key
        // "withdraw".
        withdraw = (WithdrawalsModel.Data) getIntent().getExtras().getSerializable("withdraw");
        cardId = withdraw.getR2_CardId();

        // Both hints show the same cap, getR4_Money(), which the watchers and Click also use as
        // the limit for recharges as well as withdrawals.
        mEtWithdraw.setHint("最多可提现" + withdraw.getR4_Money() + "元");
        mEtRecharge.setHint("最多可充值" + withdraw.getR4_Money() + "元");


        // If either the bank name or the tail number is empty, the unbound-card text is shown
        // instead of "name(tail)"; for example, name X and tail 1234 give "X(1234)".
        if (TextUtils.isEmpty(withdraw.getR1_BankName()) || TextUtils.isEmpty(withdraw.getR3_Tailnum())) {
            mTvBank.setText("未绑定银行卡");
        } else {
            mTvBank.setText(withdraw.getR1_BankName() + "(" + withdraw.getR3_Tailnum() + ")");
        }

        // The URL arrives with escaped slashes ("\/"), which are turned back into "/" before the
        // image is loaded into mIvBank.
        ImageLoaderManager.setLoadHeader(withdraw.getR6_ImgUrl().replace("\\/", "/"), mIvBank);


        initIndicatorview();

        mEtWithdraw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString();

                // A lone "." is excluded because Double.parseDouble(".") would throw; an empty
                // field and "." both get the unable background.
                if (!TextUtils.isEmpty(money) && !".".equals(money)) {
                    // The comparison is inclusive: with a cap of 100, typing 100 gives shape_4
                    // while 100.01 gives shape_4_unable. Only the background changes and the
                    // button still receives clicks, which is why Click checks again.
                    if (Double.parseDouble(money) <= Double.parseDouble(withdraw.getR4_Money())) {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4);
                    } else {
                        mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                    }
                } else {
                    mBtnConfirm.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        mEtRecharge.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String money = s.toString();

                if (!TextUtils.isEmpty(money) && !".".equals(money)) {
                    // Same rule as the withdraw watcher, checked against the same cap.
                    if (Double.parseDouble(money) <= Double.parseDouble(withdraw.getR4_Money())) {
                        mBtnRecharge.setBackgroundResource(R.drawable.shape_4);
                    } else {
                        mBtnRecharge.setBackgroundResource(R.drawable.shape_4_unable);
                    }
                } else {
                    mBtnRecharge.setBackgroundResource(R.drawable.shape_4_unable);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initIndicatorview() {

        // The order of the titles fixes the indices that onItemSelected switches on: 0 is withdraw
        // and 1 is recharge.
        ArrayList<String> titleList=new ArrayList<>();
        titleList.add("提现到账户");
        titleList.add("充值到钱包");
        mIndicatorview.setAdapter(new MyIndicatorAdapter(this,titleList));
        mIndicatorview.setScrollBar(new ColorBar(this, Color.parseColor("#ff584b"), 5));
        mIndicatorview.setOnItemSelectListener(this);
        mIndicatorview.setCurrentItem(0);
    }

    @Click({R.id.btn_confirm,R.id.tv_all,R.id.layout_choose_card,R.id.tv_recharge_all,R.id.btn_recharge})
    void Click(View view) {
        // Dispatches on the id of the clicked view, one case for each of the five ids bound in the
        // annotation.
        switch (view.getId()) {
            case R.id.btn_confirm:
                String money = mEtWithdraw.getText().toString().trim();
                // The checks run in order: empty, below getR7_Lowest(), above getR4_Money(). For
                // example, with a lowest of 10 and a cap of 100, "5" shows the low-limit toast,
                // "150" shows the high-limit one, and "50" is sent.
                if (TextUtils.isEmpty(money) || ".".equals(money)) {
                    toast("提现金额不能为空");
                } else if (Double.parseDouble(withdraw.getR7_Lowest()) > Double.parseDouble(money)) {
                    toast("提现金额不能低于" + withdraw.getR7_Lowest() + "元");
                } else if (Double.parseDouble(money) > Double.parseDouble(withdraw.getR4_Money())) {
                    toast("提现金额不能高于" + withdraw.getR4_Money() + "元");
                } else {
                    // Sends the trimmed text exactly as typed, not a parsed number, together with
                    // whichever cardId the extra or the last card pick set.
                    apiHelper.withdrawals(userId, cardId, money, getHttpUIDelegate(), "申请中", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful() && data != null) {
                                // On code "10000" the flow moves to WithdrawsCheckActivity_ and
                                // finishes this screen, so Back does not return here; any other
                                // code shows the server's codeMsg. A failed response or null data
                                // does nothing here beyond super.onApiCallback.
                                if (data.code.equals("10000")) {
                                    startActivity(new Intent(WithdrawActivity.this,WithdrawsCheckActivity_.class));
                                    finish();
                                } else {
                                    toast(data.codeMsg);
                                }
                            }
                        }
                    });

                }
                break;
            case R.id.tv_all:
                // Fills the field with the full cap and moves the cursor to its end; setText also
                // fires the watcher, so the button background updates too.
                if (!TextUtils.isEmpty(withdraw.getR4_Money())) {
                    mEtWithdraw.setText(withdraw.getR4_Money());
                    mEtWithdraw.setSelection(withdraw.getR4_Money().length());// 将光标移至文字末尾
                }
                break;
            case R.id.layout_choose_card:
                // Request code 1 must match the check in onActivityResult.
                Intent intent = new Intent(this, BankCardActivity_.class);
                startActivityForResult(intent, 1);
                break;
            case R.id.tv_recharge_all:
                if (!TextUtils.isEmpty(withdraw.getR4_Money())) {
                    mEtRecharge.setText(withdraw.getR4_Money());
                    mEtRecharge.setSelection(withdraw.getR4_Money().length());// 将光标移至文字末尾
                }
                break;
            case R.id.btn_recharge:
                String rechargeMoney = mEtRecharge.getText().toString().trim();
                // Recharge uses a fixed floor of 1 rather than getR7_Lowest(); for example, "0.5"
                // is rejected, while "1" passes if it is within the cap.
                if (TextUtils.isEmpty(rechargeMoney) || ".".equals(rechargeMoney)) {
                    toast("充值金额不能为空");
                } else if (Double.parseDouble(rechargeMoney) < 1) {
                    toast("充值金额不能小于1元");
                } else if (Double.parseDouble(rechargeMoney) > Double.parseDouble(withdraw.getR4_Money())) {
                    toast("充值金额不能高于" + withdraw.getR4_Money() + "元");
                } else {
                    // A recharge sends only the user id and the amount, with no card id.
                    apiHelper.recharge(userId, rechargeMoney, getHttpUIDelegate(), "申请中", new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                            super.onApiCallback(response, data);
                            if (response.isSuccessful() && data != null) {
                                // Any code other than "10000" shows a generic failure toast rather
                                // than the server's codeMsg.
                                if (data.code.equals("10000")) {
                                    toast("充值成功");
                                    finish();
                                } else {
                                    toast("充值失败");
                                }
                            }
                        }
                    });
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request code 1 is handled, so cancelling the picker keeps the
        // previous card.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The picker must return a BankCard under the key "card".
            BankCard card = (BankCard) data.getExtras().getSerializable("card");
            cardId = card.getCardId();
            // The label is built as name(first four characters of getTailnum()).
            mTvBank.setText(card.getBankname() + "(" + card.getTailnum().substring(0, 4) + ")");
            ImageLoaderManager.setLoadHeader(card.getImgurl().replace("\\/", "/"), mIvBank);
        }

    }

    @Override
    public void onItemSelected(View selectItemView, int select, int preSelect) {
        // Swaps which panel is visible; any other index leaves visibility unchanged.
        switch (select) {
            case 0:
                mLayRecharge.setVisibility(View.GONE);
                mLayBankCard.setVisibility(View.VISIBLE);
                break;
            case 1:
                mLayRecharge.setVisibility(View.VISIBLE);
                mLayBankCard.setVisibility(View.GONE);
                break;
        }
    }
}
