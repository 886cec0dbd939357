package com.obroro.qfqbike.controller.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amap.api.maps.MapView;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.BaseFragment;

/**
 * 单车地图
 */
public class CamelBikeFragment extends BaseFragment {
    public static final String intentOrderNumber = "orderNumber";
    public static final String intentMac = "mac";
    public static final String intentBikeNumber = "bikeNumber";
    public static final String intentKey = "key";
    public static final String intentAmount = "amount";
    /** 是否骑行中 */
    public static boolean isRiding = false;
    /** 骑行结算页返回后置 1 */
    public static int flag = 0;

    private View view;
    private MapView mMapView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (view == null) {
            view = inflater.inflate(R.layout.layout_camel_bike, container, false);
            mMapView = (MapView) view.findViewById(R.id.map);
            mMapView.onCreate(savedInstanceState);
        }
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }
}
