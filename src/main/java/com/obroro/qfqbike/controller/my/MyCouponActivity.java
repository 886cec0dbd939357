/*
 * Lists the user's coupons in a paged RecyclerView with pull-to-refresh and load-more, and lets
 * the user redeem an invitation code for a coupon. initUI wires the input, the button and the
 * refresh listener, then calls getmyCoupon. getmyCoupon loads page 1 and replaces the adapter.
 * setPageInfo records the paging fields that onLoadMoreRequested reads to fetch the next page and
 * append it. A successful exchange clears the input and reloads page 1, so the redeemed coupon
 * appears.
 */
package com.obroro.qfqbike.controller.my;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.CustomLoadMoreView;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.MyCouponModel;
import com.obroro.qfqbike.model.Page;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_coupon)
public class MyCouponActivity extends BaseBackActivity implements BaseQuickAdapter.RequestLoadMoreListener, SwipeRefreshLayout.OnRefreshListener{
    @ViewById(R.id.et_invitation)
    EditText mEtInvite;
    @ViewById(R.id.btn_exchange)
    Button mBtnExChange;
    @ViewById(R.id.rv_coupon)
    RecyclerView mRvCoupon;
    @ViewById(R.id.swipe_refresh)
    SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Created in initUI before any request is sent; CouponAdapter.convert uses it to format each
     * end time.
     */
    private SimpleDateFormat sdf;
    private String logPath = "    MyCouponActivity    ";
    private CouponAdapter mAdapter;
    private int mCurrentPage;
    private int mTotalPage;
    private int mToTalCount,mPageSize;


