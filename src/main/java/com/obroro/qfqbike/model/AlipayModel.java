/*
 * Response model whose data object carries one r1_Certification string on top of BaseDTOModel's
 * fields; that string stays null when never set.
 */
package com.obroro.qfqbike.model;

/*
身份验证/押金结果
 */

public class AlipayModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_Certification;

        public String getR1_Certification() {
            return r1_Certification;
        }

        public void setR1_Certification(String r1_Certification) {
            this.r1_Certification = r1_Certification;
        }
    }
}
