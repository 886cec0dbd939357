/*
 * Extends BaseDTOModel with a data object carrying the list of fault types; each list entry pairs
 * a fault id with its display name.
 */
package com.obroro.qfqbike.model;

import java.util.List;

/*
故障类型
 */

public class FaultModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private List<R1_FaultList> r1_FaultList;

        public List<R1_FaultList> getR1_FaultList() {
            return r1_FaultList;
        }

        public void setR1_FaultList(List<R1_FaultList> r1_FaultList) {
            this.r1_FaultList = r1_FaultList;
        }

        /**
         * The fault id is a String rather than a number, so comparisons must use string equality;
         * an unset field reads null.
         */
        public class R1_FaultList {

            private String faultId;
            private String faultName;

            public String getFaultId() {
                return faultId;
            }

            public void setFaultId(String faultId) {
                this.faultId = faultId;
            }

            public String getFaultName() {
                return faultName;
            }

            public void setFaultName(String faultName) {
                this.faultName = faultName;
            }
        }
    }
}
