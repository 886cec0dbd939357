/*
 * Extends BaseDTOModel with a data object holding the invitation code and a sendnum value, both
 * kept as strings and null until set.
 */
package com.obroro.qfqbike.model;

/*
我的邀请码
 */

public class MyInvitationModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_Invitation;
        /**
         * Kept as a String like the code itself, so any numeric use needs parsing first.
         */
        private String sendnum;

        public String getR1_Invitation() {
            return r1_Invitation;
        }

        public void setR1_Invitation(String r1_Invitation) {
            this.r1_Invitation = r1_Invitation;
        }

        public String getSendnum() {
            return sendnum;
        }

        public void setSendnum(String sendnum) {
            this.sendnum = sendnum;
        }
    }
}
