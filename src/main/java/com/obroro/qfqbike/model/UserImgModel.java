/*
 * Extends BaseDTOModel with a data object holding the uploaded image URL as a string, which is
 * null until setR1_ImageUrl assigns it.
 */
package com.obroro.qfqbike.model;

/*
上传图片结果
 */

public class UserImgModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_ImageUrl;

        public String getR1_ImageUrl() {
            return r1_ImageUrl;
        }

        public void setR1_ImageUrl(String r1_ImageUrl) {
            this.r1_ImageUrl = r1_ImageUrl;
        }
    }
}
