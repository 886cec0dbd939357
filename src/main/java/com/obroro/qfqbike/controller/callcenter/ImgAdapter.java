/*
 * Binds each slot string to a grid cell: an empty string shows the choose placeholder as the
 * view's background, and any other value is loaded as an image URL through the project holder,
 * which createBaseViewHolder supplies.
 */
package com.obroro.qfqbike.controller.callcenter;

import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.obroro.qfqbike.R;
import com.obroro.qfqbike.common.quickadapter.BaseRvViewHolder;

import java.util.List;

public   class ImgAdapter extends BaseQuickAdapter<String,BaseRvViewHolder> {

    public ImgAdapter(int layoutResId, List data) {
        super(layoutResId, data);
    }

    @Override
    protected BaseRvViewHolder createBaseViewHolder(View view) {
        return new BaseRvViewHolder(view);
    }
    @Override
    protected void convert(BaseRvViewHolder helper, String url) {
        if(TextUtils.isEmpty(url)){
            helper.setBackgroundRes(R.id.iv_choose, R.drawable.img_choose);
        }else {
            helper.setHeaderImageURL(R.id.iv_choose,url);
        }
    }

}
