/*
 * Reply model whose data is a single String, alongside the inherited code and codeMsg.
 */
package com.obroro.qfqbike.model;

public class GetPicModel extends BaseDTOModel {

    String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
