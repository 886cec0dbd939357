/*
 * Extends BaseDTOModel with a list of RechargeItem entries, each holding an id, two float values
 * renum and giftnum, and a check flag.
 */
package com.obroro.qfqbike.model;

import java.util.ArrayList;

public class RechargeModel extends BaseDTOModel {

    private ArrayList<RechargeItem> data;

    public ArrayList<RechargeItem> getData() {
        return data;
    }

    public void setData(ArrayList<RechargeItem> data) {
        this.data = data;
    }

    public class RechargeItem {

        private String id;
        private float renum;
        private float giftnum;
        /**
         * Defaults to false. Its accessors are isCheck() and setCheck(), so JavaBeans
         * introspection sees a property named check rather than isCheck.
         */
        private boolean isCheck;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public float getRenum() {
            return renum;
        }

        public void setRenum(float renum) {
            this.renum = renum;
        }

        public float getGiftnum() {
            return giftnum;
        }

        public void setGiftnum(float giftnum) {
            this.giftnum = giftnum;
        }

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }
    }
}
