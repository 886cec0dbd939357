/*
 * Shows one finished ride by reading a RouteDetailModel.Data from the launching Intent under
 * "detail", filling the text rows and avatar, and drawing the ride on an AMap map hosted in a
 * MapView. With a usable distance and two or more recorded points, the points go to LBSTraceClient
 * for trace correction, and the corrected path is drawn with start and end markers. With exactly
 * one point, a plain marker is placed there. With no distance or no points, the device's current
 * location is fetched and marked instead. The MapView gets onCreate, onResume, onPause,
 * onSaveInstanceState and onDestroy from the matching activity callbacks.
 */
package com.obroro.qfqbike.controller.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.trace.LBSTraceClient;
import com.amap.api.trace.TraceListener;
import com.amap.api.trace.TraceLocation;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.main.ShareActivity;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.controller.map.OnLocationGetListener;
import com.obroro.qfqbike.model.PositionEntity;
import com.obroro.qfqbike.model.RouteDetailModel;
import com.obroro.qfqbike.model.UserInfoModel;
import com.obroro.qfqbike.util.ImageLoaderManager;
import com.obroro.qfqbike.util.StatusUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 行程详细信息
 * 
 */

public class RouteDetailActivity extends BaseBackActivity {

	private String logPath = "    RoutDetailActivity  ";
	private static final String TAG = "RouteDetailActivity";

	private TextView mTvPhone, mTvBikeNo, mTvTime,
			mTvCost, mTvSave,mTvShare,mTvDistance;

	private CircleImageView mIvPhoto;
	/**
	 * Ride distance text from the detail data; initUI fills it and also uses it to decide whether
	 * a route can be drawn at all.
	 */
	private String distance = null;
	private UMWeb web;
	/**
	 * Turns share outcomes into toasts for success, failure and cancellation; onStart does
	 * nothing.
	 */
	private UMShareListener umShareListener = new UMShareListener() {
		/**
		 * @descrption 分享开始的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onStart(SHARE_MEDIA platform) {

		}

		/**
		 * @descrption 分享成功的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onResult(SHARE_MEDIA platform) {
			toast("分享成功啦");
		}

		/**
		 * @descrption 分享失败的回调
		 * @param platform 平台类型
		 * @param t 错误原因
		 */
		@Override
		public void onError(SHARE_MEDIA platform, Throwable t) {
			toast("分享失败了");
		}

		/**
		 * @descrption 分享取消的回调
		 * @param platform 平台类型
		 */
		@Override
		public void onCancel(SHARE_MEDIA platform) {
			toast("分享取消了");
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_routedetail);
		// The MapView must be found and given onCreate with the saved state before initUI runs,
		// because initUI calls mapView.getMap().
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		initUI();

	}

