/*
 * Plain mutable holder for one bike with a map position: a number, an AMap LatLng coordinate, and
 * power and status as text. The constructor sets all four fields, and each has a getter and
 * setter. Nothing is validated or converted.
 */
package com.obroro.qfqbike.model;

import com.amap.api.maps.model.LatLng;

public class AdoptBike {
    private String bikeNo;
    private LatLng latLng;
    private String power;
    private String status;

    public AdoptBike(String bikeNo, LatLng latLng, String power, String status) {
        this.bikeNo = bikeNo;
        this.latLng = latLng;
        this.power = power;
        this.status = status;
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

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
