/*
 * Describes one route in detail: Data holds r1_Phone, r2_biekNo, ride time, expense, distance and
 * save as text. It also holds an ordered list of R7_Locations points, each a latitude and
 * longitude pair. The model, Data and R7_Locations all implement Serializable, so a whole instance
 * can be written out and restored together.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;
import java.util.List;

public class RouteDetailModel extends BaseDTOModel implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * As a non-static inner class, serializing Data also writes its enclosing RouteDetailModel,
     * and each R7_Locations writes its enclosing Data, so every level must stay Serializable.
     */
    public class Data implements Serializable {
        private String r1_Phone;
        private String r2_biekNo;
        private String r3_RideTime;
        private String r4_Expense;
        private String r5_Distance;
        private String r6_Save;
        /**
         * Null until set. The setter keeps the caller's list rather than a copy, so that list must
         * itself be serializable or writing the model throws NotSerializableException.
         */
        private List<R7_Locations> r7_Locations;

        public void setR1_Phone(String r1_Phone) {
            this.r1_Phone = r1_Phone;
        }

        public String getR1_Phone() {
            return r1_Phone;
        }

        public void setR2_biekNo(String r2_biekNo) {
            this.r2_biekNo = r2_biekNo;
        }

        public String getR2_biekNo() {
            return r2_biekNo;
        }

        public void setR3_RideTime(String r3_RideTime) {
            this.r3_RideTime = r3_RideTime;
        }

        public String getR3_RideTime() {
            return r3_RideTime;
        }

        public void setR4_Expense(String r4_Expense) {
            this.r4_Expense = r4_Expense;
        }

        public String getR4_Expense() {
            return r4_Expense;
        }

        public void setR5_Distance(String r5_Distance) {
            this.r5_Distance = r5_Distance;
        }

        public String getR5_Distance() {
            return r5_Distance;
        }

        public void setR6_Save(String r6_Save) {
            this.r6_Save = r6_Save;
        }

        public String getR6_Save() {
            return r6_Save;
        }

        public void setR7_Locations(List<R7_Locations> r7_Locations) {
            this.r7_Locations = r7_Locations;
        }

        public List<R7_Locations> getR7_Locations() {
            return r7_Locations;
        }

        public class R7_Locations implements Serializable {

            /**
             * Primitive doubles, so a point whose values were never set reads 0.0, 0.0.
             */
            private double latitude;
            private double longitude;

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
        }
    }
}
