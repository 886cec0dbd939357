/*
 * Extends BaseDTOModel with a Data object carrying r1_Status, r2_RefundType, r3_Balance and
 * r7_foregift as text.
 */
package com.obroro.qfqbike.model;

public class UserStatusModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class tied to an enclosing UserStatusModel; all four values start as null.
     */
    public class Data {

        /**
         * These fields are public as well as having getters and setters, so other code can change
         * them directly without going through the setters.
         */
        public String r1_Status;
        public String r2_RefundType;
        public String r3_Balance;
        public String r7_foregift;

        public String getR7_foregift() {
            return r7_foregift;
        }

        public void setR7_foregift(String r7_foregift) {
            this.r7_foregift = r7_foregift;
        }

        public String getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(String r1_Status) {
            this.r1_Status = r1_Status;
        }

        public String getR2_RefundType() {
            return r2_RefundType;
        }

        public void setR2_RefundType(String r2_RefundType) {
            this.r2_RefundType = r2_RefundType;
        }

        public String getR3_Balance() {
            return r3_Balance;
        }

        public void setR3_Balance(String r3_Balance) {
            this.r3_Balance = r3_Balance;
        }
    }
}
