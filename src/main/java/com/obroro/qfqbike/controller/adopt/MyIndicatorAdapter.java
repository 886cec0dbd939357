/*
 * Supplies one tab view per string in the given titles list to a shizhefei Indicator, inflating
 * tab_item and putting the title into its tv_tab text view.
 */
package com.obroro.qfqbike.controller.adopt;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.shizhefei.view.indicator.Indicator;
import com.obroro.qfqbike.R;

import java.util.ArrayList;

/**
 * Description: indicator adapter<br>
 */
public class MyIndicatorAdapter extends Indicator.IndicatorAdapter {
    private Context context;
    private ArrayList<String> titles;


    public MyIndicatorAdapter(Context context, ArrayList<String> titles) {
        this.titles = titles;
        this.context = context;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as is, and only a null convertView causes a new inflation. The
        // title is set in both cases, so reused tabs show the right text.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.tab_item, parent, false);
        }
        TextView mTvTab = (TextView) convertView.findViewById(R.id.tv_tab);
        mTvTab.setText(titles.get(position));
        return convertView;
    }
}
