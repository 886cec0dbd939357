/*
 * Wraps an AMap location client that reports fixes to one OnLocationGetListener. startLocate
 * requests high-accuracy fixes every 15 s without cache, startSingleLocate requests one, and
 * stopLocate and onDestroy end them. Each successful fix is copied into a PositionEntity with city
 * and, when known, a district-street-AOI address, and passed to the listener; failed fixes are
 * only logged. heightPrecisionLocation runs a separate one-shot client whose result goes straight
 * to the caller's listener.
 */
package com.obroro.qfqbike.controller.map;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.obroro.qfqbike.model.PositionEntity;

public class LocationTask implements AMapLocationListener, OnLocationGetListener {
    private AMapLocationClient mLocationClient;
    /**
     * Must be set before a successful fix arrives, since onLocationChanged calls it without a null
     * check.
     */
    private OnLocationGetListener mOnLocationGetListener;
    private Context mContext;

    public LocationTask(Context context) {
        mLocationClient = new AMapLocationClient(context);
        mLocationClient.setLocationListener(this);
        mContext = context;
    }

    /**
     * 设置定位监听
     */
    public void setOnLocationGetListener(OnLocationGetListener onGetLocationListener) {
        mOnLocationGetListener = onGetLocationListener;
    }

    /**
     * 单次定位
     */
    public void startSingleLocate() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        // Each start call builds a fresh option set and applies it to the shared client before
        // starting, so the last call decides between one-shot and continuous mode.
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(true);
        option.setLocationCacheEnable(false);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * 连续定位
     */
    public void startLocate() {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setOnceLocation(false);
        option.setLocationCacheEnable(false);
        // Fix every 15000 ms, i.e. about four updates a minute while started.
        option.setInterval(15000);
        mLocationClient.setLocationOption(option);
        mLocationClient.startLocation();
    }

    /**
     * 暂停定位
     */
    public void stopLocate() {
        mLocationClient.stopLocation();
    }

    /**
     * 销毁定位组件
     */
    public void onDestroy() {
        // Location is stopped before the client is destroyed; the client must not be used after
        // this call.
        mLocationClient.stopLocation();
        mLocationClient.onDestroy();
        Log.i("Tag", "mLocationClient 已经销毁");
    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        // Error code 0 means a valid fix; a null location is dropped silently.
        if (amapLocation != null && amapLocation.getErrorCode() == 0) {
            PositionEntity entity = new PositionEntity();
            entity.latitue = amapLocation.getLatitude();
            entity.longitude = amapLocation.getLongitude();
            entity.accuracy = amapLocation.getAccuracy();
            // 获取城市信息
             entity.city = amapLocation.getCity();
            // The address is filled only when a district is known, joining district, street and
            // AOI name into one string.
            if (!TextUtils.isEmpty(amapLocation.getDistrict())) {
                entity.address =
                        amapLocation.getDistrict() + amapLocation.getStreet()
                                + amapLocation.getAoiName();
                Log.i("Debug", amapLocation.getDistrict() + amapLocation.getStreet()
                        + amapLocation.getAoiName());
            }

            mOnLocationGetListener.onLocationGet(entity);

        } else if (amapLocation != null) {
            String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                    + amapLocation.getErrorInfo();
            Log.e("Error", errText);
        }
    }

    /**
     * The listener methods here are empty; the class implements the interface but does not handle
     * these callbacks itself.
     */
    @Override
    public void onLocationGet(PositionEntity entity) {

    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    /**
     * 单次高精度定位，使用新建的定位client对象。
     */
    public void heightPrecisionLocation(AMapLocationListener aMapLocationListener) {
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationMode.Hight_Accuracy);
        option.setLocationCacheEnable(false);
        option.setWifiActiveScan(false);
        option.setNeedAddress(false);
        option.setOnceLocation(true);
        option.setOnceLocationLatest(true);
        // A new client separate from mLocationClient is created for each call and is not kept, so
        // stopLocate and onDestroy do not affect it.
        AMapLocationClient locationClient = new AMapLocationClient(mContext);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(aMapLocationListener);
        locationClient.startLocation();
    }
}
