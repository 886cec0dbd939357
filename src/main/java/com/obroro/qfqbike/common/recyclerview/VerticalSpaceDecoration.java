// Vertical gaps between the rows of a list.
package com.obroro.qfqbike.common.recyclerview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/** A gap of {@code space} pixels above the first row and below every row. */
public class VerticalSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public VerticalSpaceDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        outRect.bottom = space;
        // Only the first row gets a top gap. Every other row is spaced by the bottom gap of the
        // row above it, so no gap is ever doubled.
        if (parent.getChildAdapterPosition(view) == 0) {
            outRect.top = space;
        }
    }
}
