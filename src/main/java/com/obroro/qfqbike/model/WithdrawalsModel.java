/*
 * Extends BaseDTOModel with a Data object that holds r1_BankName, r2_CardId, r3_Tailnum, r4_Money,
 * r5_WIthdrawType, r6_ImgUrl and r7_Lowest, all as text. The model and Data both implement
 * Serializable. Because Data is a non-static inner class, serializing it also writes the enclosing
 * WithdrawalsModel.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class WithdrawalsModel extends BaseDTOModel implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Each of the seven fields starts as null and is only changed by its setter, with no checks on
     * format or length.
     */
    public class Data implements Serializable{

        private String r1_BankName;
        private String r2_CardId;
        private String r3_Tailnum;
        private String r4_Money;
        private String r5_WIthdrawType;
        private String r6_ImgUrl;
        /**
         * Kept as a string like r4_Money, so comparing the two numerically requires parsing both
         * first.
         */
        private String r7_Lowest;

        public String getR7_Lowest() {
            return r7_Lowest;
        }

        public void setR7_Lowest(String r7_Lowest) {
            this.r7_Lowest = r7_Lowest;
        }

        public String getR6_ImgUrl() {
            return r6_ImgUrl;
        }

        public void setR6_ImgUrl(String r6_ImgUrl) {
            this.r6_ImgUrl = r6_ImgUrl;
        }

        public void setR1_BankName(String r1_BankName) {
            this.r1_BankName = r1_BankName;
        }

        public String getR1_BankName() {
            return r1_BankName;
        }

        public void setR2_CardId(String r2_CardId) {
            this.r2_CardId = r2_CardId;
        }

        public String getR2_CardId() {
            return r2_CardId;
        }

        public void setR3_Tailnum(String r3_Tailnum) {
            this.r3_Tailnum = r3_Tailnum;
        }

        public String getR3_Tailnum() {
            return r3_Tailnum;
        }

        public void setR4_Money(String r4_Money) {
            this.r4_Money = r4_Money;
        }

        public String getR4_Money() {
            return r4_Money;
        }

        public void setR5_WIthdrawType(String r5_WIthdrawType) {
            this.r5_WIthdrawType = r5_WIthdrawType;
        }

        public String getR5_WIthdrawType() {
            return r5_WIthdrawType;
        }
    }
}
