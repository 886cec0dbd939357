/*
 * A bottom dialog with two add options, bank card and Alipay. A tap forwards the tapped view to
 * the listener, which tells the options apart by view id, and then closes the dialog.
 */
package com.obroro.qfqbike.controller.adopt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.obroro.qfqbike.R;

public class ChooseCardDialog extends Dialog implements View.OnClickListener {

    /**
     * Called without a null check in onClick, so callers must pass a non-null listener.
     */
    private final OnClickDialogListener onClickDialogListener;

    public interface OnClickDialogListener {
        void back(View view);
    }

    public ChooseCardDialog(@NonNull Context context, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The option views exist only after setContentView, so initView has to run after it.
        setContentView(R.layout.layout_add_card);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_add_bankcard).setOnClickListener(this);
        findViewById(R.id.tv_add_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both cases forward the view before dismissing, so the listener runs while the dialog is
        // still showing.
        switch (view.getId()) {
            case R.id.tv_add_bankcard:
                onClickDialogListener.back(view);
                dismiss();
                break;
            case R.id.tv_add_alipay:
                onClickDialogListener.back(view);
                dismiss();
                break;
        }
    }
}
