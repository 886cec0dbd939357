/*
 * Models a paged list of routes: Data pairs a Page object with a list of R1_RoutesList entries.
 * Each entry records a bike number, start and end times, an r2_BaseTime string, an r3_Perpice
 * float and a route id. Every accessor only stores or returns its field, so no validation or
 * conversion happens here.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class MyRouteModel extends BaseDTOModel {

    private Data data;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        private Page page;
        private List<R1_RoutesList> r1_RoutesList;

        public void setPage(Page page) {
            this.page = page;
        }

        public Page getPage() {
            return page;
        }

        public void setR1_RoutesList(List<R1_RoutesList> r1_RoutesList) {
            this.r1_RoutesList = r1_RoutesList;
        }

        public List<R1_RoutesList> getR1_RoutesList() {
            return r1_RoutesList;
        }

        public class R1_RoutesList {

            private String bikeNo;
            /**
             * Boxed Long, so the field is null until it is set. Unboxing it, for example in
             * endTime - startTime, throws NullPointerException when either side is missing.
             */
            private Long endTime;
            private String r2_BaseTime;
            /**
             * Primitive float, so it reads 0.0 when never set, and a missing value cannot be told
             * apart from a real zero.
             */
            private float r3_Perpice;
            private String routeId;
            private Long startTime;

            public void setR3_Perpice(float r3_Perpice) {
                this.r3_Perpice = r3_Perpice;
            }

            public float getR3_Perpice() {
                return r3_Perpice;
            }

            public void setR2_BaseTime(String r2_BaseTime) {
                this.r2_BaseTime = r2_BaseTime;
            }

            public String getR2_BaseTime() {
                return r2_BaseTime;
            }

            public void setBikeNo(String bikeNo) {
                this.bikeNo = bikeNo;
            }

            public String getBikeNo() {
                return bikeNo;
            }

            public void setEndTime(Long endTime) {
                this.endTime = endTime;
            }

            public Long getEndTime() {
                return endTime;
            }

            public void setRouteId(String routeId) {
                this.routeId = routeId;
            }

            public String getRouteId() {
                return routeId;
            }

            public void setStartTime(Long startTime) {
                this.startTime = startTime;
            }

            public Long getStartTime() {
                return startTime;
            }
        }
    }
}
