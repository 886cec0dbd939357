/*
 * Divider decoration that fixes both the item width and the item height at 1 for the sizing done
 * by DividerItemDecoration.
 */
package com.obroro.qfqbike.common.recyclerview;

import android.content.Context;

public class DividerLineItemDecoration extends DividerItemDecoration{
   
    public DividerLineItemDecoration(Context context) {
        super(context);
    }

    @Override
    protected int getItemWidth() {
        return 1;
    }

    @Override
    protected int getItemHeight() {
        return 1;
    }
   
}
