/*
 * Plain serializable holder for a location, set through public fields or the four-argument
 * constructor.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class PositionEntity implements Serializable {
    /**
     * Fills latitue, longitude, address and city; accuracy stays 0.0 and name stays null.
     */
    public PositionEntity(double latitude, double longtitude, String address, String city) {
        this.latitue = latitude;
        this.longitude = longtitude;
        this.address = address;
        this.city = city;
    }

    public PositionEntity() {

    }

    public float accuracy;
    public double latitue;
    public double longitude;
    public String address;
    public String name;
    public String city;
}
