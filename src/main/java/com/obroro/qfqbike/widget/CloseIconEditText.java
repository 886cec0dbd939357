/*
 * Shows a clear icon at the right end while the field is enabled and non-empty, and an optional
 * disabled icon while it is disabled. It empties the text when a touch lifts over the clear icon.
 * A text watcher, the setEnabled override and the constructor all route through displayRight to
 * pick the icon.
 */
package com.obroro.qfqbike.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.obroro.qfqbike.R;

/**
 * edittext带删除按钮和按钮不可用时的背景
 **/
public class CloseIconEditText extends EditText {

    Drawable deleteDrawable;
    Drawable disnableDrawable;

    public CloseIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);


        TypedArray array = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CloseIconEditText, 0, 0);

        int deleteDrawable_id;
        // -1 marks that no disabled icon was given; the delete icon instead falls back to a
        // bundled resource.
        int disnableDrawable_id = -1;

        try {
            deleteDrawable_id = array.getResourceId(R.styleable.CloseIconEditText_deleteDrawable, R.mipmap.n_ic_edit_delete_black);
            disnableDrawable_id = array.getResourceId(R.styleable.CloseIconEditText_disableDrawable, -1);
        } finally {
            array.recycle();
        }

        if (disnableDrawable_id != -1) {
            disnableDrawable = context.getResources().getDrawable(disnableDrawable_id);
            // Bounds are set here because setCompoundDrawables draws with the drawable's existing
            // bounds.
            disnableDrawable.setBounds(0, 0, disnableDrawable.getIntrinsicWidth(), disnableDrawable
                    .getIntrinsicHeight());
        }

        deleteDrawable = context.getResources().getDrawable(deleteDrawable_id);
        deleteDrawable.setBounds(0, 0, deleteDrawable.getIntrinsicWidth(), deleteDrawable.getIntrinsicHeight());

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                displayRight(s.length() > 0);
            }
        });

        // Brings the icon in line with any text already present when construction ends, since the
        // watcher only fires on later edits.
        displayRight(length() > 0);
    }

    private void displayRight(boolean isDisplay) {
        // Disabled wins over text: the disabled icon is shown whatever the length, and it is null
        // when no attribute was given, which leaves no icon.
        if (!isEnabled()) {
            setDrawableRight(disnableDrawable);
            return;
        }
        if (isDisplay) {
            setDrawableRight(deleteDrawable);
        } else {
            setDrawableRight(null);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        if (enabled != isEnabled()) {
            super.setEnabled(enabled);
            displayRight(length() > 0);
        }
    }

    private void setDrawableRight(Drawable drawable) {
        setCompoundDrawables(null, null, drawable, null);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean handled = false;
        if (isEnabled()) {
            if (event.getAction() == MotionEvent.ACTION_UP &&
                    getCompoundDrawables()[2] == deleteDrawable) {//确定是删除按钮
                // The hit area spans the icon and its drawable padding: for width 300, right
                // padding 10 and total right padding 50, a lift with x strictly between 250 and
                // 290 clears the text.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
                        && (event.getX() < ((getWidth() - getPaddingRight())));
                if (touchable) {
                    this.setText("");
                }
            }
            // Super still runs after clearing so focus and cursor handling go on; a disabled field
            // returns false without calling it.
            handled = super.onTouchEvent(event);
        }
        return handled;
    }
}
