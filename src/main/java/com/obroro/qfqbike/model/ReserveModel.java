package com.obroro.qfqbike.model;

/*
预约单车结果
 */

public class ReserveModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_BikeNo;
        private String r2_Latitude;
        private String r3_Longitude;
        private Long r4_Timestamp;

        public String getR1_BikeNo() {
            return r1_BikeNo;
        }

        public void setR1_BikeNo(String r1_BikeNo) {
            this.r1_BikeNo = r1_BikeNo;
        }

        public String getR2_Latitude() {
            return r2_Latitude;
        }

        public void setR2_Latitude(String r2_Latitude) {
            this.r2_Latitude = r2_Latitude;
        }

        public String getR3_Longitude() {
            return r3_Longitude;
        }

        public void setR3_Longitude(String r3_Longitude) {
            this.r3_Longitude = r3_Longitude;
        }

        public Long getR4_Timestamp() {
            return r4_Timestamp;
        }

        public void setR4_Timestamp(Long r4_Timestamp) {
            this.r4_Timestamp = r4_Timestamp;
        }
    }
}
