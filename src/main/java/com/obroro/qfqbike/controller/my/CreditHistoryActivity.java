/*
 * Shows the user's credit history as a paged list with pull-to-refresh. initUI picks the history
 * type from the launching intent and loads page 1 through getCreditHistory. That method builds a
 * new HistoryAdapter each time, so a refresh replaces the whole list. Scrolling to the end calls
 * onLoadMoreRequested, which fetches mCurrentPage + 1 and appends it. setPageInfo keeps the four
 * paging fields in step with each successful reply. The adapter formats each row with the shared
 * sdf, so initUI must run before any row is bound.
 */
package com.obroro.qfqbike.controller.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.CustomLoadMoreView;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.CreditHistoryModel;
import com.obroro.qfqbike.model.Page;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_credit_history)
public class CreditHistoryActivity extends BaseBackActivity implements
        BaseQuickAdapter.RequestLoadMoreListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Type codes sent to myCreditHistory; initUI picks one based on the "tag" intent extra.
     */
    private static final String ALL_HISTORY = "0";
    private static final String NEGATIVE_HISTORY = "1";

    private HistoryAdapter mAdapter;
    private SimpleDateFormat sdf;
    private String type;

    /**
     * Paging state copied from the server's Page by setPageInfo after every successful page-1 or
     * load-more reply; onLoadMoreRequested compares mCurrentPage with mTotalPage to decide whether
     * another page exists.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mPageSize;
    private int mToTalCount;

    @ViewById(R.id.rv_credit_history)
    RecyclerView mRvHistory;
    @ViewById(R.id.SwipeRefresh)
    SwipeRefreshLayout mSwipeRefresh;
    @ViewById(R.id.tv_credit_title)
    TextView mTvTitle;

    private String logPath = "    CreditHistoryActivity   ";

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mSwipeRefresh.setOnRefreshListener(this);
        // HistoryAdapter.convert reads this formatter, and the adapter is only created after this
        // line has run.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String tag = getIntent().getStringExtra("tag");

        // A missing or empty "tag" extra selects the full history; any non-empty value selects
        // negative records only, with the matching title.
        if (TextUtils.isEmpty(tag)) {
            type = ALL_HISTORY;
            mTvTitle.setText("我的信用历史");
        } else {
            type = NEGATIVE_HISTORY;
            mTvTitle.setText("我的负面信用");
        }
        getCreditHistory();
    }


    /**
     * Always requests page 1 and rebuilds the layout manager and adapter, so it serves both the
     * first load and pull-to-refresh. A reply that fails, is null or carries a code other than
     * "10000" leaves the current list as it was.
     */
    private void getCreditHistory() {
        apiHelper.myCreditHistory(userId, type, 1, getHttpUIDelegate(), "", new ApiCallback<CreditHistoryModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CreditHistoryModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    if (null != data) {
                        if (data.code.equals("10000")) {
                            setPageInfo(data.getData().getPage());
                            mRvHistory.setLayoutManager(new LinearLayoutManager(CreditHistoryActivity.this));
                            mAdapter = new HistoryAdapter(R.layout.layout_credit_item, data.getData().getR1_CreditList());
                            mAdapter.setOnLoadMoreListener(CreditHistoryActivity.this);
                            // Load-more is enabled only when the total exceeds one page: 25
                            // records at 10 per page turns it on, while 8 records does not.
                            mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                            // The adapter shows this view when the first page holds no rows.
                            mAdapter.setEmptyView(getEmptyView("暂无信用历史记录"));
                            mAdapter.setLoadMoreView(new CustomLoadMoreView());
                            mRvHistory.setAdapter(mAdapter);
                        }
                    }
                }
            }
        });
    }

    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    private View getEmptyView(String text) {

        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view,
                (ViewGroup) mRvHistory.getParent(), false);
        TextView mTvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
        mTvMsg.setText(text);

        return emptyView;
    }

    /**
     * Asks for the next page while mCurrentPage < mTotalPage, so page 2 of 3 requests page 3 and
     * appends its rows. Any unsuccessful, null, non-"10000" or empty reply marks the load as
     * failed. When no pages remain, loadMoreEnd runs after a one-second delay posted on the list
     * view.
     */
    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is switched off while a load-more request is being started. Both
        // branches below turn it back on right after the request is queued, not when its reply
        // arrives.
        mSwipeRefresh.setEnabled(false);
        if (mCurrentPage < mTotalPage) {
            apiHelper.myCreditHistory(userId, type, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<CreditHistoryModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, CreditHistoryModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {
                        if (null != data) {
                            if (data.code.equals("10000")) {
                                // The paging fields are updated before appending, so the next
                                // onLoadMoreRequested compares against the page just received.
                                setPageInfo(data.getData().getPage());
                                List<CreditHistoryModel.Data.R1_CreditList> mList = data.getData().getR1_CreditList();
                                if (null != mList && mList.size() > 0) {
                                    mAdapter.addData(mList);
                                    mAdapter.loadMoreComplete();
                                } else {
                                    mAdapter.loadMoreFail();
                                }
                            } else {
                                mAdapter.loadMoreFail();
                            }
                        } else {
                            mAdapter.loadMoreFail();
                        }
                    } else {
                        mAdapter.loadMoreFail();
                    }
                }
            });
            mSwipeRefresh.setEnabled(true);
        } else {
            mRvHistory.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefresh.setEnabled(true);
        }

    }

    /**
     * Reloads from page 1 and replaces the adapter; the spinner is cleared at once, not when the
     * reply arrives.
     */
    @Override
    public void onRefresh() {
        getCreditHistory();
        mSwipeRefresh.setRefreshing(false);
    }

    private class HistoryAdapter extends BaseQuickAdapter<CreditHistoryModel.Data.R1_CreditList, BaseViewHolder> {

        public HistoryAdapter(int layoutResId, List<CreditHistoryModel.Data.R1_CreditList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, CreditHistoryModel.Data.R1_CreditList r1_creditList) {
            // getTime holds epoch seconds and is multiplied by 1000 for Date. For example,
            // "1500000000" becomes 1500000000000 ms and is printed as yyyy-MM-dd HH:mm in the
            // device's time zone. A non-numeric value makes Long.parseLong throw
            // NumberFormatException.
            baseViewHolder.setText(R.id.tv_remark, r1_creditList.getRemark())
                    .setText(R.id.tv_time, sdf.format(new Date(Long.parseLong(r1_creditList.getTime()) * 1000)));
            // Type "1" is shown as a gain with a plus sign; every other type gets a minus sign in
            // front of the same getScorc value.
            if (r1_creditList.getType().equals("1")) {
                baseViewHolder.setText(R.id.tv_score, "+" + r1_creditList.getScorc());
            } else {
                baseViewHolder.setText(R.id.tv_score, "-" + r1_creditList.getScorc());
            }
        }
    }
}
