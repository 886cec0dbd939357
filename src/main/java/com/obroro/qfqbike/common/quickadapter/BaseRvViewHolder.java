/*
 * Adds chained setters to the library view holder. Each one finds an ImageView by id, passes the
 * path to one of three ImageLoaderManager loaders and returns the holder.
 */
package com.obroro.qfqbike.common.quickadapter;

import android.view.View;
import android.widget.ImageView;

import com.obroro.qfqbike.util.ImageLoaderManager;

public class BaseRvViewHolder extends com.chad.library.adapter.base.BaseViewHolder {

	public BaseRvViewHolder(View itemView) {
		super(itemView);
	}
    /**
     * The view behind viewId must be an ImageView, or the assignment from the generic getView
     * fails its cast.
     */
    public BaseRvViewHolder setBigImageURL(int viewId, String imagepath){
        ImageView iv = getView(viewId);
        ImageLoaderManager.setLoadBigImg(imagepath, iv);
        return this;
    }
	
	public BaseRvViewHolder setImageURL(int viewId, String imagepath){
	    ImageView iv = getView(viewId);
	    ImageLoaderManager.setLoadPhoto(imagepath, iv);
		return this;
	}
	
	public BaseRvViewHolder setHeaderImageURL(int viewId, String imagepath){
	    ImageView iv = getView(viewId);
	    ImageLoaderManager.setLoadHeader(imagepath, iv);
		return this;
	}
}
