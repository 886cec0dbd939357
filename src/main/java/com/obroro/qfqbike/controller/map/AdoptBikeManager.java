/*
 * Keeps the adopted-bike markers on an AMap map in step with the latest list from the server.
 * addBike reuses existing markers by list position when it can, creates markers for extra entries,
 * and rebuilds everything when the list has shrunk; an empty or null list removes all markers.
 * Each marker's icon is chosen from the bike's status string by getIcon.
 */
package com.obroro.qfqbike.controller.map;

import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.model.AdoptBikeInfo;

import java.util.ArrayList;

/**
 * 认养骆驼的标签
 */

public class AdoptBikeManager {
    /**
     * The three icons are created once per manager and shared by all its markers.
     */
    private BitmapDescriptor freetime = BitmapDescriptorFactory.fromResource(R.drawable.freetime);
    private BitmapDescriptor riding = BitmapDescriptorFactory.fromResource(R.drawable.adopt_riding);
    private BitmapDescriptor lowpower = BitmapDescriptorFactory.fromResource(R.drawable.low_power);
    /**
     * Markers in the same order as the last list passed to addBike; index i shows list entry i.
     */
    private ArrayList<Marker> markers = new ArrayList<>();
    private static final boolean SHOW_WINDOW = false; //展示单车编号信息
    private final AMap amap;

    public AdoptBikeManager(AMap amap) {
        this.amap = amap;
    }

    /**
     * 返回标注array
     */
    public ArrayList<Marker> getMarkers() {
        return markers;
    }

    /**
     * 设置标注array
     */
    public void setMarkers(ArrayList<Marker> markers) {
        this.markers = markers;
    }

    /**
     * 清除所有Markers
     */
    public void clearBike() {
        // Removes every marker from the map before emptying the list, so no overlay is left
        // orphaned on the map.
        if (markers != null && markers.size() >= 0) {
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
            markers.clear();
            Log.i("Debug", " clean adopt markers:" + markers.size());
        }
    }


    /**
     * 增加认养单车
     */
    public void addBike(ArrayList<MultiItemEntity> list) {
        // Every list item must be an AdoptBikeInfo, since each branch casts to it.
        if (list != null && list.size() != 0) {
            // 已有单车数少于需要添加的单车数
            if (markers.size() < list.size()) {
                // Fewer markers than bikes: e.g. 3 markers and 5 bikes update markers 0 to 2 in
                // place, then the next loop adds markers for bikes 3 and 4.
                for (int i = 0; i < markers.size(); i++) {
                    AdoptBikeInfo item = (AdoptBikeInfo) list.get(i);
                    markers.get(i).setPosition(item.getLatLng());
                    markers.get(i).setTitle(item.getBikeNo());
                    markers.get(i).setIcon(getIcon(item.getStatus()));
                }
                for (int i = markers.size(); i < list.size(); i++) {
                    AdoptBikeInfo item = (AdoptBikeInfo) list.get(i);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.title(item.getBikeNo());
                    markerOptions.setFlat(true);
                    markerOptions.anchor(0.5f, 1);
                    markerOptions.icon(getIcon(item.getStatus()));
                    markerOptions.position(item.getLatLng());
                    Marker marker = amap.addMarker(markerOptions);
                    marker.setInfoWindowEnable(false);
                    markers.add(marker);
                }
            }

            // 已有单车数和需要添加的数相同
            else if (markers.size() == list.size()) {
                for (int i = 0; i < markers.size(); i++) {
                    AdoptBikeInfo item = (AdoptBikeInfo) list.get(i);
                    markers.get(i).setPosition(item.getLatLng());
                    markers.get(i).setTitle(item.getBikeNo());
                    markers.get(i).setIcon(getIcon(item.getStatus()));
                }
            }

            // 已有单车数大于需要添加的数
            else {
                // More markers than bikes: all markers are removed and one new marker per bike is
                // created, e.g. 5 markers and 3 bikes end as 3 new markers.
                clearBike();
                for (int i = 0; i < list.size(); i++) {
                    AdoptBikeInfo item = (AdoptBikeInfo) list.get(i);
                    MarkerOptions markerOptions = new MarkerOptions();
                    markerOptions.setFlat(true);
                    markerOptions.anchor(0.5f, 1);
                    markerOptions.title(item.getBikeNo());
                    markerOptions.icon(getIcon(item.getStatus()));
                    markerOptions.position(item.getLatLng());
                    Marker marker = amap.addMarker(markerOptions);
                    if (!SHOW_WINDOW) {
                        marker.setInfoWindowEnable(false);
                    }
                    markers.add(marker);
                }
            }
            Log.i("Debug", " add markers:" + markers.size());
        }
        // 如果这个区域内没有单车，清除之前的单车
        else if (markers.size() >= 0) {
            // Null or empty list: every marker is removed from the map and the list is emptied.
            for (int i = 0; i < markers.size(); i++) {
                markers.get(i).remove();
            }
            markers.clear();
        }

    }

    /**
     * Status "0", "1" and "2" pick the free-time, riding and low-power icons; any other value
     * gives null, and status must not be null.
     */
    private BitmapDescriptor getIcon(String status){
        if(status.equals("0")){
            return freetime;
        }else if(status.equals("1")){
            return riding;
        }else if(status.equals("2")){
            return lowpower;
        }else{
            return null;
        }
    }
}
