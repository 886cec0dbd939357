/*
 * A scratch card view: onDraw paints the centred text, then a grey coating bitmap over it. Touch
 * strokes are drawn into that bitmap with an erasing paint, and when the finger lifts, the share
 * of cleared pixels is counted. Past the threshold the view marks itself complete, stops drawing
 * the coating, ignores further touches and calls the listener once. The coating exists only after
 * onSizeChanged has reported a non-zero size.
 */
package com.obroro.qfqbike.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

/**
 * 刮刮卡：文字上盖一层灰色涂层，手指刮开涂层，刮开足够多后回调 complete()
 */
public class GuaGuaKa extends View {

    /**
     * 刮完的回调
     */
    public interface OnGuaGuaKaCompleteListener {
        void complete();
    }

    /** 刮开超过这个百分比即算刮完 */
    private static final int COMPLETE_PERCENT = 60;
    /**
     * Stroke paint in DST_OUT mode: wherever it draws, the coating turns transparent instead of
     * taking on a colour.
     */
    private Paint mOuterPaint = new Paint();
    private Paint mTextPaint = new Paint();
    /**
     * Collects every stroke for the view's lifetime and is never reset, so drawing it again
     * repeats all scratches made so far.
     */
    private Path mPath = new Path();
    private Bitmap mBitmap;
    private Canvas mCanvas;
    private String mText = "";
    private Rect mTextBound = new Rect();
    private volatile boolean mComplete = false;
    private OnGuaGuaKaCompleteListener mListener;

    public GuaGuaKa(Context context) {
        this(context, null);
    }

    public GuaGuaKa(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GuaGuaKa(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mOuterPaint.setAntiAlias(true);
        mOuterPaint.setStyle(Paint.Style.STROKE);
        mOuterPaint.setStrokeJoin(Paint.Join.ROUND);
        mOuterPaint.setStrokeCap(Paint.Cap.ROUND);
        mOuterPaint.setStrokeWidth(dp(20));
        mOuterPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        mTextPaint.setAntiAlias(true);
        mTextPaint.setColor(Color.parseColor("#ff584b"));
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 24, getResources().getDisplayMetrics()));
    }

    private float dp(int value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setText(String text) {
        mText = text;
        invalidate();
    }

    public void setOnGuaGuaKaCompleteListener(OnGuaGuaKaCompleteListener listener) {
        mListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0 && h > 0) {
            // 灰色涂层
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
            mCanvas.drawColor(Color.parseColor("#c0c0c0"));
            mCanvas.drawPath(mPath, mOuterPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Before a size is known, or once the card is complete, touches are consumed without any
        // effect.
        if (mComplete || mCanvas == null) {
            return true;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mPath.moveTo(x, y);
                break;
            case MotionEvent.ACTION_MOVE:
                mPath.lineTo(x, y);
                // The whole path is drawn again on every move, not just the newest segment.
                mCanvas.drawPath(mPath, mOuterPaint);
                break;
            case MotionEvent.ACTION_UP:
                mCanvas.drawPath(mPath, mOuterPaint);
                // Completion is checked only when the finger lifts.
                checkComplete();
                break;
        }
        invalidate();
        return true;
    }

    /**
     * 统计涂层上被刮开（透明）的像素
     */
    private void checkComplete() {
        int w = mBitmap.getWidth();
        int h = mBitmap.getHeight();
        int[] pixels = new int[w * h];
        mBitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        int wiped = 0;
        for (int pixel : pixels) {
            // Only fully transparent pixels count; anti-aliased stroke edges that keep some alpha
            // do not.
            if (pixel == 0) {
                wiped++;
            }
        }
        // The long multiply avoids int overflow on large bitmaps. With 500000 pixels and 310000
        // cleared, the result is 62, which is over 60; exactly 60 is not enough.
        if (wiped * 100L / pixels.length > COMPLETE_PERCENT) {
            mComplete = true;
            if (mListener != null) {
                mListener.complete();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mTextPaint.getTextBounds(mText, 0, mText.length(), mTextBound);
        // Centres the text: x is half the view width minus half the text width, and the baseline
        // sits half the text height below the middle.
        canvas.drawText(mText, getWidth() / 2 - mTextBound.width() / 2, getHeight() / 2 + mTextBound.height() / 2, mTextPaint);
        if (!mComplete && mBitmap != null) {
            canvas.drawBitmap(mBitmap, 0, 0, null);
        }
    }
}
