/*
 * Extends BaseDTOModel with a data object holding the price and the base time. Both are strings
 * that read null until their setters run, so callers must parse them before doing arithmetic.
 */
package com.obroro.qfqbike.model;

/*
单车价格和基础时长
 */

public class PriceModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_Price;
        private String r2_BaseTime;

        public String getR1_Price() {
            return r1_Price;
        }

        public void setR1_Price(String r1_Price) {
            this.r1_Price = r1_Price;
        }

        public String getR2_BaseTime() {
            return r2_BaseTime;
        }

        public void setR2_BaseTime(String r2_BaseTime) {
            this.r2_BaseTime = r2_BaseTime;
        }
    }
}
