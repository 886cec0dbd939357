package com.obroro.qfqbike.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/*
认养单车列表的展开项: 赠送
 */

public class SendGift implements MultiItemEntity {

    private String status;
    private String bikeNo;

    public SendGift(String status, String bikeNo) {
        this.status = status;
        this.bikeNo = bikeNo;
    }

    public String getStatus() {
        return status;
    }

    public String getBikeNo() {
        return bikeNo;
    }

    @Override
    public int getItemType() {
        return 1;
    }
}
