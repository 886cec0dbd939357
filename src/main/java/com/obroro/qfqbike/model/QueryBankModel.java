/*
 * Extends BaseDTOModel with a data object holding one string, the bank name, which reads null
 * until setR1_BankName assigns it.
 */
package com.obroro.qfqbike.model;

/*
银行卡所属银行
 */

public class QueryBankModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private String r1_BankName;

        public String getR1_BankName() {
            return r1_BankName;
        }

        public void setR1_BankName(String r1_BankName) {
            this.r1_BankName = r1_BankName;
        }
    }
}
