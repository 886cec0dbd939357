// A ScrollView that reports its scrolling (MyCenterActivity).
package com.obroro.qfqbike.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * Adds a scroll listener to a plain ScrollView, which has no public scroll listener of its own on
 * older platform versions.
 */
public class ObservableScrollView extends ScrollView {

    /** Told the new and the old scroll position whenever the view scrolls. */
    public interface OnScrollChangedListener {
        void onScrollChanged(int x, int y, int oldx, int oldy);
    }

    /**
     * Holds at most one listener, and a new call to setOnScrollListener replaces the old one. When
     * it is null, scrolling is not reported.
     */
    private OnScrollChangedListener listener;

    public ObservableScrollView(Context context) {
        super(context);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        if (listener != null) {
            listener.onScrollChanged(x, y, oldx, oldy);
        }
    }
}
