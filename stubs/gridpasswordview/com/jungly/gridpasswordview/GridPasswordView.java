// Stand-in for GridPasswordView (com.jungly.gridpasswordview, not served by any registry): only the members this app calls.
package com.jungly.gridpasswordview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A fixed-length code entry drawn as a row of cells, one character per cell. The length is the layout's
 * {@code android:maxLength} (6 if not given); the input is a number unless {@code android:inputType}
 * says otherwise. Characters show as dots until {@link #togglePasswordVisibility()}.
 */
public class GridPasswordView extends EditText {
    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    public interface OnPasswordChangedListener {
        void onTextChanged(String psw);

        void onInputFinish(String psw);
    }

    private int passwordLength = 6;
    private boolean passwordVisible;
    private OnPasswordChangedListener listener;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GridPasswordView(Context context) {
        super(context);
        init(null);
    }

    public GridPasswordView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public GridPasswordView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        if (attrs != null) {
            // The length comes from the layout's android:maxLength in this stub, floored at 1 and
            // 6 when the attribute is absent. The library's view takes its length from its own
            // gpvPasswordLength attribute instead, so a layout that sets only gpvPasswordLength
            // gets six cells here.
            passwordLength = Math.max(1, attrs.getAttributeIntValue(ANDROID_NS, "maxLength", 6));
        }
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(passwordLength)});
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "inputType") == null) {
            setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        }
        setTransformationMethod(PasswordTransformationMethod.getInstance());
        setCursorVisible(false);
        setLongClickable(false);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2f);
        linePaint.setColor(0xFFCCCCCC);
        textPaint.setTextAlign(Paint.Align.CENTER);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String psw = s.toString();
                if (getSelectionEnd() != psw.length()) {
                    setSelection(psw.length());
                }
                if (listener != null) {
                    listener.onTextChanged(psw);
                    if (psw.length() == passwordLength) {
                        listener.onInputFinish(psw);
                    }
                }
            }
        });
    }

    /** Shows the characters if they were hidden, hides them if they were shown. */
    public void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        setTransformationMethod(passwordVisible
                ? HideReturnsTransformationMethod.getInstance()
                : PasswordTransformationMethod.getInstance());
        setSelection(length());
        invalidate();
    }

    public void setOnPasswordChangedListener(OnPasswordChangedListener listener) {
        this.listener = listener;
    }

    public String getPassWord() {
        return getText().toString();
    }

    /** Cells and their characters instead of a free text line. */
    @Override
    protected void onDraw(Canvas canvas) {
        int left = getPaddingLeft();
        int top = getPaddingTop();
        float cell = (getWidth() - left - getPaddingRight()) / (float) passwordLength;
        int bottom = getHeight() - getPaddingBottom();
        canvas.drawRect(left, top, left + cell * passwordLength, bottom, linePaint);
        for (int i = 1; i < passwordLength; i++) {
            canvas.drawLine(left + cell * i, top, left + cell * i, bottom, linePaint);
        }
        textPaint.setColor(getCurrentTextColor());
        textPaint.setTextSize(getTextSize());
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (fm.ascent + fm.descent) / 2f;
        CharSequence text = getText();
        for (int i = 0; i < text.length() && i < passwordLength; i++) {
            String c = passwordVisible ? String.valueOf(text.charAt(i)) : "\u2022";
            canvas.drawText(c, left + cell * i + cell / 2f, baseline, textPaint);
        }
    }
}
