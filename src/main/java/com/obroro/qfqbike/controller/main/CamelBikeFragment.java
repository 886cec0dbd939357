/*
 * Runs the main map screen. It locates the user, draws an accuracy circle and a position marker,
 * loads nearby bikes, and shows either a bike's price, a reservation countdown or the ride in
 * progress. Ride state comes in through EventBus: an unlock-success string sets isRiding and
 * starts TimerService polling, RidingModel.Data events fill the riding panel, and a finish or lock
 * event opens the settlement page. A Bluetooth ride ends through the Bluetooth return page, and
 * its OK result also leads to rideFinish. The view is inflated once and kept, so the setup in
 * onCreateView runs only on the first call.
 */
package com.obroro.qfqbike.controller.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseFragment;
import com.obroro.qfqbike.Config;
import com.obroro.qfqbike.controller.lock.CloseAccountByBluetoothActivity_;
import com.obroro.qfqbike.controller.lock.LockingActivity;
import com.obroro.qfqbike.controller.lock.LockingActivity_;
import com.obroro.qfqbike.controller.lock.RideFinishActivity;
import com.obroro.qfqbike.controller.lock.RideFinishActivity_;
import com.obroro.qfqbike.controller.lock.TimerService;
import com.obroro.qfqbike.controller.map.BikeManager;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.controller.map.OnLocationGetListener;
import com.obroro.qfqbike.controller.map.SensorEventHelper;
import com.obroro.qfqbike.controller.zxing.scan.MipcaCaptureActivity;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.BaseDTOModel;
import com.obroro.qfqbike.model.Bike;
import com.obroro.qfqbike.model.BookModel;
import com.obroro.qfqbike.model.CheckReserveModel;
import com.obroro.qfqbike.model.NearbyBikeModel;
import com.obroro.qfqbike.model.PositionEntity;
import com.obroro.qfqbike.model.PriceModel;
import com.obroro.qfqbike.model.ReserveModel;
import com.obroro.qfqbike.model.RidingModel;
import com.obroro.qfqbike.pref.ACache;
import com.obroro.qfqbike.util.EventUtil;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 单车地图：定位、附近单车、单车价格、预约；扫码开锁、骑行中、骑行结束
 */
