/*
 * Mutable holder for one bike: number, AMap coordinate, a gift flag, a list of destination strings
 * and power as text. All five fields are set by the constructor and exposed through getters and
 * setters. The destination list is stored and returned as the same reference, so changes made
 * through it are seen by every holder.
 */
package com.obroro.qfqbike.model;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class Bike {
    private String bikeNo;
    private LatLng latLng;
    private boolean hasGift;
    private List<String> destination;
    private String power;

    public Bike(String bikeNo, LatLng latLng, boolean hasGift, List<String> destination, String power) {
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.hasGift = hasGift;
        this.destination = destination;
        this.power = power;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public List<String> getDestination() {
        return destination;
    }

    public void setDestination(List<String> destination) {
        this.destination = destination;
    }

    public boolean isHasGift() {
        return hasGift;
    }

    public void setHasGift(boolean hasGift) {
        this.hasGift = hasGift;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public void setBikeNo(String bikeNo) {
        this.bikeNo = bikeNo;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public void setLatLng(LatLng latLng) {
        this.latLng = latLng;
    }
}
