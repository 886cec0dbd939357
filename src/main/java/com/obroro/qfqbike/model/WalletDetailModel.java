/*
 * Extends BaseDTOModel with a data object that pairs paging information with a list of wallet
 * entries, laid out the same way as the credit history model. Callers go through getData to reach
 * both.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
钱包明细
 */

public class WalletDetailModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Non-static inner class; page and list stay null until set, so readers should check both
     * before use.
     */
    public class Data {

        private Page page;
        private List<R1_DetailList> r1_DetailList;

        public Page getPage() {
            return page;
        }

        public void setPage(Page page) {
            this.page = page;
        }

        public List<R1_DetailList> getR1_DetailList() {
            return r1_DetailList;
        }

        public void setR1_DetailList(List<R1_DetailList> r1_DetailList) {
            this.r1_DetailList = r1_DetailList;
        }

        /**
         * One wallet entry. Amount, pay item, pay time and payment are all Strings, so sums or
         * sorting by date need parsing first.
         */
        public class R1_DetailList {

            private String amount;
            private String payItem;
            private String payTime;
            private String payment;

            public String getAmount() {
                return amount;
            }

            public void setAmount(String amount) {
                this.amount = amount;
            }

            public String getPayItem() {
                return payItem;
            }

            public void setPayItem(String payItem) {
                this.payItem = payItem;
            }

            public String getPayTime() {
                return payTime;
            }

            public void setPayTime(String payTime) {
                this.payTime = payTime;
            }

            public String getPayment() {
                return payment;
            }

            public void setPayment(String payment) {
                this.payment = payment;
            }
        }
    }
}