public class CamelBikeFragment extends BaseFragment implements
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
        OnLocationGetListener, View.OnClickListener {
    /**
     * Extra keys for the Bluetooth return page. They carry the cached order number, MAC, bike
     * number, key and current cost.
     */
    public static final String intentOrderNumber = "orderNumber";
    public static final String intentMac = "mac";
    public static final String intentBikeNumber = "bikeNumber";
    public static final String intentKey = "key";
    public static final String intentAmount = "amount";
    /** 是否骑行中 */
    public static boolean isRiding = false;
    /** 骑行结算页返回后置 1 */
    public static int rideFinishShown = 0;

    /**
     * Null until the first location fix. getNearby does nothing while it is null.
     */
    private LatLng                      myPosition;
    private ACache mACache;
    private AMap mAmap;
    private MapView mMapView;
    private Circle                      mCircle;
    private Marker                      mLocMarker;
    private SensorEventHelper mSensorHelper;
    private static final int            ZOOM  = 16;
    /** 附近单车的范围（米） */
    private static final double         RADIUS = 1000;
    private LocationTask        mLocationTask;
    private View                view;
    private BikeManager bikeManager;
    private static final int            STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int            FILL_COLOR   = Color.argb(10, 0, 0, 180);
    /**
     * False until the first location fix has drawn the circle and marker and moved the camera.
     */
    private boolean                     mFirst       = false;
    /**
     * Time of the last back press that showed the exit toast. It starts at 0, so the first press
     * always shows the toast.
     */
    private long                        exitTime = 0; //按2次退出
    private ImageView mIvRefresh;
    /**
     * Blocks a second refresh while one request is running. stopRefresh clears it.
     */
    private boolean isRefresh = false;
    private String userId;
    private View mLayBikeInfo;
    private TextView mTvBikeNo;
    private TextView mTvPrice;
    private View mLayBook;
    private TextView mTvBookBikeNo;
    private TextView mTvBookPosition;
    private TextView mTvBookTime;
    /**
     * Set only after a successful price lookup, so the reserve button does nothing until a bike
     * has been picked.
     */
    private String bikeNo;//点击的单车编号
    private BookModel bookModel;//当前预约
    private View mLayRiding;
    private TextView mTvRidingBikeNo;
    private TextView mTvRidingTime;
    private TextView mTvRidingDistance;
    private TextView mTvRidingCost;
    /** 扫码的请求码 */
    private static final int SCAN = 1;
    private static final int CLOSE_BY_BLUETOOTH = 2;
    /** 骑行费用（蓝牙还车页显示） */
    private String rideCost;
    private Handler handler = new Handler();
    /**
     * Reposted every second by showRemainTime until the reservation ends or is cleared.
     */
    private Runnable countDown = new Runnable() {
        @Override
        public void run() {
            showRemainTime();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates and sets up only once. EventBus registration, location and the map therefore
        // happen a single time even if the view is asked for again.
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.layout_camel_bike, container, false);
            EventUtil.register(this);
            initLocation();
            initMap(savedInstanceState);
        }
        // The kept view may still be attached to its old container. It must be removed before it
        // is returned, or adding it again fails.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) view.findViewById(R.id.map);
        // The map view must get onCreate with the saved state before getMap is used.
        mMapView.onCreate(savedInstanceState);
        mACache = ACache.get(getActivity());
        mACache.setContext(getActivity());
        if (mAmap == null) {
            mAmap = mMapView.getMap();
            mAmap.getUiSettings().setTiltGesturesEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.getUiSettings().setRotateGesturesEnabled(false);
            mAmap.setOnMapLoadedListener(this);
            mAmap.setOnMarkerClickListener(this);
        }
        mSensorHelper = new SensorEventHelper(getActivity());
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        // Built after mAmap exists, because it draws bike markers on that map. initUI then runs
        // after mACache is set, since it reads the user id from it.
        bikeManager = new BikeManager(mAmap);
        initUI();
    }

    private void initUI() {
        mIvRefresh = (ImageView) view.findViewById(R.id.iv_refresh);
        mLayBikeInfo = view.findViewById(R.id.layout_bike_info);
        mTvBikeNo = (TextView) view.findViewById(R.id.tv_bike_no);
        mTvPrice = (TextView) view.findViewById(R.id.tv_price);
        mLayBook = view.findViewById(R.id.layout_book);
        mTvBookBikeNo = (TextView) view.findViewById(R.id.tv_book_bike_no);
        mTvBookPosition = (TextView) view.findViewById(R.id.tv_book_position);
        mTvBookTime = (TextView) view.findViewById(R.id.tv_book_time);
        mIvRefresh.setOnClickListener(this);
        view.findViewById(R.id.btn_reserve).setOnClickListener(this);
        view.findViewById(R.id.btn_cancel_book).setOnClickListener(this);
        mLayRiding = view.findViewById(R.id.layout_riding);
        mTvRidingBikeNo = (TextView) view.findViewById(R.id.tv_riding_bike_no);
        mTvRidingTime = (TextView) view.findViewById(R.id.tv_riding_time);
        mTvRidingDistance = (TextView) view.findViewById(R.id.tv_riding_distance);
        mTvRidingCost = (TextView) view.findViewById(R.id.tv_riding_cost);
        view.findViewById(R.id.btn_scan).setOnClickListener(this);
        view.findViewById(R.id.btn_end_ride).setOnClickListener(this);
        userId = mACache.getMain("user_id");
        // Asks about a kept reservation only when a user id is cached.
        if (!TextUtils.isEmpty(userId)) {
            checkReserve();
        }
        //检查一次是否在骑行中
        Intent intent = new Intent(getActivity(), TimerService.class);
        intent.putExtra("flags", TimerService.CHECK_RIDING_ONCE);
        TimerService.getConnet(getActivity(), intent);
    }

    private void initLocation() {
        mLocationTask = new LocationTask(getActivity());
        mLocationTask.setOnLocationGetListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
        getFocus();
        // Locating restarts on every resume and stops in onPause. Each fix calls onLocationGet,
        // which also reloads nearby bikes.
        mLocationTask.startLocate();
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(getActivity());
        }
        mSensorHelper.registerSensorListener();
        // The flag is static and is read once here and reset, so coming back from settlement hides
        // the riding panel and reloads bikes only once.
        if (rideFinishShown == 1) {//从骑行结算页返回
            rideFinishShown = 0;
            mLayRiding.setVisibility(View.GONE);
            getNearby();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
        mLocationTask.stopLocate();
        mSensorHelper.unRegisterSensorListener();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventUtil.unregister(this);
        // Removes the countdown before the views and map go away, so a pending tick cannot update
        // a dead view.
        handler.removeCallbacksAndMessages(null);
        mMapView.onDestroy();
        mAmap.clear();
        mAmap = null;
        if (mSensorHelper != null) {
            mSensorHelper.unRegisterSensorListener();
            mSensorHelper.setCurrentMarker(null);
            mSensorHelper = null;
        }
        mLocationTask.stopLocate();
        mLocationTask.onDestroy();
        mLocationTask = null;
    }

    /**
     * 登录且押金认证后才能用车，否则按 MainActivity 的判断跳转或提示
     */
    private boolean canUse() {
        MainActivity activity = (MainActivity) getActivity();
        if (activity.checkLogin() && activity.checkVerify()) {
            userId = mACache.getMain("user_id");
            return true;
        }
        return false;
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returns false for the user's own marker and leaves it to the map. Bike markers are
        // consumed, and their title is used as the bike number for the price lookup.
        if (marker == mLocMarker) {
            return false;
        }
        if (canUse()) {
            getPrice(marker.getTitle());
        }
        return true;
    }

    private void getFocus() {
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Two back presses within 2000 ms finish the activity. For example, presses at t
                // and t+1500 exit, but a press at t+2500 shows the toast again and restarts the
                // window.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    if ((System.currentTimeMillis() - exitTime) > 2000) {
                        toast("再按一次退出骆驼单车");
                        exitTime = System.currentTimeMillis();
                    } else {
                        getActivity().finish();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onMapLoaded() {
        if (canUse()) {
            getNearby();
        }
    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        myPosition = new LatLng(entity.latitue, entity.longitude);
        if (!mFirst) {
            mFirst = true;
            if (mCircle == null) {
                addCircle(myPosition, entity.accuracy);
                // addCircle sets a radius of twice the accuracy, and this line then sets it to the
                // accuracy itself. Later fixes do the same.
                mCircle.setCenter(myPosition);
                mCircle.setRadius(entity.accuracy);
            }
            addMarker(myPosition);
            mSensorHelper.setCurrentMarker(mLocMarker);
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition, ZOOM, 0, 0)));
        } else {
            mCircle.setCenter(myPosition);
            mCircle.setRadius(entity.accuracy);
            if (mLocMarker != null) {
                mLocMarker.setPosition(myPosition);
            }
        }
        getNearby();
    }

    /**
     * 附近单车，以当前位置为中心
     */
    private void getNearby() {
        // Reads the user id again, and hides the refresh spin when it is missing or no fix has
        // come yet, so the refresh icon does not keep spinning.
        userId = mACache.getMain("user_id");
        if (TextUtils.isEmpty(userId) || myPosition == null) {
            stopRefresh();
            return;
        }
        // Keeps the position used for the request, so the bikes are drawn around that point even
        // if a newer fix arrives before the reply.
        final LatLng center = myPosition;
        apiHelper.getNearby(userId, center.latitude, center.longitude, getHttpUIDelegate(), "", new ApiCallback<NearbyBikeModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, NearbyBikeModel data) {
                super.onApiCallback(response, data);
                stopRefresh();
                if (response.isSuccessful() && data != null && "10000".equals(data.code) && data.getData() != null) {
                    List<Bike> list = new ArrayList<>();
                    if (data.getData().getR1_BikeList() != null) {
                        for (NearbyBikeModel.Data.R1_BikeList item : data.getData().getR1_BikeList()) {
                            // The destination is a comma-separated list, and an empty one becomes
                            // an empty list. For example, "A,B" gives [A, B]. A gift value of "1"
                            // marks a gift bike.
                            List<String> destination = TextUtils.isEmpty(item.getDestination()) ? new ArrayList<String>()
                                    : Arrays.asList(item.getDestination().split(","));
                            list.add(new Bike(item.getBikeNo(), new LatLng(item.getLatitude(), item.getLongitude()),
                                    "1".equals(item.getGift()), destination, item.getPower()));
                        }
                    }
                    bikeManager.addBike(list, center, RADIUS);
                }
            }
        });
    }

    /**
     * 单车的价格和基础时长
     */
    private void getPrice(final String number) {
        // On code "10000" it remembers the bike number and shows the bike panel with its price and
        // base time. Any other code shows the server's message.
        apiHelper.getPriceAndBaseTime(userId, number, getHttpUIDelegate(), new ApiCallback<PriceModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, PriceModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    if ("10000".equals(data.code)) {
                        bikeNo = number;
                        mTvBikeNo.setText(getString(R.string.bike_no, number));
                        mTvPrice.setText(getString(R.string.bike_price, data.getData().getR1_Price(), data.getData().getR2_BaseTime()));
                        mLayBikeInfo.setVisibility(View.VISIBLE);
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    private void reserveBike() {
        // A successful reservation builds a BookModel from "lat,lng", the current time as HH:mm,
        // the bike number and the server timestamp. The remaining time comes from that timestamp.
        apiHelper.reserveBike(userId, bikeNo, getHttpUIDelegate(), getString(R.string.reserving), new ApiCallback<ReserveModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, ReserveModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    if ("10000".equals(data.code)) {
                        ReserveModel.Data book = data.getData();
                        showBook(new BookModel(book.getR2_Latitude() + "," + book.getR3_Longitude(),
                                new SimpleDateFormat("HH:mm").format(new Date()), book.getR1_BikeNo(), book.getR4_Timestamp()));
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    /**
     * 打开地图时查询服务器上仍保留的预约
     */
    private void checkReserve() {
        apiHelper.checkReserve(userId, getHttpUIDelegate(), "", new ApiCallback<CheckReserveModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, CheckReserveModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    // Any code other than "10000", or missing data, clears the local reservation,
                    // so the cache follows the server.
                    if ("10000".equals(data.code) && data.getData() != null) {
                        CheckReserveModel.Data book = data.getData();
                        showBook(new BookModel(book.getR2_Latitude() + "," + book.getR3_Longitude(),
                                new SimpleDateFormat("HH:mm").format(new Date()), book.getR1_BikeNo(), book.getR4_Timestamp()));
                    } else {
                        clearBook();
                    }
                }
            }
        });
    }

    private void cancelBook() {
        apiHelper.cancelBook(userId, getHttpUIDelegate(), "", new ApiCallback<BaseDTOModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, BaseDTOModel data) {
                super.onApiCallback(response, data);
                if (response.isSuccessful() && data != null) {
                    // After cancelling, the nearby bikes are reloaded so the freed bike can show
                    // up again.
                    if ("10000".equals(data.code)) {
                        clearBook();
                        toast(R.string.book_canceled);
                        getNearby();
                    } else {
                        toast(data.codeMsg);
                    }
                }
            }
        });
    }

    private void showBook(BookModel model) {
        bookModel = model;
        // Stored under book_flag so that other code reading the cache can see the current
        // reservation.
        mACache.put("book_flag", model);
        mLayBikeInfo.setVisibility(View.GONE);
        mTvBookBikeNo.setText(getString(R.string.bike_no, model.getBike_num()));
        mTvBookPosition.setText(getString(R.string.book_position, model.getStartPosition()));
        mLayBook.setVisibility(View.VISIBLE);
        // Removes any earlier tick before starting a new one, so two countdown chains never run at
        // once.
        handler.removeCallbacks(countDown);
        showRemainTime();
    }

    /**
     * 预约的剩余时间，每秒刷新，到时预约失效
     */
    private void showRemainTime() {
        if (bookModel == null) {
            return;
        }
        // Remaining milliseconds are turned into whole seconds. For example, 125 s is shown as 2
        // min 5 s. At zero or below the reservation is cleared, a timeout message is shown and
        // bikes are reloaded.
        long remain = bookModel.getRemaintime(System.currentTimeMillis()) / 1000;
        if (remain <= 0) {
            clearBook();
            toast(R.string.book_timeout);
            getNearby();
            return;
        }
        mTvBookTime.setText(getString(R.string.book_remain, remain / 60, remain % 60));
        handler.postDelayed(countDown, 1000);
    }

    private void clearBook() {
        bookModel = null;
        // Removes the cached reservation and stops the countdown, so no tick can show it again.
        mACache.remove("book_flag");
        handler.removeCallbacks(countDown);
        mLayBook.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes the scanned bike number to the locking page under the "url" extra.
        if (requestCode == SCAN && resultCode == Activity.RESULT_OK) {
            Intent intent = new Intent(getActivity(), LockingActivity_.class);
            intent.putExtra("url", data.getStringExtra("bikeNo"));
            startActivity(intent);
        } else if (requestCode == CLOSE_BY_BLUETOOTH && resultCode == Activity.RESULT_OK) {
            rideFinish();
        }
    }

    /**
     * 蓝牙开锁的骑行：打开蓝牙还车页
     */
    private void closeByBluetooth() {
        Intent intent = new Intent(getActivity(), CloseAccountByBluetoothActivity_.class);
        // Every value comes from the cache written when the lock was opened by Bluetooth. The key
        // is cast to a byte array.
        intent.putExtra(intentOrderNumber, mACache.getAsString(Config.p2_LogId));
        intent.putExtra(intentMac, mACache.getAsString("MAC"));
        intent.putExtra(intentBikeNumber, mACache.getAsString("denumber"));
        intent.putExtra(intentKey, (byte[]) mACache.getAsObject("KEY"));
        intent.putExtra(intentAmount, rideCost == null ? "0.00" : rideCost);
        startActivityForResult(intent, CLOSE_BY_BLUETOOTH);
    }

    private void rideFinish() {
        // Clears the flag first, so a later finish or lock event cannot open settlement a second
        // time. Then it stops TimerService both by intent and through its own stop before opening
        // the settlement page.
        isRiding = false;
        getActivity().stopService(new Intent(getActivity(), TimerService.class));
        TimerService.stop(getActivity());
        startActivityForResult(new Intent(getActivity(), RideFinishActivity_.class), RideFinishActivity.RIDE_FINISH);
    }

    /**
     * 开锁成功后每三秒查询骑行状态；骑行结束后打开结算页
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(String event) {
        // The unlock-success event starts polling. A finish or lock event ends the ride only while
        // isRiding is true.
        if (LockingActivity.UNLOCKING_SUCCESS.equals(event)) {
            isRiding = true;
            TimerService.getConnet(getActivity());
        } else if (("ride_finish".equals(event) || "blue_locked".equals(event)) && isRiding) {
            rideFinish();
        }
    }

    /**
     * 骑行中的信息
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RidingModel.Data data) {
        // A null bike number means there is no ride, so the panels stay as they are.
        if (data.getR6_BikeNo() == null) {//没有骑行中的单车
            return;
        }
        // Finding a ride already under way, for example after a restart, marks it as riding and
        // starts polling.
        if (!isRiding) {//打开地图时发现正在骑行
            isRiding = true;
            TimerService.getConnet(getActivity());
        }
        if (bookModel != null) {
            clearBook();
        }
        mLayBikeInfo.setVisibility(View.GONE);
        mTvRidingBikeNo.setText(getString(R.string.bike_no, data.getR6_BikeNo()));
        mTvRidingTime.setText(getString(R.string.riding_time, data.getR2_RideTime()));
        mTvRidingDistance.setText(getString(R.string.riding_distance, data.getR1_Distance()));
        mTvRidingCost.setText(getString(R.string.riding_cost, data.getR3_RideCost()));
        rideCost = data.getR3_RideCost();
        // Shows the end-ride button only when a Bluetooth unlock order number is cached, because
        // only those rides end through closeByBluetooth.
        view.findViewById(R.id.btn_end_ride).setVisibility(mACache.getAsString(Config.p2_LogId) != null ? View.VISIBLE : View.GONE);
        mLayRiding.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(FILL_COLOR);
        options.strokeColor(STROKE_COLOR);
        options.center(latlng);
        // The circle starts at twice the given radius, but onLocationGet then sets it to the
        // accuracy.
        options.radius(radius * 2);
        mCircle = mAmap.addCircle(options);
    }

    private void addMarker(LatLng latlng) {
        // Creates the position marker only once. It cannot be clicked and has no info window, so
        // it never starts a price lookup.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title("mylocation");
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_scan:
                // Each action except ending a ride first checks login and verification through
                // canUse. Reserving also needs a bike picked through getPrice.
                if (canUse()) {
                    startActivityForResult(new Intent(getActivity(), MipcaCaptureActivity.class), SCAN);
                }
                break;
            case R.id.btn_end_ride:
                closeByBluetooth();
                break;
            case R.id.iv_refresh:
                if (canUse()) {
                    startRefresh();
                }
                break;
            case R.id.btn_reserve:
                if (canUse() && bikeNo != null) {
                    reserveBike();
                }
                break;
            case R.id.btn_cancel_book:
                if (canUse()) {
                    cancelBook();
                }
                break;
            default:
                break;
        }
    }

    private void startRefresh() {
        // Ignores taps while a refresh is running. getNearby always ends it through stopRefresh,
        // whether it returns early or gets a reply.
        if (isRefresh) {
            return;
        }
        isRefresh = true;
        mIvRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_rotate));
        getNearby();
    }

    private void stopRefresh() {
        isRefresh = false;
        mIvRefresh.clearAnimation();
    }
}
