/*
 * Binds Video items to grid cells inflated from item_shi_pin, showing each title and loading each
 * picture with Glide. A click or long click on a cell goes to the listener that was set before
 * binding, together with the cell's current position.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Video;
import com.telrevan.hongrujiaoyuedu.data.Url;

import java.util.List;

/**
 * Grid cells of videos: thumbnail and title.
 */
public class ShiPinAdapter extends RecyclerView.Adapter<ShiPinAdapter.ViewHolder> {

    private Activity context;
    private List<Video> data;
    /**
     * Must be set before rows are bound for their clicks to be forwarded.
     */
    private OnItemClickLitener mOnItemClickLitener;

    public ShiPinAdapter(Activity context, List<Video> data) {
        this.context = context;
        this.data = data;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_shi_pin, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvTitle.setText(data.get(position).getTitle());
        // The picture address is Url.HOST with the item's img value appended; Glide.with(context)
        // ties the load to the activity's lifecycle.
        Glide.with(context).load(Url.HOST + data.get(position).getImg()).into(holder.ivPic);

        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so it follows later changes to the list.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // false leaves the long press unconsumed, so a click can follow it.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivPic;
        private TextView tvTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            // Both views are looked up once per holder and reused on every bind.
            ivPic = (ImageView) itemView.findViewById(R.id.iv_video_pic);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_video_title);
        }
    }
}
