/*
 * Reply model for login: inherited status fields plus data with user id, access token and
 * certification as Strings, and a foregift amount as a double.
 */
package com.obroro.qfqbike.model;

/*
用户登录信息实体类
 */

public class LoginModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {
        private String r1_UserId;
        private String r2_AccessToken;
        private String r3_Certification;
        /**
         * Primitive double: it reads 0.0, not null, when never set, so a missing value and a zero
         * amount look alike.
         */
        private double r4_Foregift;

        public void setR1_UserId(String r1_UserId) {
            this.r1_UserId = r1_UserId;
        }

        public String getR1_UserId() {
            return r1_UserId;
        }

        public void setR2_AccessToken(String r2_AccessToken) {
            this.r2_AccessToken = r2_AccessToken;
        }

        public String getR2_AccessToken() {
            return r2_AccessToken;
        }

        public void setR3_Certification(String r3_Certification) {
            this.r3_Certification = r3_Certification;
        }

        public String getR3_Certification() {
            return r3_Certification;
        }

        public void setR4_Foregift(double r4_Foregift) {
            this.r4_Foregift = r4_Foregift;
        }

        public double getR4_Foregift() {
            return r4_Foregift;
        }

    }

}
