/*
 * Shows the user's adopted bikes as a filterable list under a map and as markers on that map, with
 * the user's own location drawn as a marker and an accuracy circle. Location fixes arrive through
 * onLocationGet. The first fix places the location overlays, centres the camera and triggers the
 * first list request, and later fixes only move the overlays. Each tab change or delayed refresh
 * calls getAdoptList again. The response is turned by getExpandableItem into two-level rows for
 * the current SELECT filter, and those rows go to a new AdoptListAdapter and to AdoptBikeManager
 * for the map. Tapping a bike row expands its send-gift sub-row and pans the camera to the bike.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.chad.library.adapter.base.listener.OnItemChildClickListener;
import com.shizhefei.view.indicator.Indicator;
import com.shizhefei.view.indicator.ScrollIndicatorView;
import com.shizhefei.view.indicator.slidebar.ColorBar;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseBackActivity;
import com.obroro.qfqbike.controller.map.AdoptBikeManager;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.controller.map.OnLocationGetListener;
import com.obroro.qfqbike.controller.map.SensorEventHelper;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AdoptBikeInfo;
import com.obroro.qfqbike.model.AdoptListModel;
import com.obroro.qfqbike.model.PositionEntity;
import com.obroro.qfqbike.model.SendGift;
import com.obroro.qfqbike.util.StatusUtil;
import com.obroro.qfqbike.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Acts as its own tab listener, location listener and marker-click listener. Every callback reads
 * and writes the shared fields below on the main thread.
 */
@EActivity
public class MyCamelActivity extends BaseBackActivity implements Indicator.OnItemSelectedListener, OnLocationGetListener, AMap.OnMarkerClickListener {

    @ViewById(R.id.map)
    MapView mapView;
    private AMap mAMap;
    @ViewById(R.id.indicator_view)
    ScrollIndicatorView mIndicatorview;
    @ViewById(R.id.rv_bike)
    RecyclerView mRvBike;

    private LocationTask mLocationTask;
    /**
     * False until the first location fix is handled. It decides whether onLocationGet creates the
     * overlays and loads the list, or only moves the existing overlays.
     */
    private boolean mFirst = false;
    private Circle mCircle;
    private Marker mLocMarker;
    private SensorEventHelper mSensorHelper;
    private AdoptBikeManager adoptManager;


