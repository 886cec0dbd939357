// Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): only the members this app calls.
package com.chad.library.adapter.base.listener;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

/**
 * Turns taps on the rows of a RecyclerView bound to a BaseQuickAdapter into item clicks, or into
 * item-child clicks when the tap lands on a child registered with BaseViewHolder.addOnClickListener.
 * A tap that a listener handles is taken from the row, so the row's own click does not report it twice;
 * a row or child clicked without a tap (performClick) is reported by the adapter through the same methods.
 */
public abstract class SimpleClickListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector detector;
    private RecyclerView current;
    private boolean handled;

    /** An item row was clicked; returns whether this listener reports such clicks. */
    public boolean dispatchItemClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    /** A registered child view was clicked; returns whether this listener reports such clicks. */
    public boolean dispatchChildClick(BaseQuickAdapter adapter, View view, int position) {
        return false;
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        if (detector == null) {
            detector = new GestureDetector(rv.getContext(), new Taps());
        }
        current = rv;
        handled = false;
        detector.onTouchEvent(e);
        return handled;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    private void onTap(MotionEvent e) {
        RecyclerView rv = current;
        View row = rv.findChildViewUnder(e.getX(), e.getY());
        if (row == null || !(rv.getAdapter() instanceof BaseQuickAdapter)) {
            return;
        }
        RecyclerView.ViewHolder vh = rv.getChildViewHolder(row);
        BaseQuickAdapter adapter = (BaseQuickAdapter) rv.getAdapter();
        int position = vh.getAdapterPosition();
        if (!(vh instanceof BaseViewHolder) || adapter.getItem(position) == null) {
            return; // empty view, footer or load-more row
        }
        BaseViewHolder holder = (BaseViewHolder) vh;
        for (int id : holder.getChildClickViewIds()) {
            View child = holder.getView(id);
            if (child != null && child.isShown() && child.isEnabled() && contains(rv, child, e)) {
                handled = dispatchChildClick(adapter, child, position);
                return;
            }
        }
        handled = dispatchItemClick(adapter, row, position);
    }

    private static boolean contains(RecyclerView rv, View child, MotionEvent e) {
        Rect bounds = new Rect(0, 0, child.getWidth(), child.getHeight());
        rv.offsetDescendantRectToMyCoords(child, bounds);
        return bounds.contains((int) e.getX(), (int) e.getY());
    }

    /** Single taps only (no double-tap detection, which would swallow a quick second tap). */
    private class Taps implements GestureDetector.OnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            onTap(e);
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            return false;
        }
    }
}