	void initUI() {
		StatusUtil.setStatus(RouteDetailActivity.this, "#FFFFFF", true);

		// The "detail" extra is a precondition here: every getter below is called on it without a
		// null check.
		RouteDetailModel.Data data = (RouteDetailModel.Data) getIntent().getSerializableExtra("detail");

		String phone = data.getR1_Phone();
		String bikeNo = data.getR2_biekNo();
		String time = data.getR3_RideTime();
		String cost = data.getR4_Expense();
		String save = data.getR6_Save();
		distance = data.getR5_Distance();

		mIvPhoto = (CircleImageView) findViewById(R.id.iv_photo);// 头像
		// The avatar comes from the cached "user_info" object, not from the ride data, and is
		// skipped when there is no cache entry or the URL is empty.
		UserInfoModel.Data userData = (UserInfoModel.Data) aCache.getAsObject("user_info");
		if (userData != null) {
			String url = userData.getR1_User().getImageUrl();
			if (!TextUtils.isEmpty(url)) {
				// Escaped slashes become plain ones, for example "a\/b.png" becomes "a/b.png".
				String newUrl = url.replace("\\/", "/");
				ImageLoaderManager.setLoadPhoto(newUrl, mIvPhoto);
			}
		}
		mTvPhone = (TextView) findViewById(R.id.tv_phone);// 手机号
		mTvBikeNo = (TextView) findViewById(R.id.tv_bikeno);
		mTvTime = (TextView) findViewById(R.id.tv_ride_time);// 时间
		mTvCost = (TextView) findViewById(R.id.tv_ride_cost);
		mTvSave = (TextView) findViewById(R.id.tv_ride_save);
		mTvDistance = (TextView) findViewById(R.id.tv_distance);
		mTvShare = (TextView) findViewById(R.id.tv_share);
		mTvShare.setOnClickListener(RouteDetailActivity.this);
		
		// Through setText, a null or empty value leaves the layout's default text in place.
		setText(mTvPhone, phone);
		setText(mTvBikeNo, bikeNo);
		setText(mTvTime, time);
		setText(mTvCost, cost);
		setText(mTvSave, save);
		setText(mTvDistance, distance);

		// Tilt, rotation and the zoom buttons are turned off, so the route is shown flat and
		// north-up.
		if (mAMap == null) {
			mAMap = mapView.getMap();

			mAMap.getUiSettings().setTiltGesturesEnabled(false);
			mAMap.getUiSettings().setZoomControlsEnabled(false);
			mAMap.getUiSettings().setRotateGesturesEnabled(false);
		}

		// This is the fallback path: distance null, "", or "0", or a null or empty location list.
		// For example, distance "1.2" with five points skips it and draws a route.
		if (distance == null || "".equals(distance) || "0".equals(distance)|| data.getR7_Locations()==null || data.getR7_Locations().size() == 0){
			toast(getText(R.string.no_distance).toString());
			getCurrentPosition();
		}else {

			// A single point can't form a line, so it only gets a marker and centred camera.
			if (data.getR7_Locations().size() == 1) {
				if (data.getR7_Locations().size() == 1) {
					
					addNormalMarker(data.getR7_Locations().get(0).getLatitude(), data.getR7_Locations().get(0).getLongitude());
				}
			}else {
				
				if (data.getR7_Locations().size() != 0) {
					RouteDetailModel.Data.R7_Locations start = data.getR7_Locations().get(0);
						// Recorded coordinates are treated as GPS and converted to AMap's system
						// before the camera centres on the first point at zoom 15.
						LatLng startPoint = new LatLng(start.getLatitude() ,
								start.getLongitude());
						mAMap
								.animateCamera(CameraUpdateFactory.newLatLngZoom(convert(
										startPoint, CoordinateConverter.CoordType.GPS), 15));
					
					// The line is drawn later, when the trace query calls back, not before this
					// method returns.
					addRouteLine(data.getR7_Locations());
				} else {
					toast(getText(R.string.get_rout_failed).toString());
					getCurrentPosition();
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_share:
				
				// SINGLE_TOP reuses a ShareActivity already at the top of the task instead of
				// stacking another.
				startActivity(new Intent(RouteDetailActivity.this, ShareActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
				
				break;
	
			default:
				break;
		}
	}

	private void setText(TextView view, String body) {
		if (view != null && !TextUtils.isEmpty(body)) {
			view.setText(body);
		}
	}

	private AMap mAMap;

	private MapView mapView;
	

	private void addRouteLine(List<RouteDetailModel.Data.R7_Locations> r7_locations) {

		final LBSTraceClient client = new LBSTraceClient(getApplicationContext());

		final List<TraceLocation> traceLocation = new ArrayList<>();

		for (int i = 0; i < r7_locations.size(); i++) {
			traceLocation.add(getTraceLocation(r7_locations.get(i)));
		}

		client.queryProcessedTrace(0, traceLocation, LBSTraceClient.TYPE_AMAP,
				new TraceListener() {

					@Override
					public void onRequestFailed(int lineId, String message) {

						// 纠偏失败时只用起点和终点重新请求
						if (lineId == 0 && traceLocation.size() > 2) {
							List<TraceLocation> startAndEnd = new ArrayList<>(2);
							startAndEnd.add(traceLocation.get(0));
							startAndEnd.add(traceLocation.get(traceLocation.size() - 1));
							// Passing this reuses the same listener, so a successful retry is
							// drawn by the same onFinished.
							client.queryProcessedTrace(1, startAndEnd, LBSTraceClient.TYPE_AMAP,this);
						}
					}

					@Override
					public void onTraceProcessing(int lineId, int index,
							List<LatLng> points) {
					}

					@Override
					public void onFinished(int lineId, List<LatLng> points,
							int distance, int waitingTime) {

						// The markers use the corrected points, so they sit on the ends of the
						// drawn line rather than on the raw samples.
						addStartMarker(points.get(0));
						addEndMarker(points.get(points.size() - 1));
						
						drowPoluLine(points);
					}
				});

	}

	/**
	 * Only latitude and longitude are copied; the other TraceLocation fields keep their defaults.
	 */
	private TraceLocation getTraceLocation(RouteDetailModel.Data.R7_Locations locations) {

		TraceLocation loc = new TraceLocation();
		loc.setLatitude(locations.getLatitude());
		loc.setLongitude(locations.getLongitude());

		return loc;
	}

	private void drowPoluLine(List<LatLng> list) {

		// Draws the corrected path as a single 13-pixel line in the app's blue.
		mAMap.addPolyline(new PolylineOptions().addAll(list).width(13)
				.color(Color.parseColor("#537edc")));
	}

	/**
	 * Converts a point from the given coordinate system to AMap's; a new converter is built on
	 * every call.
	 */
	private LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType coord) {

		CoordinateConverter converter = new CoordinateConverter(this);

		converter.from(coord);

		converter.coord(sourceLatLng);

		return converter.convert();

	}

	private Marker startMarker;

	/**
	 * Marker info windows are disabled, so the title is never shown as a popup.
	 */
	protected void addStartMarker(LatLng startPoint) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.start_position);
		startMarker = mAMap.addMarker(new MarkerOptions().position(startPoint)
				.icon(bitmapDescriptor).infoWindowEnable(false).title("起点"));
	}

	protected void addEndMarker(LatLng endPoint) {
		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.end_position);
		startMarker = mAMap.addMarker(new MarkerOptions().position(endPoint)
				.icon(bitmapDescriptor).infoWindowEnable(false).title("终点"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * activity执行onResume时mapView.onResume ()，实现地图生命周期管理
		 */
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Each lifecycle callback forwards to the MapView, which needs these calls to pause,
		// resume, save and release its map.
		mapView.onPause();

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();

	}
	
	

	/**
	 * Requests one location fix; when it arrives, the position is stored in mlatitude and
	 * mlongitude and marked on the map.
	 */
	private void getCurrentPosition() {

		LocationTask locationTask = new LocationTask(getApplicationContext());
		locationTask.setOnLocationGetListener(new OnLocationGetListener() {

			@Override
			public void onRegecodeGet(PositionEntity entity) {}

			@Override
			public void onLocationGet(PositionEntity entity) {

				mlatitude = entity.latitue;
				mlongitude = entity.longitude;

				addNormalMarker(mlatitude, mlongitude);

			}

		});

		locationTask.startSingleLocate();
	}
	/**
	 * The camera targets the point converted from GPS, while the marker is placed at the
	 * coordinates as passed in.
	 */
	private void addNormalMarker(double mlatitude, double mlongitude) {	
		
		LatLng startPoint   = new LatLng(mlatitude,mlongitude);

		mAMap.animateCamera(CameraUpdateFactory
				.newLatLngZoom(
						convert(startPoint,CoordinateConverter.CoordType.GPS),
						15));

		BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory
				.fromResource(R.drawable.icon_position);

		startMarker = mAMap.addMarker(new MarkerOptions()
				.position(startPoint).icon(bitmapDescriptor)
				.infoWindowEnable(false).title("起点"));

	}

	/**
	 * The last fix from getCurrentPosition; both stay 0.0 until a location arrives.
	 */
	double mlatitude = 0.0;
	double mlongitude = 0.0;
}