    private static final String ALL = "0";
    private static final String RIDING = "1";
    private static final String FREETIME = "2";
    private static final String LOWPOWER = "3";
    /**
     * Current tab filter, one of the four constants above. It is read both when rows are built and
     * when the empty view is chosen, so it must be set before getAdoptList is called.
     */
    private String SELECT = ALL;
    /**
     * Camera zoom used for the user's own position. Single bikes use 17 instead.
     */
    private static final int ZOOM = 12;
    /**
     * Null until the first fix. moveToMyPosition and the delayed refresh do nothing useful while
     * it is null.
     */
    private LatLng myPosition;
    private AdoptListAdapter mAdapter;
    /**
     * Guards startRefresh so repeated taps during the 1500 ms delay or a pending request do not
     * stack animations or requests.
     */
    private boolean isRefresh = false;
    @ViewById(R.id.iv_refresh)
    ImageView mIvRefresh;
    /**
     * Low-battery threshold sent by the server with each list response. A bike counts as low when
     * its power is less than or equal to this value.
     */
    private int lowpower;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mycamel);
        initLocation();
        initUI(savedInstanceState);
    }

    /**
     * Forwards the saved state to MapView.onCreate, as MapView requires. It then locks the map to
     * a flat, non-rotating view with no zoom buttons. The AdoptBikeManager is built on the same
     * AMap that shows the location overlays.
     */
    void initUI(Bundle savedInstanceState) {

        StatusUtil.setStatus(this, "#FFFFFF", true);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState);
        if (mAMap == null) {
            mAMap = mapView.getMap();
            mAMap.getUiSettings().setTiltGesturesEnabled(false);//禁止使用俯仰手势
            mAMap.getUiSettings().setZoomControlsEnabled(false);//隐藏缩放工具条
            mAMap.getUiSettings().setRotateGesturesEnabled(false);// 禁止使用旋转手势
            mAMap.setOnMarkerClickListener(this);
        }
        mSensorHelper = new SensorEventHelper(this);
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        adoptManager = new AdoptBikeManager(mAMap);
        initIndicatorView();
    }


    /**
     * Only wires the listener. Locating is started in onResume and stopped in onDestroy.
     */
    private void initLocation() {
        mLocationTask = new LocationTask(this);
        mLocationTask.setOnLocationGetListener(this);
    }

    /**
     * The tab labels are, in order, all, riding, idle and low battery. Their indexes 0 to 3 must
     * match the switch in onItemSelected.
     */
    private void initIndicatorView() {
        ArrayList<String> list = new ArrayList<>();
        list.add("全部");
        list.add("骑行中");
        list.add("空闲中");
        list.add("低电量");

        mIndicatorview.setAdapter(new MyIndicatorAdapter(this, list));
        mIndicatorview.setScrollBar(new ColorBar(this, Color.parseColor("#ff584b"), 5));
        mIndicatorview.setOnItemSelectListener(this);
        mIndicatorview.setCurrentItem(0);
        // Receives the child clicks registered in the adapter's level-1 rows. The position is
        // therefore that of a SendGift sub-row, which makes the cast valid.
        mRvBike.addOnItemTouchListener(new OnItemChildClickListener() {
            @Override
            public void onSimpleItemChildClick(BaseQuickAdapter adapter, View view, int position) {
                SendGift sendgift = (SendGift) adapter.getItem(position);
                switch (view.getId()) {
                    case R.id.btn_send_gift:
                        //骑行中的车辆不打开赠送界面
                        if (!"1".equals(sendgift.getStatus())){
                            Intent intent = new Intent(MyCamelActivity.this,SendGiftActivity_.class);
                            // The bike number is passed under the key "bankno", which the gift
                            // screen must read back under the same key.
                            intent.putExtra("bankno",sendgift.getBikeNo());
                            startActivity(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    /**
     * Handles the earnings, refresh and back-to-my-position buttons. Ids not listed are ignored.
     */
    @Click({R.id.tv_earnings, R.id.iv_refresh, R.id.iv_my_position})
    void Click(View v) {
        switch (v.getId()) {
            //点击打开收益排行榜界面
            case R.id.tv_earnings:
                startActivity(new Intent(MyCamelActivity.this,MyEarningsActivity_.class));
                break;
            //点击刷新列表
            case R.id.iv_refresh:
                startRefresh();
                break;
            //点击返回我的位置
            case R.id.iv_my_position:
                moveToMyPosition();
                break;
        }
    }

    /**
     * 检测到我的位置
     *
     * @param position
     */
    @Override
    public void onLocationGet(PositionEntity position) {

        // Position is recomputed on every fix, so the refresh and locate buttons always use the
        // latest one.
        myPosition = new LatLng(position.latitue, position.longitude);
        if (!mFirst) {
            mFirst = true;
            if (mCircle == null) {
                // addCircle draws twice the accuracy. The two lines after it reset the circle to
                // the plain accuracy radius, so a 30 m accuracy briefly gives 60 m and then 30 m.
                addCircle(myPosition, position.accuracy);//添加定位精度圆
                mCircle.setCenter(myPosition);
                mCircle.setRadius(position.accuracy);
            }
            addMarker(myPosition);
            // The marker is handed to the sensor helper only once, since addMarker keeps a single
            // marker for the life of the activity.
            mSensorHelper.setCurrentMarker(mLocMarker);
            //将地图移动到定位点
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition, ZOOM, 0, 0)));
            // The list is loaded only after the first fix, so no bikes appear before a location is
            // known.
            getAdoptList();
        } else {
            // Later fixes rely on mCircle having been created by the first branch, and they only
            // move the existing overlays.
            mCircle.setCenter(myPosition);
            mCircle.setRadius(position.accuracy);
            if (mLocMarker != null) {
                mLocMarker.setPosition(myPosition);
            }
        }
    }

    /**
     * Requests the full adoption list for userId each time and filters it locally by SELECT. An
     * empty userId skips the request and only stops the refresh animation.
     */
    private void getAdoptList() {
        if (!TextUtils.isEmpty(userId)) {
            apiHelper.getAdoptList(userId, getHttpUIDelegate(), "", new ApiCallback<AdoptListModel>() {
                @Override
                protected void onApiCallback(HttpResponse response, AdoptListModel data) {
                    super.onApiCallback(response, data);
                    // Rows are rebuilt only for a successful response whose code is "10000". A
                    // successful response with null data stops the refresh and returns early.
                    // Every path ends in stopRefresh, which clears the refresh state.
                    if(response.isSuccessful()){
                        if (data == null) {
                            stopRefresh();
                            return;
                        }else if (data.code.equals("10000")){
                            // The threshold is stored before the rows are built, because the
                            // LOWPOWER filter and the adapter both compare against it.
                            lowpower = data.getData().getR2_LowPower();
                            ArrayList<MultiItemEntity> newList = getExpandableItem(data.getData().getR1_AdoptList());
                            // A new layout manager and adapter are created on every load rather
                            // than updating the old adapter. The empty view is also rebuilt so its
                            // text and image match the current tab.
                            mRvBike.setLayoutManager(new LinearLayoutManager(MyCamelActivity.this));
                            mAdapter = new AdoptListAdapter(newList);
                            mAdapter.setEmptyView(getEmptyView());
                            mRvBike.setAdapter(mAdapter);
                            adoptManager.addBike(newList);
                        }
                    }
                    stopRefresh();
                }
            });
        } else {
            stopRefresh();
        }
    }

    /**
     * Builds one AdoptBikeInfo parent per kept bike, each holding one SendGift child so the row
     * can expand. ALL keeps every entry, FREETIME keeps status "0", RIDING keeps status "1", and
     * LOWPOWER keeps power less than or equal to lowpower. A null or empty list gives an empty
     * result.
     */
    private ArrayList<MultiItemEntity> getExpandableItem(List<AdoptListModel.Data.R1_AdoptList> adoptList) {
        ArrayList<MultiItemEntity> list = new ArrayList<>();
        if (adoptList == null || adoptList.size() == 0) return list;
        switch (SELECT) {
            case ALL:
                for (int i = 0; i < adoptList.size(); i++) {
                    AdoptListModel.Data.R1_AdoptList info = adoptList.get(i);
                    long now = System.currentTimeMillis() / 1000;//当前时间戳
                    // Freetime must be a decimal epoch-seconds string for Long.parseLong. If now
                    // is 1,000,600 and freetime is 1,000,000, then 600 idle seconds are passed to
                    // TimeUtils.getFreeTime for display.
                    long freetime = now - Long.parseLong(info.getFreetime());//空闲秒数
                    AdoptBikeInfo bikeInfo = new AdoptBikeInfo(info.getPower(),info.getBikeNo(),
                            new LatLng(info.getLatitude(),info.getLongitude()),info.getStatus(),info.getAudit(),
                            TimeUtils.getFreeTime(freetime),info.getTotalReturns(),info.getWeekReturns());
                    bikeInfo.addSubItem(new SendGift(info.getStatus(),info.getBikeNo()));
                    list.add(bikeInfo);
                }
                break;
            case FREETIME:
                for (int i = 0; i < adoptList.size(); i++) {
                    if (adoptList.get(i).getStatus().equals("0")) {
                        AdoptListModel.Data.R1_AdoptList info = adoptList.get(i);
                        long now = System.currentTimeMillis() / 1000;//当前时间戳
                        long freetime = now - Long.parseLong(info.getFreetime());//空闲秒数
                        AdoptBikeInfo bikeInfo = new AdoptBikeInfo(info.getPower(),info.getBikeNo(),
                                new LatLng(info.getLatitude(),info.getLongitude()),info.getStatus(),info.getAudit(),
                                TimeUtils.getFreeTime(freetime),info.getTotalReturns(),info.getWeekReturns());
                        bikeInfo.addSubItem(new SendGift(info.getStatus(),info.getBikeNo()));
                        list.add(bikeInfo);
                    }
                }
                break;
            case RIDING:
                for (int i = 0; i < adoptList.size(); i++) {
                    if (adoptList.get(i).getStatus().equals("1")) {
                        AdoptListModel.Data.R1_AdoptList info = adoptList.get(i);
                        long now = System.currentTimeMillis() / 1000;//当前时间戳
                        long freetime = now - Long.parseLong(info.getFreetime());//空闲秒数
                        AdoptBikeInfo bikeInfo = new AdoptBikeInfo(info.getPower(),info.getBikeNo(),
                                new LatLng(info.getLatitude(),info.getLongitude()),info.getStatus(),info.getAudit(),
                                TimeUtils.getFreeTime(freetime),info.getTotalReturns(),info.getWeekReturns());
                        bikeInfo.addSubItem(new SendGift(info.getStatus(),info.getBikeNo()));
                        list.add(bikeInfo);
                    }
                }
                break;
            case LOWPOWER:
                for (int i = 0; i < adoptList.size(); i++) {
                    if (adoptList.get(i).getPower() <= lowpower){
                        AdoptListModel.Data.R1_AdoptList info = adoptList.get(i);
                        long now = System.currentTimeMillis() / 1000;//当前时间戳
                        long freetime = now - Long.parseLong(info.getFreetime());//空闲秒数
                        // In the low-power tab the parent row is given status "2" rather than the
                        // server status. The SendGift child keeps the real status, so the gift
                        // button check still sees riding bikes.
                        AdoptBikeInfo bikeInfo = new AdoptBikeInfo(info.getPower(),info.getBikeNo(),
                                new LatLng(info.getLatitude(),info.getLongitude()),"2",info.getAudit(),
                                TimeUtils.getFreeTime(freetime),info.getTotalReturns(),info.getWeekReturns());
                        bikeInfo.addSubItem(new SendGift(info.getStatus(),info.getBikeNo()));
                        list.add(bikeInfo);
                    }
                }
                break;
        }
        return list;
    }


    /**
     * Two view types: level 0 is the bike row and level 1 is the expandable send-gift row. The
     * type constants must match the item types reported by AdoptBikeInfo and SendGift.
     */
    public class AdoptListAdapter extends BaseMultiItemQuickAdapter<MultiItemEntity, BaseViewHolder> {
        public static final int TYPE_LEVEL_0 = 0;
        public static final int TYPE_LEVEL_1 = 1;

        public AdoptListAdapter(List<MultiItemEntity> data) {
            super(data);
            addItemType(TYPE_LEVEL_0, R.layout.layout_my_camel_item);
            addItemType(TYPE_LEVEL_1, R.layout.layout_item_expandable);
        }

        @Override
        protected void convert(final BaseViewHolder baseViewHolder, MultiItemEntity multiItemEntity) {
            switch (baseViewHolder.getItemViewType()) {
                case TYPE_LEVEL_0:
                    final AdoptBikeInfo adoptBikeInfo = (AdoptBikeInfo) multiItemEntity;
                    baseViewHolder.setText(R.id.tv_bikeno, adoptBikeInfo.getBikeNo())
                            .setText(R.id.tv_weekreturns, adoptBikeInfo.getWeekReturns() + "元")
                            .setText(R.id.tv_totalreturns, adoptBikeInfo.getTotalReturns() + "元");

                    // The idle-time block shows only for status "0", and the riding icon only for
                    // status "1". Both branches set visibility explicitly because row views are
                    // recycled.
                    if (adoptBikeInfo.getStatus().equals("0")) {
                        baseViewHolder.setVisible(R.id.layout_freetime, true)
                                .setText(R.id.tv_freetime, adoptBikeInfo.getFreetime());
                    } else {
                        baseViewHolder.setVisible(R.id.layout_freetime,false);
                    }
                    if (adoptBikeInfo.getStatus().equals("1")) {
                        baseViewHolder.setVisible(R.id.iv_riding,true);
                    }else {
                        baseViewHolder.setVisible(R.id.iv_riding,false);
                    }
                    // Uses the same inclusive threshold as the LOWPOWER filter. With lowpower 20,
                    // a bike at 20 shows "20%" and a bike at 21 hides the block.
                    if (adoptBikeInfo.getPower() <= lowpower){
                        baseViewHolder.setVisible(R.id.layout_power,true)
                                .setText(R.id.tv_power,adoptBikeInfo.getPower() + "%");
                    }else {
                        baseViewHolder.setVisible(R.id.layout_power,false);
                    }


                    baseViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The adapter position is read at click time, not bind time, because
                            // expanding or collapsing other rows shifts positions.
                            int pos = baseViewHolder.getAdapterPosition();
                            if (adoptBikeInfo.isExpanded()) {
                                collapse(pos);
                            } else {
                                expand(pos);
                            }
                            // The camera target is copied into a fresh LatLng and compared by
                            // exact coordinates. The camera pans at zoom 17 only when it is not
                            // already centred on this bike.
                            LatLng cameraLatLong =
                                    new LatLng(mAMap.getCameraPosition().target.latitude,
                                            mAMap.getCameraPosition().target.longitude);
                            //不在当前界面重新定位
                            if (!adoptBikeInfo.getLatLng().equals(cameraLatLong)){
                                moveToPosition(adoptBikeInfo.getLatLng(),17);
                            }
                        }
                    });
                    break;
                case TYPE_LEVEL_1:
                    SendGift item = (SendGift) multiItemEntity;
                    // Sub-rows of riding bikes get a grey button. The click is still registered,
                    // and the listener in initIndicatorView then ignores it.
                    if ("1".equals(item.getStatus())){
                        baseViewHolder.setBackgroundColor(R.id.btn_send_gift,Color.parseColor("#767779"));
                    }
                    baseViewHolder.addOnClickListener(R.id.btn_send_gift);
                    break;
            }

        }
    }

    /**
     * Picks the image and message for the current SELECT tab. Only the all tab shows the adopt
     * link, which opens the adoption screen.
     */
    private View getEmptyView() {
        // Inflated against the RecyclerView's parent without attaching, so that parent's layout
        // params apply while the adapter places the view itself.
        View view = getLayoutInflater().inflate(R.layout.layout_adopt_empty_view, (ViewGroup) mRvBike.getParent(), false);
        TextView mTvMsg = (TextView) view.findViewById(R.id.tv_msg);
        TextView mTvAdopt = (TextView) view.findViewById(R.id.tv_adopt);
        ImageView mIvEmpty = (ImageView) view.findViewById(R.id.iv_empty);
        switch (SELECT){
            case ALL:
                mIvEmpty.setImageResource(R.drawable.adopt_empty);
                mTvMsg.setText("暂无领养单车");
                mTvAdopt.setVisibility(View.VISIBLE);
                mTvAdopt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MyCamelActivity.this,AdpotActivity_.class));
                    }
                });
                break;
            case FREETIME:
                mIvEmpty.setImageResource(R.drawable.freetime_empty);
                mTvMsg.setText("暂无空闲车辆");
                break;
            case RIDING:
                mIvEmpty.setImageResource(R.drawable.riding_empty);
                mTvMsg.setText("暂无骑行车辆");
                break;
            case LOWPOWER:
                mIvEmpty.setImageResource(R.drawable.lowpower_empty);
                mTvMsg.setText("暂无低电量车辆");
                break;
        }

        return view;
    }

    /**
     * The fill is a nearly transparent blue and the stroke is a stronger blue. The drawn radius is
     * twice the given value.
     */
    private void addCircle(LatLng latlng, double radius) {
        CircleOptions options = new CircleOptions();
        options.strokeWidth(1f);
        options.fillColor(Color.argb(10, 0, 0, 180));
        options.strokeColor(Color.argb(180, 3, 145, 255));
        options.center(latlng);
        options.radius(2 * radius);
        mCircle = mAMap.addCircle(options);
    }

    /**
     * Returns early once the marker exists, so later calls never add a second location marker.
     */
    private void addMarker(LatLng latlng) {
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(),
                R.mipmap.navi_map_gps);

        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);

        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title("mylocation");
        // Anchoring at the centre puts the middle of the icon on the location. The marker has no
        // info window and is not clickable, so it does not react to taps.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAMap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }



    /**
     * 将定位地图界面移动到一个点
     * @param p
     * @param zoom
     */
    private void moveToPosition(LatLng p,int zoom) {
        // Flat camera with no tilt or bearing, matching the disabled tilt and rotate gestures.
        mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(p, zoom, 0, 0)));
    }

    private void moveToMyPosition(){
        if (myPosition != null){
            mAMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition, ZOOM, 0, 0)));
        }
    }

    @Override
    public void onRegecodeGet(PositionEntity positionEntity) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        moveToPosition(marker.getPosition(),17);
        return true;
    }

    @Override
    public void onItemSelected(View selectItemView, int select, int preSelect) {
        // Each tab change first recentres on the user, then stores the new filter and reloads from
        // the server. Indexes outside 0 to 3 only recentre.
        moveToMyPosition();
        switch (select){
            case 0:
                SELECT = ALL;
                getAdoptList();
                break;
            case 1:
                SELECT = RIDING;
                getAdoptList();
                break;
            case 2:
                SELECT = FREETIME;
                getAdoptList();
                break;
            case 3:
                SELECT = LOWPOWER;
                getAdoptList();
                break;
        }
    }

    /**
     * Starts the spin animation and waits 1500 ms before reloading. Without a known position there
     * is nothing to load, so the delay only ends the animation.
     */
    private void startRefresh() {
        if (!isRefresh) {
            isRefresh = true;
            //开始刷新图片加载动画
            mIvRefresh.startAnimation(AnimationUtils.loadAnimation(this, R.anim.progressbar_rotate));
            new Handler().postDelayed(new Runnable() {
                //如果有一个定位点，加载所有数据，并且返回当前定位点，如果没有则只刷新动画
                @Override
                public void run() {
                    if (myPosition != null) {
                        getAdoptList();
                        moveToMyPosition();
                    } else {
                        stopRefresh();
                    }
                }
            }, 1500);
        }
    }

    /**
     * Called on every completion path of getAdoptList and the delayed refresh, so isRefresh does
     * not stay set after a request finishes.
     */
    private void stopRefresh() {
        isRefresh = false;
        mIvRefresh.clearAnimation();
    }

    /**
     * MapView needs its lifecycle calls forwarded. Locating restarts on every resume, so returning
     * to the screen triggers new fixes.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
        mLocationTask.startLocate();
    }


    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * Stops locating and unregisters the sensor listener registered in initUI, along with
     * destroying the map view.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
        mLocationTask.stopLocate();
        mSensorHelper.unRegisterSensorListener();
    }




}
