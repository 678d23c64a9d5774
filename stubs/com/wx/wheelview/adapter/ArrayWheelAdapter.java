// Stand-in for ArrayWheelAdapter of the WheelView library (com.wx.wheelview), written for this project:
// one centred line of text per item; with loop on, the items repeat so the wheel turns round.
package com.wx.wheelview.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.wx.wheelview.widget.WheelView;

import java.util.ArrayList;
import java.util.List;

public class ArrayWheelAdapter extends BaseAdapter {
    public static final int LOOP_REPEAT = 1000;
    private final Context context;
    private List<String> data = new ArrayList<>();
    private boolean loop;

    public ArrayWheelAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<String> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return loop ? data.size() * LOOP_REPEAT : data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position % data.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) convertView;
        if (view == null) {
            view = new TextView(context);
            view.setGravity(Gravity.CENTER);
            view.setTextSize(16);
            view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) (WheelView.ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density)));
        }
        view.setText(getItem(position));
        return view;
    }
}
