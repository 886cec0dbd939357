/*
 * A list item whose constructor takes every value as a String, ride time and cost included. The
 * values are set once and only getters read them back.
 */
package com.obroro.qfqbike.model;

/*
我的行程列表项
 */

public class Route {

    private String routeId;
    private String bikeNo;
    private String startTime;
    private String rideTime;
    private String cost;

    public Route(String routeId, String bikeNo, String startTime, String rideTime, String cost) {
        this.routeId = routeId;
        this.bikeNo = bikeNo;
        this.startTime = startTime;
        this.rideTime = rideTime;
        this.cost = cost;
    }

    public String getRouteId() {
        return routeId;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getRideTime() {
        return rideTime;
    }

    public String getCost() {
        return cost;
    }

    /**
     * Prints every field in constructor order without quoting, so a null value shows as the word
     * null.
     */
    @Override
    public String toString() {
        return "Route{routeId=" + routeId + ", bikeNo=" + bikeNo + ", startTime=" + startTime
                + ", rideTime=" + rideTime + ", cost=" + cost + "}";
    }
}
