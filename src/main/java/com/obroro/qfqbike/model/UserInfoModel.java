/*
 * Carries a user's profile and account figures. Data holds an R1_User with idCard, imageUrl,
 * nickname and phone, plus r2_Money as text, r3_Save and r5_Riding as doubles, and r4_Credit as an
 * int. The model, Data and R1_User all implement Serializable, so the whole tree can be passed or
 * stored as one object.
 */
package com.obroro.qfqbike.model;

import java.io.Serializable;

public class UserInfoModel extends BaseDTOModel implements Serializable {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data implements Serializable {

        /**
         * Null until set, so code reading nickname or phone through it must check for null first.
         */
        private R1_User r1_User;
        /**
         * r2_Money stays text, while r3_Save, r4_Credit and r5_Riding are primitives that read 0
         * or 0.0 when missing. Only r2_Money can show absence as null.
         */
        private String r2_Money;
        private double r3_Save;
        private int r4_Credit;
        private double r5_Riding;

        public R1_User getR1_User() {
            return r1_User;
        }

        public void setR1_User(R1_User r1_User) {
            this.r1_User = r1_User;
        }

        public String getR2_Money() {
            return r2_Money;
        }

        public void setR2_Money(String r2_Money) {
            this.r2_Money = r2_Money;
        }

        public double getR3_Save() {
            return r3_Save;
        }

        public void setR3_Save(double r3_Save) {
            this.r3_Save = r3_Save;
        }

        public int getR4_Credit() {
            return r4_Credit;
        }

        public void setR4_Credit(int r4_Credit) {
            this.r4_Credit = r4_Credit;
        }

        public double getR5_Riding() {
            return r5_Riding;
        }

        public void setR5_Riding(double r5_Riding) {
            this.r5_Riding = r5_Riding;
        }

        /**
         * Non-static inner class: serializing it also writes the enclosing Data and, through that,
         * the UserInfoModel.
         */
        public class R1_User implements Serializable{

            private String idCard;
            private String imageUrl;
            private String nickname;
            private String phone;

            public void setIdCard(String idCard) {
                this.idCard = idCard;
            }

            public String getIdCard() {
                return idCard;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getNickname() {
                return nickname;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getPhone() {
                return phone;
            }
        }
    }
}
