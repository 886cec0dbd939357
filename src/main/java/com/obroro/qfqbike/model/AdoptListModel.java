/*
 * Response model for the adopted-bike list: besides BaseDTOModel's fields, its data object carries
 * a list of bike entries and an int r2_LowPower. Each entry holds a bike number, an int power
 * value, double coordinates and several text fields. All parts are plain getter and setter beans.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
我认养的单车列表
 */

public class AdoptListModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class, so each instance belongs to an enclosing AdoptListModel; the same
     * holds for R1_AdoptList inside Data.
     */
    public class Data {

        /**
         * Null when never set, so check it before iterating.
         */
        private List<R1_AdoptList> r1_AdoptList;
        /**
         * A primitive, so it reads 0 rather than null when never set.
         */
        private int r2_LowPower;

        public List<R1_AdoptList> getR1_AdoptList() {
            return r1_AdoptList;
        }

        public void setR1_AdoptList(List<R1_AdoptList> r1_AdoptList) {
            this.r1_AdoptList = r1_AdoptList;
        }

        public int getR2_LowPower() {
            return r2_LowPower;
        }

        public void setR2_LowPower(int r2_LowPower) {
            this.r2_LowPower = r2_LowPower;
        }

        public class R1_AdoptList {

            private String bikeNo;
            private int power;
            /**
             * The coordinates are doubles and read 0.0 when never set, which looks the same as a
             * real zero.
             */
            private double latitude;
            private double longitude;
            /**
             * Status, audit, free time and the return counts are kept as Strings, so any numeric
             * use needs parsing by the caller and must allow for null.
             */
            private String status;
            private String audit;
            private String freetime;
            private String totalReturns;
            private String weekReturns;

            public String getBikeNo() {
                return bikeNo;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public int getPower() {
                return power;
            }

            public void setPower(int power) {
                this.power = power;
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
        }
    }
}
