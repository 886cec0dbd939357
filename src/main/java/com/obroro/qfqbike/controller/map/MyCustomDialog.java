/*
 * Two-button prompt dialog: the title, message and button labels are given at construction and
 * applied in onCreate. Either button dismisses the dialog and then passes the clicked view to the
 * listener, if one was given.
 */
package com.obroro.qfqbike.controller.map;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.qfqbike.R;

/**
 * 通用提示框：标题、内容、取消/确定两个按钮
 */
public class MyCustomDialog extends Dialog implements View.OnClickListener {
    /**
     * Index 0 labels the cancel button and index 1 the confirm button; an array with fewer than
     * two entries makes onCreate throw.
     */
    private String[] buttons;
    private String title;
    private String content;
    private OnCustomDialogListener onCustomDialogListener;

    public interface OnCustomDialogListener {
        void back(View view);
    }

    public MyCustomDialog(Context context, String[] buttons, String title, String content, OnCustomDialogListener onCustomDialogListener) {
        super(context, R.style.custom_dialog);
        this.buttons = buttons;
        this.title = title;
        this.content = content;
        this.onCustomDialogListener = onCustomDialogListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.tv_dialog_title)).setText(title);
        ((TextView) findViewById(R.id.tv_dialog_content)).setText(content);
        Button cancel = (Button) findViewById(R.id.btn_canceld);
        Button confirm = (Button) findViewById(R.id.btn_confirmd);
        cancel.setText(buttons[0]);
        confirm.setText(buttons[1]);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Because it dismisses first, the listener runs with the dialog already closed; the
        // listener tells the two buttons apart by the view's id.
        dismiss();
        if (onCustomDialogListener != null) {
            onCustomDialogListener.back(v);
        }
    }
}
