/*
 * Reply model for a bank card list: the status fields inherited from BaseDTOModel plus a data
 * object that holds a list of card entries. Data and R1_BankList are inner, non-static classes, so
 * each instance is bound to an enclosing instance of its outer class and cannot be made with a
 * plain new from a static context.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class BankListModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        /**
         * Null until setR1_BankList is called; the getter returns the stored list itself, so
         * callers see null and empty as separate cases.
         */
        private List<R1_BankList> r1_BankList;

        public void setR1_BankList(List<R1_BankList> r1_BankList) {
            this.r1_BankList = r1_BankList;
        }

        public List<R1_BankList> getR1_BankList() {
            return r1_BankList;
        }

        /**
         * Carries the same four text fields as BankCard but without a selection flag, so a
         * BankCard needs an extra isCheck value when built from it.
         */
        public class R1_BankList {

            private String bankname;
            private String cardId;
            private String imgurl;
            private String tailnum;

            public void setBankname(String bankname) {
                this.bankname = bankname;
            }

            public String getBankname() {
                return bankname;
            }

            public void setCardId(String cardId) {
                this.cardId = cardId;
            }

            public String getCardId() {
                return cardId;
            }

            public void setImgurl(String imgurl) {
                this.imgurl = imgurl;
            }

            public String getImgurl() {
                return imgurl;
            }

            public void setTailnum(String tailnum) {
                this.tailnum = tailnum;
            }

            public String getTailnum() {
                return tailnum;
            }

        }

    }

}
