/*
 * Response model for adopting a bike: BaseDTOModel's fields plus a data object holding one
 * r1_AdoptlistId string, which stays null when never set.
 */
package com.obroro.qfqbike.model;

/*
认养单车结果
 */

public class AdoptBikeModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_AdoptlistId;

        public String getR1_AdoptlistId() {
            return r1_AdoptlistId;
        }

        public void setR1_AdoptlistId(String r1_AdoptlistId) {
            this.r1_AdoptlistId = r1_AdoptlistId;
        }
    }
}
