/*
 * Single-button message dialog built with a custom theme and layout. setMessage and
 * setConfirmClick return the dialog so calls can be chained before show().
 */
package com.obroro.qfqbike.common;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obroro.qfqbike.R;

public class PromptDialog extends Dialog {
    TextView tv_message;
    Button bt_confirm;
    DialogInterface.OnClickListener clickListener;

    public PromptDialog(Context context) {
        super(context, R.style.ThemeHoloLightDialogAlert_Custom);
        setContentView(R.layout.n_dialog_prompt);
        tv_message = findViewById(R.id.tv_message);
        bt_confirm = findViewById(R.id.bt_confirm);
        // With no listener, the confirm button just dismisses the dialog. A listener gets the
        // dialog with which set to 0 and must dismiss it itself.
        bt_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null)
                    clickListener.onClick(PromptDialog.this, 0);
                else
                    dismiss();
            }
        });
    }

    public PromptDialog setMessage(String msg) {
        tv_message.setText(msg);
        return this;
    }

    /**
     * Can be set after construction, because the button reads the field at click time.
     */
    public PromptDialog setConfirmClick(OnClickListener click) {
        this.clickListener = click;
        return this;
    }
}
