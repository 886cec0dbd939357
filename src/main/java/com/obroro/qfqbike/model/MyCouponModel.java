/*
 * Reply model for a user's coupons: inherited status fields plus data with a Page and a list of
 * coupon entries, each holding coupon id, end time and free time as Strings.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class MyCouponModel extends BaseDTOModel {

    private Data data ;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        /**
         * A Page object, the same type as in EarningsDetailModel; null until set.
         */
        private Page page ;
        private List<R1_CouponList> r1_CouponList;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

        public void setR1_CouponList(List<R1_CouponList> r1_CouponList) {
            this.r1_CouponList = r1_CouponList;
        }

        public List<R1_CouponList> getR1_CouponList() {
            return r1_CouponList;
        }

        public class R1_CouponList {

            private String couponId;  //优惠券编号
            private String endTime;   //结束时间
            /**
             * Times are text, so comparing an end time with the current time needs parsing first.
             */
            private String freeTime;   //赠送时间

            public void setCouponId(String couponId) {
                this.couponId = couponId;
            }

            public String getCouponId() {
                return couponId;
            }

            public void setEndTime(String endTime) {
                this.endTime = endTime;
            }

            public String getEndTime() {
                return endTime;
            }

            public void setFreeTime(String freeTime) {
                this.freeTime = freeTime;
            }

            public String getFreeTime() {
                return freeTime;
            }

        }

    }

}
