/*
 * Row entry for a bike in an expandable list. It extends the adapter library's
 * AbstractExpandableItem with SendGift children and implements MultiItemEntity, so the list
 * adapter can ask each row for its view type and nesting depth. The constructor fills all eight
 * fields at once. After that they are read and changed through getters and setters without checks.
 */
package com.obroro.qfqbike.model;

import com.amap.api.maps.model.LatLng;
import com.chad.library.adapter.base.entity.AbstractExpandableItem;
import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obroro.qfqbike.controller.adopt.MyCamelActivity;

public class AdoptBikeInfo extends AbstractExpandableItem<SendGift> implements MultiItemEntity {
    /**
     * Power is an int here, unlike the text power field of AdoptBike and Bike, so values pass
     * between them only with parsing or formatting.
     */
    private int power;
    private String bikeNo;
    private LatLng latLng;
    private String status;
    private String audit;
    private String freetime;
    private String totalReturns;
    private String weekReturns;

    public AdoptBikeInfo(int power, String bikeNo, LatLng latLng, String status, String audit, String freetime, String totalReturns, String weekReturns) {
        this.power = power;
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.status = status;
        this.audit = audit;
        this.freetime = freetime;
        this.totalReturns = totalReturns;
        this.weekReturns = weekReturns;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }

    public int getPower() {
        return power;
    }

    public void setPower(int power) {
        this.power = power;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAudit() {
        return audit;
    }

    public void setAudit(String audit) {
        this.audit = audit;
    }

    public String getFreetime() {
        return freetime;
    }

    public void setFreetime(String freetime) {
        this.freetime = freetime;
    }

    public String getTotalReturns() {
        return totalReturns;
    }

    public void setTotalReturns(String totalReturns) {
        this.totalReturns = totalReturns;
    }

    public String getWeekReturns() {
        return weekReturns;
    }

    public void setWeekReturns(String weekReturns) {
        this.weekReturns = weekReturns;
    }

    @Override
    public int getItemType() {
        // Every instance reports the level-0 view type constant of
        // MyCamelActivity.AdoptListAdapter, so the adapter chooses the view it has for that type;
        // a different type here needs a matching view there.
        return MyCamelActivity.AdoptListAdapter.TYPE_LEVEL_0;
    }

    @Override
    public int getLevel() {
        // Level 0 marks this as a top-level group in the expandable list, with its SendGift
        // sub-items nested beneath it.
        return 0;
    }
}
