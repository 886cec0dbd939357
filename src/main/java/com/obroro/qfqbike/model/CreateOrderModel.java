/*
 * Extends BaseDTOModel with a nested data object holding two strings, the order info and the order
 * number, each read and written through plain accessors.
 */
package com.obroro.qfqbike.model;

/*
创建订单结果
 */

public class CreateOrderModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    /**
     * Data is an inner, non-static class, so creating one directly needs an enclosing
     * CreateOrderModel instance.
     */
    public class Data {

        private String r1_OrderInfo;
        private String r2_OrderNo;

        public String getR1_OrderInfo() {
            return r1_OrderInfo;
        }

        public void setR1_OrderInfo(String r1_OrderInfo) {
            this.r1_OrderInfo = r1_OrderInfo;
        }

        public String getR2_OrderNo() {
            return r2_OrderNo;
        }

        public void setR2_OrderNo(String r2_OrderNo) {
            this.r2_OrderNo = r2_OrderNo;
        }
    }
}
