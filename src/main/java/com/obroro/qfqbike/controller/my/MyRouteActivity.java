/*
 * Shows the logged-in user's ride history as a paged list with pull-to-refresh and load-more, and
 * opens a detail screen when a row is tapped. getMyRoute fetches page 1 and builds a fresh
 * RouteAdapter, while onLoadMoreRequested appends the next page to it. Both pass the server's
 * route records through getRouteList, which turns timestamps and pricing into display strings, and
 * both update the shared paging fields through setPageInfo. A tap sends the row's route id to
 * getRouteDetail, which hands the returned detail to RouteDetailActivity.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter.RequestLoadMoreListener;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.common.quickadapter.BaseRvViewHolder;
import com.obroro.qfqbike.common.quickadapter.CustomLoadMoreView;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.HttpUIDelegate;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.MyRouteModel;
import com.obroro.qfqbike.model.MyRouteModel.Data.R1_RoutesList;
import com.obroro.qfqbike.model.Page;
import com.obroro.qfqbike.model.Route;
import com.obroro.qfqbike.model.RouteDetailModel;
import com.obroro.qfqbike.util.StatusUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_my_route)
public class MyRouteActivity extends BaseBackActivity implements
		RequestLoadMoreListener, OnRefreshListener {
	private static final String TAG = "MyRouteActivity";
	private String logPath ="    MyRouteActivity ";
	@ViewById(R.id.rv_route)
	RecyclerView mRvRoute;
	@ViewById(R.id.swipe_refresh)
	SwipeRefreshLayout mSwipeRefresh;
	/**
	 * Raw records from the latest first-page response; load-more keeps its own local list and
	 * leaves this field alone.
	 */
	private List<R1_RoutesList> mList=null;
	/**
	 * Paging state from the most recent successful response; onLoadMoreRequested reads it to
	 * decide whether another page exists.
	 */
	private int mCurrentPage;
	private int mTotalPage;
	private int mToTalCount;
	private int mPageSize;
	private RouteAdapter mAdapter;

	@AfterViews
	void initUI() {
		StatusUtil.setStatus(this, "#FFFFFF", true);
		mSwipeRefresh.setOnRefreshListener(this);

		if(userId==null){
			Log.i(TAG, "initUI: userId is null ");
		}

		if(aCache==null){
			Log.i(TAG, "initUI: aCache is null ");
		}
		// The list is only requested when the inherited login check passes; otherwise the screen
		// stays empty.
		if (checkLogin()) {
			getMyRoute();

		}
		
		// The listener is registered on the RecyclerView itself, not on an adapter instance.
		mRvRoute.addOnItemTouchListener(new OnItemClickListener() {
			
			@Override
			public void onSimpleItemClick(BaseQuickAdapter adapter, View view,
					int position) {
				// Items are the Route objects built by getRouteList, so the route id comes from
				// the server record.
				Route route=(Route) adapter.getItem(position);
				getRouteDetail(route.getRouteId());
			}
		});

	}

	private void getRouteDetail(String routeId) {
		// Without both a user and a route id no request is made.
		if(userId == null || routeId ==null){
			return;
		}
		apiHelper.getRouteDetail(userId, routeId, getHttpUIDelegate(),"加载中", new ApiCallback<RouteDetailModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, RouteDetailModel routeDetailModel) {
				super.onApiCallback(response, routeDetailModel);
				if(response.isSuccessful() && routeDetailModel!=null){
					// The code string "10000" marks success; any other code shows a toast, while
					// an unsuccessful response or a null body does nothing.
					if(routeDetailModel.code.equals("10000")) {
						RouteDetailModel.Data data= routeDetailModel.getData();
						if(data != null){
							Log.d(TAG, "点击单项后的结果为：" + data.getR1_Phone()
									+ " " + data.getR2_biekNo() + " "
									+ data.getR3_RideTime() + " "
									+ data.getR4_Expense() + " "
									+ data.getR5_Distance() + " "
									+ data.getR6_Save() + " ");
							Intent intent=new Intent(MyRouteActivity.this, RouteDetailActivity.class);
							intent.putExtra("detail",data);
							startActivity(intent);
						}
					}else{
							toast("获取行程详情失败");
					}
				}
			}
		});

	}

	private void getMyRoute() {
		HttpUIDelegate httpUIDelegate=getHttpUIDelegate();
		if(userId==null || httpUIDelegate==null){
			return;
		}
		// Always asks for page 1 and builds a new adapter, so pages added by earlier load-more
		// calls are dropped.
		apiHelper.getMyRoute(userId, 1, getHttpUIDelegate(),"加载中", new ApiCallback<MyRouteModel>() {
			@Override
			protected void onApiCallback(HttpResponse response, MyRouteModel myRouteModel) {
				super.onApiCallback(response, myRouteModel);
				if(response.isSuccessful() && myRouteModel!=null){
					if(myRouteModel.code.equals("10000")){
						setPageInfo(myRouteModel.getData().getPage());
						mList=myRouteModel.getData().getR1_RoutesList();
						ArrayList<Route> routList = getRouteList(mList);
						mRvRoute.setLayoutManager(new LinearLayoutManager(MyRouteActivity.this));
						mAdapter = new RouteAdapter(R.layout.layout_route_item, routList);
						mAdapter.setOnLoadMoreListener(MyRouteActivity.this);
						// Load-more is only enabled when the total exceeds one page, e.g. 25
						// routes with page size 10 enables it and 8 routes does not.
						mAdapter.setEnableLoadMore(mToTalCount > mPageSize);
						mAdapter.setLoadMoreView(new CustomLoadMoreView());
						mAdapter.setEmptyView(getEmptyView("暂无行程记录"));
						mRvRoute.setAdapter(mAdapter);
					}
				}
			}
		});
	}
	/**
	 * The layout is inflated against the list's parent for layout params but not attached; the
	 * adapter shows it when it has no items.
	 */
	private View getEmptyView(String text) {

		View emptyView = getLayoutInflater().inflate(R.layout.layout_credit_empty_view,
				(ViewGroup) mRvRoute.getParent(), false);
		TextView mTvMsg = (TextView) emptyView.findViewById(R.id.tv_msg);
		ImageView mIvEmpty = (ImageView) emptyView.findViewById(R.id.iv_empty);
		mIvEmpty.setImageResource(R.drawable.no_riding);
		mTvMsg.setText(text);
		return emptyView;
	}

	public class RouteAdapter extends BaseQuickAdapter<Route, BaseRvViewHolder> {

		public RouteAdapter(int layoutResId, List data) {
			super(layoutResId, data);
		}

		@Override
		protected BaseRvViewHolder createBaseViewHolder(View view) {
			return new BaseRvViewHolder(view);
		}

		@Override
		protected void convert(BaseRvViewHolder baseViewHolder, Route route) {
			baseViewHolder.setText(R.id.tv_bikeno, route.getBikeNo())
					.setText(R.id.tv_starttime, route.getStartTime())
					.setText(R.id.tv_ride_time, route.getRideTime())
					.setText(R.id.tv_cost, route.getCost());
		}
	}

	/**
	 * Turns each server record into display strings: start time as "yyyy-MM-dd HH:mm", ride length
	 * in whole minutes rounded up, and cost as the unit price times billing units rounded up. A
	 * null list gives an empty result.
	 */
	private ArrayList<Route> getRouteList(List<R1_RoutesList> mList) {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
		ArrayList<Route> routeList = new ArrayList<>();
		if (mList == null) {
			return routeList;
		}
		for (int i = 0; i < mList.size(); i++) {
			Route route;
			Long start = mList.get(i).getStartTime();
			Long end = mList.get(i).getEndTime();
			// Server times are in seconds, so they are multiplied by 1000 for Date.
			String startTime = df.format(new Date(start * 1000));
			int baseTime = Integer.parseInt(mList.get(i).getR2_BaseTime());
			long rideSeconds = end - start;
			// Billing units are rounded up, e.g. a 130 s ride with a 60 s base time gives 130 / 60
			// = 2 with remainder 10, so 3 units.
			int baseTimeCount = (int) rideSeconds / baseTime;
			if (((int) rideSeconds % baseTime) != 0) {
				baseTimeCount += 1;
			}
			double cost = (double) mList.get(i).getR3_Perpice() * baseTimeCount;
			// Minutes are also rounded up, so the same 130 s ride shows "3分钟".
			int minut = ((int) rideSeconds / 60);
			if (((int) rideSeconds % 60) != 0) {
				minut += 1;
			}
			String strMinut = minut + "分钟";
			String strCost = cost + "元";
			route = new Route(mList.get(i).getRouteId(), mList.get(i).getBikeNo(),
					startTime, strMinut, strCost);
			routeList.add(route);
			Log.i("Debug","Route:"+routeList.get(i).toString());
		}
		return routeList;
	}

	/**
	 * Overwritten on every successful load, so after a load-more mCurrentPage becomes the page
	 * just fetched.
	 */
	private void setPageInfo(Page page) {
		mCurrentPage = page.getPageIndex();
		mTotalPage = page.getTotalPage();
		mToTalCount = page.getTotalCount();
		mPageSize = page.getPageSize();
	}

	@Override
	public void onLoadMoreRequested() {
		// Pull-to-refresh is switched off while a page is being appended.
		mSwipeRefresh.setEnabled(false);
		// For example, with current page 2 of 3 the request asks for page 3; at 3 of 3 the else
		// branch ends loading.
		if (mCurrentPage < mTotalPage) {
			if (userId != null) {
				apiHelper.getMyRoute(userId, mCurrentPage + 1, getHttpUIDelegate(), "", new ApiCallback<MyRouteModel>() {
					@Override
					protected void onApiCallback(HttpResponse response, MyRouteModel myRouteModel) {
						super.onApiCallback(response, myRouteModel);
						if(myRouteModel!=null){
							if(response.isSuccessful()){
								if(myRouteModel.code.equals("10000")){
									setPageInfo(myRouteModel.getData().getPage());
									List<R1_RoutesList> mList=myRouteModel.getData().getR1_RoutesList();
									ArrayList<Route> routList= getRouteList(mList);
									// An empty page is reported to the adapter as a failed load,
									// not as the end of the list.
									if (mList != null && mList.size() > 0) {
										mAdapter.addData(routList);
										mAdapter.loadMoreComplete();
									} else {
										mAdapter.loadMoreFail();
									}
								}else{
									mAdapter.loadMoreFail();
								}

							}else{
								mAdapter.loadMoreFail();
							}
						}else{
							mAdapter.loadMoreFail();
						}
					}
				});
				// Runs once the request has been issued, before its callback fires.
				mSwipeRefresh.setEnabled(true);
			}
		} else {
			// 没有更多数据了
			mRvRoute.postDelayed(new Runnable() {
				@Override
				public void run() {
					mAdapter.loadMoreEnd();
				}
			}, 1000);
			mSwipeRefresh.setEnabled(true);
		}
	}

	@Override
	public void onRefresh() {
		// Reloads page 1 and rebuilds the adapter; the spinner is stopped right after the request
		// is issued, not when the response arrives.
		getMyRoute();
		// 结束下拉刷新
		mSwipeRefresh.setRefreshing(false);
	}

}
