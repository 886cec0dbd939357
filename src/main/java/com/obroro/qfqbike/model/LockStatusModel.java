/*
 * Extends BaseDTOModel with a data object holding one int lock status, which reads 0 until
 * setR1_Status assigns it.
 */
package com.obroro.qfqbike.model;

/*
车锁状态
 */

public class LockStatusModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private int r1_Status;

        public int getR1_Status() {
            return r1_Status;
        }

        public void setR1_Status(int r1_Status) {
            this.r1_Status = r1_Status;
        }
    }
}
