/*
 * Extends BaseDTOModel with one Data object holding four text values, p1_Payment through
 * p4_PayTime, kept exactly as set. The model and Data both implement Serializable, so the pair can
 * be written out and restored together.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class OrderInfoModel extends BaseDTOModel implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Because Data is a non-static inner class, serializing it also writes its enclosing
     * OrderInfoModel, which works because that class is Serializable too.
     */
    public class Data implements Serializable {

        private String p1_Payment;
        private String p2_Amount;
        private String p3_PayType;
        private String p4_PayTime;

        public String getP1_Payment() {
            return p1_Payment;
        }

        public void setP1_Payment(String p1_Payment) {
            this.p1_Payment = p1_Payment;
        }

        public String getP2_Amount() {
            return p2_Amount;
        }

        public void setP2_Amount(String p2_Amount) {
            this.p2_Amount = p2_Amount;
        }

        public String getP3_PayType() {
            return p3_PayType;
        }

        public void setP3_PayType(String p3_PayType) {
            this.p3_PayType = p3_PayType;
        }

        public String getP4_PayTime() {
            return p4_PayTime;
        }

        public void setP4_PayTime(String p4_PayTime) {
            this.p4_PayTime = p4_PayTime;
        }
    }
}
