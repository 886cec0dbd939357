/*
 * Extends BaseDTOModel with a Data object that carries amount, ride time, route id, gift, balance,
 * destination, range and tickInfo as text. Data also holds a nested Position with latitude and
 * longitude as primitive doubles. The text values are stored and returned unchanged. No method
 * links the fields or checks them against each other.
 */
package com.obroro.qfqbike.model;

public class RideFinishModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so it can only be created through an enclosing RideFinishModel
     * instance. Position in turn needs an enclosing Data.
     */
    public class Data {

        private String r1_Amount;
        private String r2_RideTime;
        private String r3_RouteId;
        private String r4_Gift;
        private String r5_Balance;
        /**
         * Null until set, so callers reading coordinates must check for null before calling
         * getLatitude or getLongitude.
         */
        private Position r6_Position;
        private String r7_Destination;
        private String r8_Range;
        private String tickInfo;

        public String getR1_Amount() {
            return r1_Amount;
        }

        public void setR1_Amount(String r1_Amount) {
            this.r1_Amount = r1_Amount;
        }

        public String getR2_RideTime() {
            return r2_RideTime;
        }

        public void setR2_RideTime(String r2_RideTime) {
            this.r2_RideTime = r2_RideTime;
        }

        public String getR3_RouteId() {
            return r3_RouteId;
        }

        public void setR3_RouteId(String r3_RouteId) {
            this.r3_RouteId = r3_RouteId;
        }

        public String getR4_Gift() {
            return r4_Gift;
        }

        public void setR4_Gift(String r4_Gift) {
            this.r4_Gift = r4_Gift;
        }

        public String getR5_Balance() {
            return r5_Balance;
        }

        public void setR5_Balance(String r5_Balance) {
            this.r5_Balance = r5_Balance;
        }

        public Position getR6_Position() {
            return r6_Position;
        }

        public void setR6_Position(Position r6_Position) {
            this.r6_Position = r6_Position;
        }

        public String getR7_Destination() {
            return r7_Destination;
        }

        public void setR7_Destination(String r7_Destination) {
            this.r7_Destination = r7_Destination;
        }

        public String getR8_Range() {
            return r8_Range;
        }

        public void setR8_Range(String r8_Range) {
            this.r8_Range = r8_Range;
        }

        public String getTickInfo() {
            return tickInfo;
        }

        public void setTickInfo(String tickInfo) {
            this.tickInfo = tickInfo;
        }

        public class Position {

            /**
             * Primitive doubles default to 0.0, so an unset Position reports 0.0, 0.0, and that
             * cannot be told apart from a real reading at that point.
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
