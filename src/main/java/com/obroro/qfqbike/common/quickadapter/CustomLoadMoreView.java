// The app's "load more" row (layout view_load_more).
package com.obroro.qfqbike.common.quickadapter;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.obroro.qfqbike.R;

/**
 * Tells the adapter's load-more support which layout to inflate for the last row and which child
 * views show the loading, failed and ended states. All three ids must exist inside view_load_more.
 */
public final class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
