/*
 * Lists voice items, each showing its test name and a play count formatted through the
 * video_play_num string resource, and draws one chosen row in the main blue colour. setTextColor
 * picks that row by position and rebinds every row, and each bind paints both text views either
 * highlighted or normal. Clicks and long clicks go to one optional listener that receives the item
 * view and the layout position.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Voice;

import java.util.List;

public class CourseVoiceListAdapter extends RecyclerView.Adapter<CourseVoiceListAdapter.ViewHolder> {


    private Context context;
    private List<Voice> data;
    private OnItemClickLitener mOnItemClickLitener;
    /**
     * Only the row whose position equals this value is drawn in the highlight colour. setTextColor
     * overwrites it.
     */
    private int pos = 10000000;

    public CourseVoiceListAdapter(Context context, List<Voice> data) {
        this.context = context;
        this.data = data;
    }

    /**
     * notifyDataSetChanged rebinds every row, so both the previously highlighted row and the new
     * one are repainted. A position outside 0 to size-1 highlights no row.
     */
    public void setTextColor(int position){
        pos = position;
        notifyDataSetChanged();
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

        // Inflation uses the parent's context, while binding takes resources from the context
        // passed to the constructor.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.course_list_item1, null));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (data != null) {
            holder.tvContent.setText(data.get(position).getTest_name());
            holder.tvPlayNum.setText(context.getResources().getString(R.string.video_play_num, data.get(position).getPlay_num()));

            // Both branches set both colours, so a recycled holder never keeps the highlight of a
            // row it showed before.
            if (position==pos){
                holder.tvContent.setTextColor(context.getResources().getColor(R.color.main_blue));
                holder.tvPlayNum.setTextColor(context.getResources().getColor(R.color.main_blue));
            }else {
                holder.tvContent.setTextColor(context.getResources().getColor(R.color.text_normal_black));
                holder.tvPlayNum.setTextColor(context.getResources().getColor(R.color.opacity_default_black));
            }

        }

        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This local pos hides the field. It holds the clicked row's current layout
                    // position, not the highlighted row.
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemClick(holder.itemView, pos);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int pos = holder.getLayoutPosition();
                    mOnItemClickLitener.onItemLongClick(holder.itemView, pos);
                    // Returning false marks the long press as not consumed, so on release the view
                    // can still deliver onItemClick for the same row.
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

        private TextView tvContent;
        private TextView tvPlayNum;

        public ViewHolder(View itemView) {
            super(itemView);
            tvContent = (TextView) itemView.findViewById(R.id.tv_content);
            tvPlayNum = (TextView) itemView.findViewById(R.id.tv_play_num);
        }
    }
}