    @AfterViews
    void initUI() {
        StatusUtil.setStatus(this, "#FFFFFF", true);
        // Formats the timestamp as year-month-day hour:minute. The pattern has no zone or locale,
        // so the device defaults apply.
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        mSwipeRefreshLayout.setOnRefreshListener(this);
        mEtInvite.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String invitation = s.toString();
                // Only swaps the button background to show whether text is present; the click
                // handler still runs and repeats the emptiness check.
                if (!TextUtils.isEmpty(invitation)){
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right);
                }else {
                    mBtnExChange.setBackgroundResource(R.drawable.shape_coupon_right_normal);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mBtnExChange.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String invite = mEtInvite.getText().toString();
                if (TextUtils.isEmpty(invite)){
                    toast("邀请码不能为空");
                }else {
                    // A null userId is only logged; the exchange request is still sent with it.
                    if (userId == null)
                        Log.e("mtag", logPath + "兑换优惠券 userid = null ");
                    apiHelper.exchangeCoupon(userId, invite, getHttpUIDelegate(),getString(R.string.exchanging), new ApiCallback<BaseDTOModel>() {
                        @Override
                        protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                            super.onApiCallback(response, data);
                            // No message is shown when the body is null or the HTTP call fails.
                            // Only a parsed body whose code is "10000" counts as success, and any
                            // other code shows its codeMsg.
                            if (data != null && response.isSuccessful()){
                                if (data.code.equals("10000")){
                                    toast("兑换成功");
                                    mEtInvite.setText("");
                                    getmyCoupon();
                                }else {
                                    toast(data.codeMsg);
                                }
                            }
                        }
                    });
                }

            }
        });
        getmyCoupon();
    }

    private void getmyCoupon() {
        // Always asks for page 1 with an empty loading text, so a pull-to-refresh restarts paging
        // from the first page.
        apiHelper.myCoupon(userId, 1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, MyCouponModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful()) {
                    // A successful call with no body still has to stop the refresh spinner before
                    // returning early.
                    if (data==null){
                        mSwipeRefreshLayout.setRefreshing(false);
                        return;
                    }
                    if (data.code.equals("10000")) {
                        setPageInfo(data.getData().getPage());
                        // The layout manager and a new adapter are created on every successful
                        // load, so pages appended earlier are dropped.
                        mRvCoupon.setLayoutManager(new LinearLayoutManager(MyCouponActivity.this));
                        List<MyCouponModel.Data.R1_CouponList> list =data.getData().getR1_CouponList();
                        mAdapter= new CouponAdapter(R.layout.layout_coupon_item,list);
                        mAdapter.setOnLoadMoreListener(MyCouponActivity.this);
                        // Load-more is offered only when more records exist than fit on one page.
                        // For example, 25 coupons with a page size of 10 enables it, and 8 coupons
                        // with a page size of 10 disables it.
                        mAdapter.setEnableLoadMore(mToTalCount>mPageSize);
                        mAdapter.setEmptyView(getEmptyView("暂无优惠券记录"));
                        mAdapter.setLoadMoreView(new CustomLoadMoreView());
                        mRvCoupon.setAdapter(mAdapter);
                    }
                } else if (data != null) {
                    toast(data.codeMsg);
                }
                // Stops the spinner on every path that did not return early, including non-"10000"
                // codes and HTTP failures.
                mSwipeRefreshLayout.setRefreshing(false);
            }

        });

    }

    /**
     * Keeps the server's paging state in fields that onLoadMoreRequested uses to choose the next
     * page. It also stores the total count as a string under "coupon_size" in aCache.
     */
    private void setPageInfo(Page page) {
        mCurrentPage = page.getPageIndex();
        mTotalPage = page.getTotalPage();
        mToTalCount = page.getTotalCount();
        mPageSize = page.getPageSize();
        aCache.put("coupon_size",""+mToTalCount);
    }
    private View getEmptyView(String msg) {
        // Inflates with the RecyclerView's parent but without attaching, so the view gets the
        // parent's layout params. The adapter shows it when the list is empty.
        View mEmptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view, (ViewGroup) mRvCoupon.getParent(), false);
        TextView mTvMsg = (TextView) mEmptyView.findViewById(R.id.tv_msg);
        ImageView ivEmtpy = (ImageView) mEmptyView.findViewById(R.id.iv_empty);
        ivEmtpy.setImageResource(R.drawable.no_coupon);
        mTvMsg.setText(msg);
        return mEmptyView;
    }

    @Override
    public void onLoadMoreRequested() {
        // Pull-to-refresh is turned off here and turned back on at the end of both branches.
        mSwipeRefreshLayout.setEnabled(false);
        // Fetches the next page only while pages remain. For example, at page 2 of 3 it requests
        // page 3; at page 3 of 3 it takes the else branch.
        if (mCurrentPage < mTotalPage) {
            if (userId == null) {
            }
            apiHelper.myCoupon(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyCouponModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, MyCouponModel data) {
                    super.onApiCallback(response, data);
                    if (response.isSuccessful()) {
                        if (data != null) {
                            if (data.code.equals("10000")) {
                                // Updates mCurrentPage from the response, so the next request asks
                                // for the page after this one.
                                setPageInfo(data.getData().getPage());
                                List<MyCouponModel.Data.R1_CouponList> mList = data.getData().getR1_CouponList();
                                // An empty or null page is reported as a load-more failure rather
                                // than as the end of the list.
                                if (mList != null && mList.size() > 0) {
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
            mSwipeRefreshLayout.setEnabled(true);
        } else {
            // The end marker is set after a 1000 ms delay instead of at once.
            mRvCoupon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAdapter.loadMoreEnd();
                }
            }, 1000);
            mSwipeRefreshLayout.setEnabled(true);

        }
    }

    @Override
    public void onRefresh() {
        getmyCoupon();
    }


    private class CouponAdapter extends BaseQuickAdapter<MyCouponModel.Data.R1_CouponList, BaseViewHolder>{

        public CouponAdapter(int layoutResId, List<MyCouponModel.Data.R1_CouponList> data) {
            super(layoutResId, data);
        }

        @Override
        protected void convert(BaseViewHolder baseViewHolder, MyCouponModel.Data.R1_CouponList r1_couponList) {
            // Show the free time without its decimal part
            String freeTime = r1_couponList.getFreeTime();
            // Parsing as a double and cutting at the decimal point drops the fraction. For
            // example, "30" becomes 30.0, then "30.0", then "30", and "2.5" becomes "2".
            double freeTimeValue = Double.parseDouble(freeTime);
            String freeTimeText = String.valueOf(freeTimeValue);
            String wholeFreeTime = freeTimeText.substring(0,freeTimeText.indexOf("."));
            // The end time is taken as seconds since the epoch, so it is multiplied by 1000 to get
            // milliseconds for Date.
            baseViewHolder.setText(R.id.tv_freetime, wholeFreeTime).setText(R.id.tv_endtime, "有效期至："+sdf.format(new Date(Long.parseLong(r1_couponList.getEndTime()) * 1000)));
        }
    }
}
