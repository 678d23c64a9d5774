/*
 * Lists lesson names from Voice items in a ListView, colouring the row at pos main_blue and every
 * other row the normal black. setTextColor moves the highlight and redraws the list.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Voice;

import java.util.List;

/**
 * Lesson names of the video catalogue. The row of the lesson playing is drawn in main_blue.
 */
public class VideoDirectoryListViewAdapter extends BaseAdapter {

    private Activity context;
    private List<Voice> data;
    /**
     * Index of the highlighted row; a value outside the list highlights nothing.
     */
    private int pos;

    public VideoDirectoryListViewAdapter(Activity context, List<Voice> data, int position) {
        this.context = context;
        this.data = data;
        this.pos = position;
    }

    public void setTextColor(int position) {
        pos = position;
        // Redrawing makes the old row lose the colour and the new row gain it.
        notifyDataSetChanged();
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = context.getLayoutInflater().inflate(R.layout.item_video_directory, parent, false);
        }
        TextView tvName = (TextView) convertView.findViewById(R.id.tv_directory_name);
        tvName.setText(data.get(position).getTest_name());
        // The colour is set on every bind because a recycled row may still carry the highlight
        // from another position.
        tvName.setTextColor(context.getResources().getColor(position == pos ? R.color.main_blue : R.color.text_normal_black));
        return convertView;
    }
}
