/*
 * Extends BaseDTOModel with one nested Data object that carries three text values: r1_TotalCredit,
 * r2_EvaluateTime and r3_CreditChange. Each value is stored and returned unchanged, with no
 * parsing or checks.
 */
package com.obroro.qfqbike.model;

public class MyCreditModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is a non-static inner class, so each instance is tied to an enclosing MyCreditModel and
     * cannot be created without one.
     */
    public class Data {

        private String r1_TotalCredit;
        private String r2_EvaluateTime;
        private String r3_CreditChange;

        public void setR1_TotalCredit(String r1_TotalCredit) {
            this.r1_TotalCredit = r1_TotalCredit;
        }

        public String getR1_TotalCredit() {
            return r1_TotalCredit;
        }

        public void setR2_EvaluateTime(String r2_EvaluateTime) {
            this.r2_EvaluateTime = r2_EvaluateTime;
        }

        public String getR2_EvaluateTime() {
            return r2_EvaluateTime;
        }

        public void setR3_CreditChange(String r3_CreditChange) {
            this.r3_CreditChange = r3_CreditChange;
        }

        public String getR3_CreditChange() {
            return r3_CreditChange;
        }
    }
}
