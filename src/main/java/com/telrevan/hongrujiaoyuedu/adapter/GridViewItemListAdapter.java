package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.bean.DynamicListItem;

import java.util.List;

/**
 * Rows of news titles of one news category: ZXListAdapter's rows, with the two-method listener.
 */
public class GridViewItemListAdapter extends ZXListAdapter {

    public GridViewItemListAdapter(Activity context, List<DynamicListItem> data) {
        super(context, data);
    }

    public interface OnItemClickLitener extends ZXListAdapter.OnItemClickLitener {
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        super.setOnItemClickLitener(mOnItemClickLitener);
    }
}
