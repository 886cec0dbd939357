/*
 * Reply model for an earnings detail view. Besides the inherited status fields it holds one Data
 * object with a Page, a list of detail entries, and total earnings and withdraw amounts kept as
 * text. Data and R1_DetailList are inner classes, so each instance is bound to an enclosing
 * instance of its outer class.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class EarningsDetailModel extends BaseDTOModel{

    private Data data ;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private Page page ;
        /**
         * Null until set; the getter returns the stored list itself, so a null list and an empty
         * one are different cases to handle.
         */
        private List<R1_DetailList> r1_DetailList;
        /**
         * Amounts are Strings; any sum or comparison needs parsing first, for example new
         * BigDecimal("12.50").
         */
        private String totalEarnings;
        private String withdraw ;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

        public void setR1_DetailList(List<R1_DetailList> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        public List<R1_DetailList> getR1_DetailList() {
            return r1_DetailList;
        }

        public void setTotalEarnings(String totalEarnings) {
            this.totalEarnings = totalEarnings;
        }

        public String getTotalEarnings() {
            return totalEarnings;
        }

        public void setWithdraw(String withdraw) {
            this.withdraw = withdraw;
        }

        public String getWithdraw() {
            return withdraw;
        }

        /**
         * One entry: bank name and card tail number, bike number, amount and time, all text with
         * no validation.
         */
        public class R1_DetailList {

            private String bankName;
            private String bikeNo;
            private String money;
            private String tailNum;
            private String time;

            public void setBankName(String bankName) {
                this.bankName = bankName;
            }

            public String getBankName() {
                return bankName;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public String getBikeNo() {
                return bikeNo;
            }

            public void setMoney(String money) {
                this.money = money;
            }

            public String getMoney() {
                return money;
            }

            public void setTailNum(String tailNum) {
                this.tailNum = tailNum;
            }

            public String getTailNum() {
                return tailNum;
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
