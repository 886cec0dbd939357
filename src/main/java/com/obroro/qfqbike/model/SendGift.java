/*
 * Child row under a bike in the adopted-bike list, holding that bike's status and number;
 * getItemType returns the adapter's TYPE_LEVEL_1, so the multi-item adapter treats it as a level-1
 * item.
 */
package com.obroro.qfqbike.model;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.obroro.qfqbike.controller.adopt.MyCamelActivity;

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
        return MyCamelActivity.AdoptListAdapter.TYPE_LEVEL_1;
    }
}
