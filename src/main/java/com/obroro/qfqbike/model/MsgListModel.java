/*
 * Reply model for a message list: inherited status fields plus data holding a list of message
 * entries, each with image URL, detail, id, intro and title as Strings.
 */
package com.obroro.qfqbike.model;

import java.util.List;

public class MsgListModel extends BaseDTOModel {

    private Data data ;

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public class Data {

        /**
         * Null until set; the getter returns the stored list itself.
         */
        private List<R1_MsgList> r1_MsgList;

        public List<R1_MsgList> getR1_MsgList() {
            return r1_MsgList;
        }

        public void setR1_MsgList(List<R1_MsgList> r1_MsgList) {
            this.r1_MsgList = r1_MsgList;
        }

        public class R1_MsgList {

            private String ImgUrl;
            private String detail;
            private String msgId;
            private String msgIntro;
            private String msgTitle;

            public String getImgUrl() {
                return ImgUrl;
            }

            public void setImgUrl(String imgUrl) {
                ImgUrl = imgUrl;
            }

            public String getDetail() {
                return detail;
            }

            public void setDetail(String detail) {
                this.detail = detail;
            }

            public String getMsgId() {
                return msgId;
            }

            public void setMsgId(String msgId) {
                this.msgId = msgId;
            }

            public String getMsgIntro() {
                return msgIntro;
            }

            public void setMsgIntro(String msgIntro) {
                this.msgIntro = msgIntro;
            }

            public String getMsgTitle() {
                return msgTitle;
            }

            public void setMsgTitle(String msgTitle) {
                this.msgTitle = msgTitle;
            }

        }

    }

}
