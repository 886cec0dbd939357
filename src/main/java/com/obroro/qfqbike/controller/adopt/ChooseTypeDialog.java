/*
 * Shows a two-option dialog whose tv_add_bankcard and tv_add_alipay entries each pass the tapped
 * view to the listener and then dismiss. The dialog attaches no meaning to either choice;
 * EarningsDetailActivity maps them to its earnings and withdraw lists.
 */
package com.obroro.qfqbike.controller.adopt;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;

import com.obroro.qfqbike.R;

public class ChooseTypeDialog extends Dialog implements View.OnClickListener {
    /**
     * Called on every option tap without a null check, so it must be non-null.
     */
    private final OnClickDialogListener onClickDialogListener;

    public ChooseTypeDialog(@NonNull Context context, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_type);
        initView();
    }

    private void initView() {
        findViewById(R.id.tv_add_bankcard).setOnClickListener(this);
        findViewById(R.id.tv_add_alipay).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the two option ids are handled here; the dialog has no close button and relies on
        // the caller's cancel settings.
        switch (v.getId()) {
            case R.id.tv_add_bankcard:
                onClickDialogListener.back(v);
                dismiss();
                break;
            case R.id.tv_add_alipay:
                onClickDialogListener.back(v);
                dismiss();
                break;
        }
    }

    public interface OnClickDialogListener {
        void back(View v);
    }
}
