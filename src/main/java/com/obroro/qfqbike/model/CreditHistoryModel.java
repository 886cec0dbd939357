/*
 * Extends BaseDTOModel with a data object that pairs paging information with a list of credit
 * entries. Callers reach an entry through getData and then getR1_CreditList, and read the page
 * position from the same Data.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
信用积分历史
 */

public class CreditHistoryModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class, so each instance belongs to an enclosing CreditHistoryModel; both
     * fields stay null until their setters run.
     */
    public class Data {

        private Page page;
        private List<R1_CreditList> r1_CreditList;

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public List<R1_CreditList> getR1_CreditList() {
            return r1_CreditList;
        }

        public void setR1_CreditList(List<R1_CreditList> r1_CreditList) {
            this.r1_CreditList = r1_CreditList;
        }

        /**
         * One credit entry, nested two levels deep. All four values, scorc included, are kept as
         * text, so any arithmetic on them needs parsing first.
         */
        public class R1_CreditList {

            private String remark;
            private String time;
            private String type;
            private String scorc;

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public String getTime() {
                return time;
            }

            public void setTime(String time) {
                this.time = time;
            }

            public String getType() {
                return type;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getScorc() {
                return scorc;
            }

            public void setScorc(String scorc) {
                this.scorc = scorc;
            }
        }
    }
}
