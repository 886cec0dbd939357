/*
 * Shows the user's adopted bikes on an AMap map together with their own position, plus a refresh
 * button and a double-tap back-key exit. The layout, the LocationTask and the map are built once
 * in onCreateView, and the lifecycle callbacks forward to the MapView and start or stop location
 * and sensor updates. Each location fix goes to onLocationGet, which draws the accuracy circle and
 * the location marker on the first fix and moves them on later fixes. The adopted-bike list is
 * requested when the map finishes loading and after each refresh, and the markers are handed to
 * AdoptBikeManager.
 */
package com.obroro.qfqbike.controller.main;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.Circle;
import com.amap.api.maps.model.CircleOptions;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseFragment;
import com.obroro.qfqbike.controller.map.AdoptBikeManager;
import com.obroro.qfqbike.controller.map.LocationTask;
import com.obroro.qfqbike.controller.map.OnLocationGetListener;
import com.obroro.qfqbike.controller.map.SensorEventHelper;
import com.obroro.qfqbike.http.ApiCallback;
import com.obroro.qfqbike.http.core.HttpResponse;
import com.obroro.qfqbike.model.AdoptBikeInfo;
import com.obroro.qfqbike.model.AdoptListModel;
import com.obroro.qfqbike.model.PositionEntity;
import com.obroro.qfqbike.pref.ACache;

import java.util.ArrayList;

/**
 * 认养骆驼 地图页面
 */

