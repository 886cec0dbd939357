/*
 * Progress dialog that cannot be cancelled; its message is fixed at construction and applied to
 * the layout in onCreate.
 */
package com.obroro.qfqbike.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.obroro.qfqbike.R;

/**
 * 进度提示框
 */
public class CustomAlertDialog extends Dialog {
    private String content;

    public CustomAlertDialog(Context context, String content) {
        super(context, R.style.custom_dialog);
        this.content = content;
        // Back presses do not close it, so the code that shows it must also dismiss it.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_progress);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
    }
}
