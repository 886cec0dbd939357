/*
 * Shows the user's wallet transaction history in a paged RecyclerView with pull-to-refresh and
 * load-more. initUI fetches page 1 once checkLogin passes, and getWalletDetail builds a fresh
 * adapter from it each time; onRefresh reuses that same call. Each successful response passes
 * through setPageInfo, whose stored paging state onLoadMoreRequested reads to either fetch the
 * next page and append it or end loading. setNewData rewrites raw timestamps in place before items
 * reach the adapter, whose convert renders the amount, item, time and a payment label.
 */
package com.obroro.qfqbike.controller.wallet;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.BaseRvViewHolder;
import com.obroro.qfqbike.common.quickadapter.CustomLoadMoreView;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.Page;
import com.obroro.qfqbike.model.WalletDetailModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 钱包明细
 */
@EActivity(R.layout.activity_wallet_detail)
public class WalletDetailActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    @ViewById(R.id.rv_detail)
    RecyclerView mRvDetail;
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefresh;
    private WalletAdapter mAdapter;
    /**
     * Page index of the last loaded page as reported by the server; compared with mTotalPage to
     * decide whether another page exists.
     */
    private int mCurrentPage;
    /**
     * Total item count across all pages; used only with mPageSize to decide whether load-more
     * starts enabled.
     */
    private int mToTalCount;
    private int mTotalPage;
    private int mPageSize;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(WalletDetailActivity.this, "#FFFFFF", true);
        mSwipeRefresh.setOnRefreshListener(this);
        // Without a login the list gets no adapter here, but onRefresh still calls getWalletDetail
        // without this check.
        if (checkLogin()) {
            getWalletDetail();
        }
    }

    /**
     * 获取钱包明细
     */
    private void getWalletDetail() {

        // Always requests page 1 and replaces the adapter, so both first load and refresh drop
        // earlier appended pages instead of merging with them.
        apiHelper.walletDetail(userId, 1, getHttpUIDelegate(), "加载中", new ApiCallback<WalletDetailModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, WalletDetailModel data) {
                super.onApiCallback(response, data);
                // Success needs both HTTP success and the body code "10000"; otherwise the current
                // list and page state are left unchanged.
                if (response.isSuccessful() && data.code.equals("10000")) {
                    setPageInfo(data.getData().getPage());
                    List<WalletDetailModel.Data.R1_DetailList> detailList = data.getData().getR1_DetailList();
                    mRvDetail.setLayoutManager(new LinearLayoutManager(WalletDetailActivity.this));
                    mAdapter = new WalletAdapter(R.layout.layout_detail_item, setNewData(detailList));
                    mAdapter.setOnLoadMoreListener(WalletDetailActivity.this);
                    // Load-more is offered only when more items exist than fit on one page, e.g.
                    // 25 total with page size 10 enables it, 10 total with size 10 does not.
                    mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
                    mAdapter.setLoadMoreView(new CustomLoadMoreView());
                    mRvDetail.setAdapter(mAdapter);
                }

            }
        });
    }

    /**
     * 设置item的显示内容
     */
    public class WalletAdapter extends BaseQuickAdapter<WalletDetailModel.Data.R1_DetailList, BaseRvViewHolder> {


        public WalletAdapter(int layoutResId, List data) {
            super(layoutResId, data);
        }

        @Override
        protected BaseRvViewHolder createBaseViewHolder(View view) {
            return new BaseRvViewHolder(view);
        }

        @Override
        protected void convert(BaseRvViewHolder baseRvViewHolder, WalletDetailModel.Data.R1_DetailList detail) {
            baseRvViewHolder.setText(R.id.tv_amount, "¥ " + detail.getAmount())
                    .setText(R.id.tv_pay_item, detail.getPayItem())
                    .setText(R.id.tv_paytime, detail.getPayTime());
            // Items whose text contains the spend marker always show the balance label; otherwise
            // the payment code picks the label, "0" and "3" sharing one, "1" and "2" one each, and
            // any other code sets nothing.
            if (detail.getPayItem().contains("消费")){
                baseRvViewHolder.setText(R.id.tv_payment, "钱包余额");
            }else {
                //支付方式
                if (detail.getPayment().equals("3") || detail.getPayment().equals("0")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "微信");
                }

                if (detail.getPayment().equals("1")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "支付宝");
                }
                if (detail.getPayment().equals("2")) {
                    baseRvViewHolder.setText(R.id.tv_payment, "系统");
                }
            }


        }

    }

    /**
     * 转换时间
     */
    private List<WalletDetailModel.Data.R1_DetailList> setNewData(List<WalletDetailModel.Data.R1_DetailList> detailList) {
        // Times arrive as epoch seconds in string form and are multiplied by 1000 for Date, e.g.
        // "90" becomes 90000 ms; each item is rewritten in place, so the same list is returned,
        // and a non-numeric string makes Long.valueOf throw.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        for (WalletDetailModel.Data.R1_DetailList detail : detailList) {
            detail.setPayTime(sdf.format(new Date(Long.valueOf(detail.getPayTime()) * 1000L)));
        }
        return detailList;
    }

    /**
     * 获取数据总条数  是否还有更多页
     */
    private void setPageInfo(Page page) {
        // Overwritten by every successful response, so the state always reflects the last page
        // loaded.
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMoreRequested() {
        // Refresh is disabled while a page loads so it cannot rebuild the adapter during an
        // append; it is re-enabled when the response arrives or in the end branch.
        mSwipeRefresh.setEnabled(false);
        // E.g. on page 2 of 3 this requests page 3; on page 3 of 3 it ends loading instead.
        if (mCurrentPage < mTotalPage) {
            apiHelper.walletDetail(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<WalletDetailModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, WalletDetailModel data) {
                    super.onApiCallback(response, data);
                    mSwipeRefresh.setEnabled(true);
                    if (response.isSuccessful()) {
                        if (data.code.equals("10000")) {
                            setPageInfo(data.getData().getPage());
                            List<WalletDetailModel.Data.R1_DetailList> detailList = data.getData().getR1_DetailList();
                            // An empty page, a non-success code and a failed HTTP response are
                            // each reported with loadMoreFail rather than loadMoreEnd.
                            if (detailList != null && detailList.size() > 0) {
                                mAdapter.addData(setNewData(detailList));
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
                }
            });
        } else {
            // loadMoreEnd is posted on the RecyclerView with a one-second delay, while refresh is
            // re-enabled at once.
            mRvDetail.postDelayed(new Runnable() {
                @Override public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);

            mSwipeRefresh.setEnabled(true);
        }
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        getWalletDetail();
        // The refresh spinner is cleared immediately rather than when the request returns; the
        // request shows its own loading message through the HTTP UI delegate.
        mSwipeRefresh.setRefreshing(false);
    }
}