public class MyCamelFragment extends BaseFragment implements
        AMap.OnMarkerClickListener, AMap.OnMapLoadedListener,
        OnLocationGetListener,View.OnClickListener{
    /**
     * Latest fix from LocationTask, replaced on every onLocationGet call.
     */
    private LatLng                      myPosition;
    private ACache mACache;
    private AMap mAmap;
    private MapView mMapView;
    private Circle                      mCircle;
    private Marker                      mLocMarker;
    private SensorEventHelper mSensorHelper;
    /**
     * Zoom level used only for the one camera move on the first location fix.
     */
    private static final int            ZOOM  = 12;
    private LocationTask        mLocationTask;
    private View                view;
    private AdoptBikeManager adoptManager;
    private static final int            STROKE_COLOR = Color.argb(180, 3, 145, 255);
    private static final int            FILL_COLOR   = Color.argb(10, 0, 0, 180);
    /**
     * Set on the first location fix and never reset, so the camera centres on the user once per
     * fragment instance.
     */
    private boolean                     mFirst       = false;
    private boolean                     isFirst      = false;
    /**
     * Time in ms of the last back press that showed the exit toast; 0 makes the very first press
     * always toast.
     */
    private long                        exitTime = 0; //按2次退出
    private ImageView mIvRefresh;
    /**
     * Guards against stacking refresh requests while the spinner animation runs; cleared in
     * stopRefresh.
     */
    private boolean isRefresh = false;
    private String userId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The inflated view is cached in a field, so recreating the fragment's view reuses the
        // same map and location task instead of building them again.
        if (view == null) {
            view = inflater.inflate(R.layout.layout_mycamel, container, false);
            initLocation();
            initMap(savedInstanceState);
        }
        // A View can have only one parent, so the cached view is detached from its old container
        // before being returned again.
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    private void initMap(Bundle savedInstanceState) {
        mMapView = (MapView) view.findViewById(R.id.map);
        // MapView needs onCreate with the saved state before getMap or any other lifecycle
        // forwarding.
        mMapView.onCreate(savedInstanceState);
        mACache = ACache.get(getActivity());
        mACache.setContext(getActivity());
        if (mAmap == null) {
            mAmap = mMapView.getMap();
            mAmap.getUiSettings().setTiltGesturesEnabled(false);
            mAmap.getUiSettings().setZoomControlsEnabled(false);
            mAmap.getUiSettings().setRotateGesturesEnabled(false);
            mAmap.setOnMapLoadedListener(this);
            // The map never gets more listeners than these two, so marker clicks and map loading
            // both come back to this fragment.
            mAmap.setOnMarkerClickListener(this);
        }
        mSensorHelper = new SensorEventHelper(getActivity());
        if (mSensorHelper != null) {
            mSensorHelper.registerSensorListener();
        }
        // Built after mAmap is set, because the manager keeps this map to add markers on.
        adoptManager=new AdoptBikeManager(mAmap);
        initUI();
    }

    private void initUI(){
     mIvRefresh=(ImageView)view.findViewById(R.id.iv_refresh);
     mIvRefresh.setOnClickListener(this);
    }

    private void initLocation() {
        mLocationTask = new LocationTask(getActivity());
        mLocationTask.setOnLocationGetListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forwarding to the MapView plus restarting continuous location; paired with the stops in
        // onPause.
        mMapView.onResume();
        getFocus();
        mLocationTask.startLocate();
        if (mSensorHelper == null) {
            mSensorHelper = new SensorEventHelper(getActivity());
        }
        // Registered again on every resume because onPause unregisters it.
        mSensorHelper.registerSensorListener();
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
        mMapView.onDestroy();
        // Clears all overlays before dropping the map reference; the sensor helper also loses its
        // marker so it stops updating a removed overlay.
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


    @Override
    public boolean onMarkerClick(Marker marker) {
        // Returning false lets the map apply its default marker-click handling.
        return false;
    }


    private void getFocus() {
        // The root view must be focusable and focused to receive the back key through its
        // OnKeyListener.
        getView().setFocusableInTouchMode(true);
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    // Two presses within 2000 ms close the activity: a press at t toasts and
                    // stores t, a press at t+1500 finishes, a press at t+2500 toasts again and
                    // restarts the window.
                    if((System.currentTimeMillis()-exitTime)> 2000){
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
        // The host activity must be MainActivity; the list is loaded only for a user who is logged
        // in and verified.
        if(((MainActivity)getActivity()).checkLogin()){
            if(((MainActivity)getActivity()).checkVerify()){
                getAdoptList();
            }
        }
    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        myPosition=new LatLng(entity.latitue,entity.longitude);
        if (!mFirst) {
            mFirst = true;
            // On the first fix addCircle draws twice the accuracy, and the next two lines reset it
            // to the plain value, so an accuracy of 30 ends as a 30 m circle.
            if (mCircle == null) {
                addCircle(myPosition, entity.accuracy);
                mCircle.setCenter(myPosition);
                mCircle.setRadius(entity.accuracy);
            }
            addMarker(myPosition);
            // mSensorHelper must be non-null here; it is created in initMap and again in onResume
            // if missing.
            mSensorHelper.setCurrentMarker(mLocMarker);
            mAmap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(myPosition, ZOOM, 0, 0)));
        } else {
            mCircle.setCenter(myPosition);
            mCircle.setRadius(entity.accuracy);
            // Later fixes only move the existing overlays; a fix arriving before the first branch
            // has run is not possible because mFirst starts false.
            if (mLocMarker != null) {
                mLocMarker.setPosition(myPosition);
            }
        }
    }
    private void getAdoptList() {
        // The user id comes from the ACache main store; the request is sent with whatever value is
        // there.
        userId = mACache.getMain("user_id");
        apiHelper.getAdoptList(userId, getHttpUIDelegate(), "", new ApiCallback<AdoptListModel>() {
            @Override
            protected void onApiCallback(HttpResponse response, AdoptListModel data) {
                super.onApiCallback(response, data);
                // Markers are updated only when the HTTP call succeeds, data is present and its
                // code equals "10000"; otherwise the old markers stay.
                if (response.isSuccessful() && data != null && "10000".equals(data.code)) {
                    ArrayList<MultiItemEntity> list = new ArrayList<>();
                    // Each server row becomes an AdoptBikeInfo carrying its position and status;
                    // AdoptBikeManager later casts the list items back to this type.
                    for (AdoptListModel.Data.R1_AdoptList info : data.getData().getR1_AdoptList()) {
                        list.add(new AdoptBikeInfo(info.getPower(), info.getBikeNo(), new LatLng(info.getLatitude(), info.getLongitude()),
                                info.getStatus(), info.getAudit(), info.getFreetime(), info.getTotalReturns(), info.getWeekReturns()));
                    }
                    adoptManager.addBike(list);
                }
                // Runs after every response reaching this callback, successful or not, so the
                // refresh spinner and the isRefresh flag are always released.
                stopRefresh();
            }
        });
    }


    /**
     * Converts a coordinate from the given source system into AMap's system using the library
     * converter.
     */
    private LatLng convert(LatLng sourceLatLng, CoordinateConverter.CoordType coord) {
        CoordinateConverter converter = new CoordinateConverter(getActivity());
        converter.from(coord);
        converter.coord(sourceLatLng);
        return converter.convert();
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
        // The drawn radius is double the given value, e.g. 25 becomes 50.
        options.radius(radius * 2);
        mCircle = mAmap.addCircle(options);
    }

    private void addMarker(LatLng latlng) {
        // Only one location marker is ever created; later calls leave the existing one in place.
        if (mLocMarker != null) {
            return;
        }
        Bitmap bMap = BitmapFactory.decodeResource(this.getResources(), R.mipmap.navi_map_gps);
        BitmapDescriptor des = BitmapDescriptorFactory.fromBitmap(bMap);
        MarkerOptions options = new MarkerOptions();
        options.icon(des);
        options.title("mylocation");
        // Centred anchor so the icon's middle sits on the position, which suits a heading arrow
        // rotated by the sensor helper.
        options.anchor(0.5f, 0.5f);
        options.position(latlng);
        mLocMarker = mAmap.addMarker(options);
        mLocMarker.setInfoWindowEnable(false);
        mLocMarker.setClickable(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_refresh:
                // The same login and verification checks as onMapLoaded gate the manual refresh.
                if(((MainActivity)getActivity()).checkLogin()){
                    if(((MainActivity)getActivity()).checkVerify()){
                        startRefresh();
                    }
                }
                break;
            default:
                break;
        }
    }

    private void startRefresh(){
        if(((MainActivity)getActivity()).checkLogin()){
            // A second tap during a running refresh is ignored until stopRefresh runs in the API
            // callback.
            if(isRefresh){
                return;
            }
            isRefresh=true;
            mIvRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.progressbar_rotate));
            // The request is sent 1500 ms after the tap, so the spinner always turns for at least
            // that long before the list reloads.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getAdoptList();
                }
            },1500);
        }
    }
    private void stopRefresh(){
        isRefresh=false;
       mIvRefresh.clearAnimation();
    }
}
