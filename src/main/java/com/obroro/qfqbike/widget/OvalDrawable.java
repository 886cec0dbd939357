/*
 * Fills its bounds with one paint color as a pill: a half circle at each end, each as wide as the
 * bounds are tall, joined by a rectangle. The three rectangles are derived from the bounds in
 * draw, and color and alpha act directly on the single paint.
 */
package com.obroro.qfqbike.widget;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

/**
 * Drawable that fills its bounds with a solid color as a rounded pill: two half circles joined by a rectangle.
 */
public class OvalDrawable extends Drawable {
    private boolean mRebuildShader = true;
    private final Paint mPaint;

    private RectF leftRect;
    private RectF rightRect;
    private RectF cententRect;

    public OvalDrawable() {
        // Color 0 is fully transparent, so nothing shows until setColor is called.
        this(0);
    }

    public OvalDrawable(int color) {
        mPaint = new Paint();
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);

        mPaint.setAntiAlias(true);
    }

    @Override
    public void draw(final Canvas canvas) {
        if (mRebuildShader) {
            Rect bounds = getBounds();
            int height = bounds.bottom - bounds.top;
            // For bounds 0,0,100,40: left square 0..40, right square 60..100, middle rectangle
            // 20..80, so each arc overlaps the middle by half a height.
            leftRect = new RectF(bounds.left, bounds.top, bounds.left + height, bounds.top + height);
            rightRect = new RectF(bounds.right - height, bounds.top, bounds.right, bounds.top + height);
            cententRect = new RectF(bounds.left + height / 2, bounds.top,
                    bounds.right - height / 2, bounds.bottom);
        }
        // Sweeping 180 degrees from 90 covers the left half of the circle, and from -90 the right
        // half.
        canvas.drawArc(leftRect, 90, 180, true, mPaint);
        canvas.drawRect(cententRect, mPaint);
        canvas.drawArc(rightRect, -90, 180, true, mPaint);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        mRebuildShader = true;
    }

    /**
     * 设置颜色
     */
    public void setColor(int color) {
        mPaint.setColor(color);
    }

    /**
     * 获取颜色
     */
    public int getColor() {
        return mPaint.getColor();
    }

    /**
     * 设置透明度
     */
    public void setAlpha(int alpha) {
        // A later setColor replaces this alpha, since a color carries its own alpha.
        mPaint.setAlpha(alpha);
    }

    /**
     * 获取透明度
     */
    public int getAlpha() {
        return mPaint.getAlpha();
    }

    /**
     * 设置滤镜色（忽略）
     */
    public void setColorFilter(ColorFilter cf) {

    }

    /**
     * 取得不透明度
     */
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }
}
