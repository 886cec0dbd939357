/*
 * Reply model for the last ride: inherited status fields plus data with the bike number and start
 * and end times as boxed Longs.
 */
package com.obroro.qfqbike.model;

/*
上一次骑行数据实体类

 */

public class LastRideModel extends BaseDTOModel{
    private Data data;

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public class Data {

        private String r1_BikeNo;
        /**
         * Either time may be null; unboxing a null throws NullPointerException, and a duration
         * such as 1800 - 600 = 1200 needs both values set.
         */
        private Long r2_StartTime;
        private Long r3_EndTime;

        public void setR1_BikeNo(String r1_BikeNo) {
            this.r1_BikeNo = r1_BikeNo;
        }

        public String getR1_BikeNo() {
            return r1_BikeNo;
        }

        public void setR2_StartTime(Long r2_StartTime) {
            this.r2_StartTime = r2_StartTime;
        }

        public Long getR2_StartTime() {
            return r2_StartTime;
        }

        public void setR3_EndTime(Long r3_EndTime) {
            this.r3_EndTime = r3_EndTime;
        }

        public Long getR3_EndTime() {
            return r3_EndTime;
        }

    }

}
