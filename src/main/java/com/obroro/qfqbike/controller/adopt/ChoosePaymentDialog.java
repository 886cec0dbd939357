/*
 * Shows a payment-method picker that displays the caller's balance string and marks the method
 * saved under the "default_payment" key in ACache. Tapping any of the three method rows hands the
 * tapped view to the listener and then dismisses the dialog, so the caller tells the choice apart
 * by view id. The close icon dismisses without calling the listener.
 */
package com.obroro.qfqbike.controller.adopt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obroro.qfqbike.R;
import com.obroro.qfqbike.pref.ACache;

/**
 * 选择支付方式弹窗
 *
 */

public class ChoosePaymentDialog extends Dialog implements View.OnClickListener {
    /**
     * Called from onClick without a null check, so callers must pass a non-null listener.
     */
    private final OnClickDialogListener onClickDialogListener;
    private ImageView mIvBalance;
    private ImageView mIvWeixin;
    private ImageView mIvAlipay;
    /**
     * Shown exactly as given, so "12.50" renders as "可用余额12.50元"; a null string would render as
     * "null" through string concatenation.
     */
    private final String balance;
    private final Context context;
    private TextView mTvBalance;
    /**
     * These three values are what gets stored under "default_payment" and what the switch in
     * initView compares against.
     */
    static public final String ALIPAY="alipay";
    static public final String WEIXIN="weixin";
    static public final String BALANCE="balance";

    public ChoosePaymentDialog(@NonNull Context context, String balance, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.balance = balance;
        this.context = context;
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_payment);
        initView();
    }

    private void initView() {
        mTvBalance = (TextView) findViewById(R.id.tv_balance);
        mTvBalance.setText("可用余额" + balance + "元");
        mIvBalance = (ImageView) findViewById(R.id.iv_choose_balance);
        mIvWeixin= (ImageView) findViewById(R.id.iv_choose_weixin);
        mIvAlipay= (ImageView) findViewById(R.id.iv_choose_alipay);
        String payment = ACache.get(context).getAsString("default_payment");
        // A missing or empty entry counts as first use: the balance mark is shown and BALANCE is
        // saved, so later opens take the switch branch instead.
        if (TextUtils.isEmpty(payment)){
            mIvBalance.setVisibility(View.VISIBLE);
            ACache.get(context).put("default_payment",BALANCE);
        }else {
            // The isEmpty check above keeps null out of this string switch; a saved value matching
            // none of the three constants makes no mark visible.
            switch (payment){
                case BALANCE: mIvBalance.setVisibility(View.VISIBLE); break;
                case WEIXIN: mIvWeixin.setVisibility(View.VISIBLE); break;
                case ALIPAY: mIvAlipay.setVisibility(View.VISIBLE); break;
            }
        }
        findViewById(R.id.layout_balance).setOnClickListener(this);
        findViewById(R.id.layout_weixin).setOnClickListener(this);
        findViewById(R.id.layout_alipay).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row callback runs before dismiss, so the listener receives the view while the
        // dialog is still showing.
        switch (v.getId()) {
            case R.id.layout_balance:
                onClickDialogListener.back(v);
                dismiss();
                break;
            case R.id.layout_weixin:
                onClickDialogListener.back(v);
                dismiss();
                break;
            case R.id.layout_alipay:
                onClickDialogListener.back(v);
                dismiss();
                break;
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    public interface OnClickDialogListener {
        void back(View v);
    }
}
