/*
 * Lets TouchImageView pages decide whether a horizontal drag belongs to them, and turns any
 * IllegalArgumentException thrown by the pager's base touch handling into a false return.
 */
package com.obroro.qfqbike.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {

        // The delta is passed negated, and checkV and nested children are not consulted for such
        // pages.
        if (v instanceof TouchImageView) return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        else return super.canScroll(v, checkV, dx, x, y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {

        boolean b = false;
        // An IllegalArgumentException from the base class leaves b false, so the event is reported
        // unhandled instead of propagating.
        try {
            b = super.onInterceptTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return b;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            b = super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return b;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean b = false;
        try {
            b = super.dispatchTouchEvent(event);
        } catch (IllegalArgumentException e) {
        }
        return b;
    }
}
