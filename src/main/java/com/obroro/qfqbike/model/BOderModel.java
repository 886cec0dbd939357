/*
 * Response model whose data object wraps one more string that is also named data, so callers read
 * it as getData().getData(); both levels may be null.
 */
package com.obroro.qfqbike.model;

/*
蓝牙开锁订单
 */

public class BOderModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String data;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }
    }
}
