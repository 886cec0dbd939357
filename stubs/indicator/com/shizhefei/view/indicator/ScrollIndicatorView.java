// Stand-in for ViewPagerIndicator (com.shizhefei.view.indicator, not served by any registry): only the members this app calls.
package com.shizhefei.view.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.shizhefei.view.indicator.slidebar.ColorBar;

/**
 * Tabs from an {@link Indicator.IndicatorAdapter} side by side in a horizontal scroll view (sharing the
 * width when they fit). A tap on a tab selects it; the selected tab view is setSelected(true) and gets
 * the scroll bar drawn under it.
 */
public class ScrollIndicatorView extends HorizontalScrollView implements Indicator {
    private final LinearLayout tabs;
    private OnItemSelectedListener listener;
    private ColorBar scrollBar;
    private int current = -1;

    public ScrollIndicatorView(Context context) {
        this(context, null);
    }

    public ScrollIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        setFillViewport(true);
        tabs = new LinearLayout(context);
        tabs.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabs, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    public void setAdapter(IndicatorAdapter adapter) {
        tabs.removeAllViews();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View tab = adapter.getView(i, null, tabs);
            final int index = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index, true);
                }
            });
            tabs.addView(tab, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT, 1f));
        }
        if (current >= count) {
            current = -1;
        }
        showSelection();
    }

    public void setScrollBar(ColorBar bar) {
        scrollBar = bar;
        invalidate();
    }

    @Override
    public void setOnItemSelectListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    /** Selects a tab; the listener hears of it when the selection changes. */
    @Override
    public void setCurrentItem(int item) {
        select(item, false);
    }

    private void select(int item, boolean tapped) {
        if (item < 0 || item >= tabs.getChildCount()) {
            return;
        }
        int previous = current;
        if (previous == item && !tapped) {
            return;
        }
        current = item;
        showSelection();
        final View tab = tabs.getChildAt(item);
        post(new Runnable() {
            @Override
            public void run() {
                int left = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                smoothScrollTo(Math.max(0, left), 0);
            }
        });
        if (listener != null) {
            listener.onItemSelected(tab, item, previous);
        }
    }

    private void showSelection() {
        for (int i = 0; i < tabs.getChildCount(); i++) {
            tabs.getChildAt(i).setSelected(i == current);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (scrollBar != null && current >= 0 && current < tabs.getChildCount()) {
            View tab = tabs.getChildAt(current);
            int left = tabs.getLeft() + tab.getLeft();
            int bottom = getHeight() - getPaddingBottom();
            scrollBar.draw(canvas, left, bottom - scrollBar.getHeight(), left + tab.getWidth(), bottom);
        }
    }
}
