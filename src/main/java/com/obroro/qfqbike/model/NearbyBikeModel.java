/*
 * Extends BaseDTOModel with a data object whose list holds one entry per bike. Each entry carries
 * a bike number, a position as latitude and longitude, and the power, gift and destination values
 * as text.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
附近单车
 */

public class NearbyBikeModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class; its list reads null until setR1_BikeList runs, so callers need a
     * null check before iterating.
     */
    public class Data {

        private List<R1_BikeList> r1_BikeList;

        public List<R1_BikeList> getR1_BikeList() {
            return r1_BikeList;
        }

        public void setR1_BikeList(List<R1_BikeList> r1_BikeList) {
            this.r1_BikeList = r1_BikeList;
        }

        public class R1_BikeList {

            private String bikeNo;
            /**
             * The coordinates are primitive doubles, so an entry whose position was never set
             * reads 0.0 for both rather than null, and 0.0, 0.0 is a valid point on a map.
             */
            private double latitude;
            private double longitude;
            /**
             * power, gift and destination stay Strings that read null when unset, and any numeric
             * use of power needs parsing.
             */
            private String power;
            private String gift;
            private String destination;

            public String getBikeNo() {
                return bikeNo;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public String getPower() {
                return power;
            }

            public void setPower(String power) {
                this.power = power;
            }

            public String getGift() {
                return gift;
            }

            public void setGift(String gift) {
                this.gift = gift;
            }

            public String getDestination() {
                return destination;
            }

            public void setDestination(String destination) {
                this.destination = destination;
            }
        }
    }
}
