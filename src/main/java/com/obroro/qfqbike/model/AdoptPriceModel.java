/*
 * Response model for adoption prices: besides BaseDTOModel's fields, a data object holds a list of
 * price entries, each with a category id, price, insurance, duration and unit.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
认养价格
 */

public class AdoptPriceModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * A non-static inner class, tied to an enclosing AdoptPriceModel instance, just as
     * R1_AdoptInfo is tied to Data.
     */
    public class Data {

        /**
         * Null when never set, so check it before iterating.
         */
        private List<R1_AdoptInfo> r1_AdoptInfo;

        public List<R1_AdoptInfo> getR1_AdoptInfo() {
            return r1_AdoptInfo;
        }

        public void setR1_AdoptInfo(List<R1_AdoptInfo> r1_AdoptInfo) {
            this.r1_AdoptInfo = r1_AdoptInfo;
        }

        public class R1_AdoptInfo {

            /**
             * Every value here is a String, so prices and durations must be parsed before any
             * arithmetic and may be null.
             */
            private String cateId;
            private String price;
            private String insurance;
            private String duration;
            private String unit;

            public String getCateId() {
                return cateId;
            }

            public void setCateId(String cateId) {
                this.cateId = cateId;
            }

            public String getPrice() {
                return price;
            }

            public void setPrice(String price) {
                this.price = price;
            }

            public String getInsurance() {
                return insurance;
            }

            public void setInsurance(String insurance) {
                this.insurance = insurance;
            }

            public String getDuration() {
                return duration;
            }

            public void setDuration(String duration) {
                this.duration = duration;
            }

            public String getUnit() {
                return unit;
            }

            public void setUnit(String unit) {
                this.unit = unit;
            }
        }
    }
}
