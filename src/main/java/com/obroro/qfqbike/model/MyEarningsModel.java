/*
 * Extends BaseDTOModel with a Data object that holds three text totals and a list of
 * R4_ReturnsList entries, each pairing a returns string with a time string. Values pass through
 * the setters and getters unchanged. Nothing converts the strings to numbers or dates, so any
 * arithmetic or formatting is left to the caller.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class MyEarningsModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class: an instance keeps a reference to its MyEarningsModel and needs one
     * to be created.
     */
    public class Data {

        private String r1_YesterdayReturns;
        private String r2_TotalReturns;
        private String r3_WeekReturns;
        /**
         * Stays null until setR4_ReturnsList is called. The setter stores the given list itself,
         * so later changes to that list show through the getter.
         */
        private List<R4_ReturnsList> r4_ReturnsList;

        public void setR1_YesterdayReturns(String r1_YesterdayReturns) {
            this.r1_YesterdayReturns = r1_YesterdayReturns;
        }

        public String getR1_YesterdayReturns() {
            return r1_YesterdayReturns;
        }

        public void setR2_TotalReturns(String r2_TotalReturns) {
            this.r2_TotalReturns = r2_TotalReturns;
        }

        public String getR2_TotalReturns() {
            return r2_TotalReturns;
        }

        public void setR3_WeekReturns(String r3_WeekReturns) {
            this.r3_WeekReturns = r3_WeekReturns;
        }

        public String getR3_WeekReturns() {
            return r3_WeekReturns;
        }

        public void setR4_ReturnsList(List<R4_ReturnsList> r4_ReturnsList) {
            this.r4_ReturnsList = r4_ReturnsList;
        }

        public List<R4_ReturnsList> getR4_ReturnsList() {
            return r4_ReturnsList;
        }

        public class R4_ReturnsList {

            private String returns;
            private String time;

            public void setReturns(String returns) {
                this.returns = returns;
            }

            public String getReturns() {
                return returns;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getTime() {
                return time;
            }
        }
    }
}
