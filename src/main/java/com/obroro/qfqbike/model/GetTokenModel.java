/*
 * Reply model carrying one String in a field spelled Data with a capital D.
 */
package com.obroro.qfqbike.model;

public class GetTokenModel extends BaseDTOModel {

    private String Data;

    public String getData() {
        return Data;
    }

    public void setData(String data) {
        Data = data;
    }
}
