/*
 * Lists a user's earnings or withdrawal records for one month, with pull-to-refresh and paged
 * loading. Two fields are shared state: queryTime, set by the month picker, and TYPE, set through
 * ChooseTypeDialog. Each change refetches page 1 through getEarningsDetail, which rebuilds the
 * adapter and stores paging data. onLoadMoreRequested then asks for the next page using those
 * stored numbers and appends the result. The header text shows the total that matches the current
 * TYPE.
 */
package com.obroro.qfqbike.controller.adopt;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.CustomLoadMoreView;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.EarningsDetailModel;
import com.obroro.qfqbike.model.Page;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.TimeUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * 收益、提现明细界面
 *
 */
@EActivity(R.layout.activity_earnings_detail)
public class EarningsDetailActivity extends BaseBackActivity implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Sent as the type argument of earningsDetail; because TYPE starts as EARNINGS, the first load
     * shows earnings.
     */
    private static final String EARNINGS = "0";
    private static final String WITHDRAW = "1";
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    @ViewById(R.id.rv_detail)
    RecyclerView mRvDetail;
    @ViewById(R.id.tv_query_time)
    TextView mTvQueryTime;
    @ViewById(R.id.tv_earnings)
    TextView mTvEarnings;
    private DetailAdapter mAdapter;
    /**
     * Both fetch paths read this, so appended pages always match the list type that built the
     * adapter.
     */
    private String TYPE= EARNINGS;
    /**
     * Filled by setPageInfo from the last successful response and zero until then;
     * onLoadMoreRequested compares these to decide whether another page exists.
     */
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount;
    private int mPageSize;
    private TimePickerView pvTime;
    private SimpleDateFormat monthTitleFormat;
    private SimpleDateFormat queryMonthFormat;
    /**
     * Six digits, a four-digit year followed by a two-digit month, taken from queryMonthFormat.
     */
    private String queryTime;

    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        mSwipeRefreshLayout.setOnRefreshListener(this);
        // The label and the query string come from the same Date through two formats, so the title
        // always names the month that was requested.
        monthTitleFormat = new SimpleDateFormat("yyyy年MM月");
        mTvQueryTime.setText(monthTitleFormat.format(new Date(System.currentTimeMillis())));
        queryMonthFormat = new SimpleDateFormat("yyyyMM");//查询时间格式
        queryTime = queryMonthFormat.format(new Date(System.currentTimeMillis()));
        getEarningsDetail(queryTime);
        initTimePicker();
    }

    private void getEarningsDetail(String queryTime) {
        // Always asks for page 1, which resets the list for a new month, type or refresh.
        apiHelper.earningsDetail(userId, queryTime, TYPE, 1, getHttpUIDelegate(), "", new ApiCallback<EarningsDetailModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, EarningsDetailModel data) {
                super.onApiCallback(response, data);
                // On any failure the old list and header stay as they are; only the refresh
                // spinner is stopped, at the end.
                if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                    setPageInfo(data.getData().getPage());
                    List<EarningsDetailModel.Data.R1_DetailList> mList = data.getData().getR1_DetailList();
                    if (TYPE.equals(EARNINGS)) {
                        // An empty total shows "¥0.00"; otherwise the server string is appended
                        // unchanged, for example "36.5" gives "收益:¥36.5".
                        if (TextUtils.isEmpty(data.getData().getTotalEarnings())){
                            mTvEarnings.setText("收益:¥0.00");
                        }else {
                            mTvEarnings.setText("收益:¥" + data.getData().getTotalEarnings());
                        }
                    }
                    if (TYPE.equals(WITHDRAW)) {
                        if (TextUtils.isEmpty(data.getData().getWithdraw())){
                            mTvEarnings.setText("提现:¥0.00");
                        }else {
                            mTvEarnings.setText("提现:¥" + data.getData().getWithdraw());
                        }
                    }
                    // A new layout manager and adapter are created on every first-page load
                    // instead of reusing the old ones, which also resets load-more state; the
                    // load-more listener is attached again each time.
                    mRvDetail.setLayoutManager(new LinearLayoutManager(EarningsDetailActivity.this));
                    mAdapter = new DetailAdapter(R.layout.layout_income_detail, mList);
                    mAdapter.setOnLoadMoreListener(EarningsDetailActivity.this);
                    // Load-more is enabled only when there are more records than fit on one page:
                    // 25 records at page size 10 enables it, 8 at size 10 does not.
                    mAdapter.setEnableLoadMore(mToTalCount>mPageSize);
                    mAdapter.setEmptyView(getEmptyView("暂无明细"));
                    mAdapter.setLoadMoreView(new CustomLoadMoreView());
                    mRvDetail.setAdapter(mAdapter);
                }
                // Runs whether or not the request succeeded, so the spinner is always stopped once
                // a response is handled.
                mSwipeRefreshLayout.setRefreshing(false);
            }
        });
    }

    private void setPageInfo(Page page) {
        // The page object must be non-null here; the next-page request is built from mCurrentPage.
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize= page.getPageSize();
    }

    private View getEmptyView(String msg) {
        // The parent is passed only so layout params resolve, and attachToRoot is false because
        // the adapter adds the view itself.
        View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvDetail.getParent(), false);
        TextView mTvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
        ImageView mIvEmpty= (ImageView) emptyView.findViewById(R.id.iv_empty);
        mIvEmpty.setImageResource(R.drawable.no_detail);
        mTvMsg.setText(msg);
        return emptyView;
    }

    private void chooseType() {
        ChooseTypeDialog dialog = new ChooseTypeDialog(EarningsDetailActivity.this, new ChooseTypeDialog.OnClickDialogListener() {
            @Override
            public void back(View v) {
                // tv_add_bankcard selects EARNINGS and tv_add_alipay selects WITHDRAW; queryTime
                // is left unchanged, so switching type keeps the chosen month.
                switch (v.getId()) {
                    case R.id.tv_add_bankcard:
                        TYPE = EARNINGS;
                        getEarningsDetail(queryTime);
                        break;
                    case R.id.tv_add_alipay:
                        TYPE = WITHDRAW;
                        getEarningsDetail(queryTime);
                        break;
                }
            }
        });
        // The window settings are applied before show(): the dialog sits at the bottom, spans the
        // full width with no decor padding, and can be cancelled by tapping outside it.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.popWindow_animation);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }

    @Override
    public void onRefresh() {
        getEarningsDetail(queryTime);
    }

    @Override
    public void onLoadMoreRequested() {
        // Swipe refresh is turned off while a page is loading, so a refresh cannot replace the
        // adapter in the middle of an append; every branch below turns it back on.
        mSwipeRefreshLayout.setEnabled(false);
        // For example, with mCurrentPage 2 and mTotalPage 3 page 3 is requested; with 3 of 3 the
        // adapter is told there is nothing more.
        if (mCurrentPage < mTotalPage) {
            apiHelper.earningsDetail(userId, queryTime, TYPE, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<EarningsDetailModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, EarningsDetailModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful() && data != null && data.code.equals("10000")) {
                        setPageInfo(data.getData().getPage());
                        // setPageInfo runs first, so mCurrentPage moves forward and the next
                        // request targets the following page.
                        mAdapter.addData(data.getData().getR1_DetailList());
                        mAdapter.loadMoreComplete();
                    } else {
                        // Paging data is left as it was on failure, so a retry asks for the same
                        // page again.
                        mAdapter.loadMoreFail();
                    }
                    mSwipeRefreshLayout.setEnabled(true);
                }
            });
        } else {
            mAdapter.loadMoreEnd();
            mSwipeRefreshLayout.setEnabled(true);
        }
    }

    @Click({R.id.tv_filtrate, R.id.iv_pick_date})
    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.tv_filtrate:
                chooseType();
                break;
            case R.id.iv_pick_date:
                pvTime.show();
                break;
        }
    }

    private void initTimePicker() {
        Calendar selectedDate = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        // Calendar months are zero-based, so 0 means January.
        startDate.set(2017, 0, 1);
        Calendar endDate = Calendar.getInstance();
        // Only year and month matter because the picker type is YEAR_MONTH; the range ends in the
        // current year at the month returned by TimeUtils.month().
        endDate.set(endDate.get(Calendar.YEAR), TimeUtils.month(), 1);
        //时间选择器
        pvTime = new TimePickerView.Builder(this, new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {
                // A selection updates the label and queryTime from the same Date, then reloads
                // page 1 with the current TYPE.
                mTvQueryTime.setText(monthTitleFormat.format(date));
                queryTime=queryMonthFormat.format(date);
                getEarningsDetail(queryTime);
            }
        }).setType(TimePickerView.Type.YEAR_MONTH)
                .setLabel("年", "月", "", "", "", "")
                .setDividerColor(Color.DKGRAY)//设置分割线的颜色
                .setContentSize(20)
                .setDate(selectedDate)//如果不设置的话，默认是系统时间
                .setRangDate(startDate, endDate)//起始终止年月日设定
                .setSubmitColor(Color.parseColor("#ff584b"))
                .setCancelColor(Color.parseColor("#ff584b"))
                .setTitleText("选择查询月份")
                .setTitleColor(Color.parseColor("#ff584b"))
                .setDividerColor(Color.parseColor("#ff584b"))
                .build();
    }

        /**
         * A row with an empty bike number is drawn as a withdrawal: bank name with tail number, an
         * orange amount and a minus sign. Any other row is drawn as earnings with a plus sign, so
         * a money value of "12.00" shows as "-12.00" or "+12.00".
         */
        private class DetailAdapter extends BaseQuickAdapter<EarningsDetailModel.Data.R1_DetailList, BaseViewHolder> {

            public DetailAdapter(int layoutResId, List<EarningsDetailModel.Data.R1_DetailList> data) {
                super(layoutResId, data);
            }

            @Override
            protected void convert(BaseViewHolder baseViewHolder, EarningsDetailModel.Data.R1_DetailList r1_detailList) {
                String bikeNo = r1_detailList.getBikeNo();
                if (TextUtils.isEmpty(bikeNo)) {
                    baseViewHolder.setText(R.id.tv_bikeno, r1_detailList.getBankName()+"("+r1_detailList.getTailNum()+")")
                            .setText(R.id.tv_time, r1_detailList.getTime())
                            .setTextColor(R.id.tv_money, Color.parseColor("#ff974b"))
                            .setText(R.id.tv_money, "-" + r1_detailList.getMoney());
                } else {
                    baseViewHolder.setText(R.id.tv_bikeno, "骆驼编号:" + r1_detailList.getBikeNo())
                            .setText(R.id.tv_time, r1_detailList.getTime())
                            .setText(R.id.tv_money, "+" + r1_detailList.getMoney());
                }
            }
        }

}
