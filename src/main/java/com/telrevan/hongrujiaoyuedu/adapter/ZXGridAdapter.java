/*
 * Supplies the cells of a category grid, where each ZXGridItem gives an icon resource and a name.
 * Cells are inflated from item_zx_grid only when no recycled view is passed in.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.ZXGridItem;

import java.util.List;

/**
 * Cells of the news-category grid: icon and name.
 */
public class ZXGridAdapter extends BaseAdapter {

    private Context context;
    private List<ZXGridItem> data;

    public ZXGridAdapter(Context context, List<ZXGridItem> data) {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled convertView is reused, so the icon and name are set again below for every
            // position.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_zx_grid, parent, false);
        }
        ImageView ivIcon = (ImageView) convertView.findViewById(R.id.iv_zx_icon);
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_zx_name);
        ivIcon.setImageResource(data.get(position).getResId());
        tvName.setText(data.get(position).getName());
        return convertView;
    }
}
