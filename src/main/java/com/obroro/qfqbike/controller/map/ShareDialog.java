/*
 * Shows a styled dialog with four share icons, and tapping any one closes the dialog and passes
 * the tapped view to the listener given at construction. The listener tells the icons apart by
 * view id.
 */
package com.obroro.qfqbike.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obroro.qfqbike.R;

public class ShareDialog extends Dialog implements View.OnClickListener {
    private LinearLayout mLayMore;
    private LinearLayout mLayPark;
    private LinearLayout mLayTrouble;
    private LinearLayout mLayUnlock;
    /**
     * Must not be null, because onClick calls it on every handled tap without a check.
     */
    private OnClickDialogListener onClickDialogListener;

    public ShareDialog(Context context, OnClickDialogListener onClickDialogListener) {
        super(context, R.style.custom_dialog);
        this.onClickDialogListener = onClickDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_popup_window);
        // Must follow setContentView, because findViewById searches the inflated layout and would
        // return null before it.
        initView();
    }

    private void initView() {
        findViewById(R.id.iv_weixin).setOnClickListener(this);
        findViewById(R.id.iv_pengyou).setOnClickListener(this);
        findViewById(R.id.iv_qq).setOnClickListener(this);
        findViewById(R.id.iv_qq_zone).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // All four branches act the same way, so the caller picks the target by id, and taps on
        // unlisted ids do nothing.
        switch (v.getId()) {
            case R.id.iv_weixin:
                // Dismissing comes before the callback, so the dialog is already closing when the
                // listener runs.
                dismiss();
                onClickDialogListener.back(v);
                break;

            case R.id.iv_pengyou:
                dismiss();
                onClickDialogListener.back(v);
                break;

            case R.id.iv_qq:
                dismiss();
                onClickDialogListener.back(v);
                break;

            case R.id.iv_qq_zone:
                dismiss();
                onClickDialogListener.back(v);
                break;
        }
    }

    //用于提供点击点击回调的接口
    public interface OnClickDialogListener {
        /**
         * Receives the tapped icon view, so its id says which share target was chosen.
         */
        void back(View view);
    }
}
