/*
 * Backs a RecyclerView list of messages where each row shows a title, a date built from the
 * message's ctime, and a dot while the message is unread. Taps and long presses go to an
 * OnClickItemListenered with the row's position at the moment of the tap. addData replaces the
 * whole list and removeData drops one row. Both edit the same List instance passed to the
 * constructor, so the caller's own list changes with them.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Msg;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;

import java.util.List;

public class InformationListAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<Msg> datas;
    private OnClickItemListenered onClickItemListenered;


    public InformationListAdapter(Context context, List<Msg> datas) {
        this.context = context;
        this.datas = datas;


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(context).inflate(R.layout.information_list_item, null);

        ViewHolder holder = new ViewHolder(context, view);

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        // A null entry is skipped, and the row's views are left as they are.
        Msg message = datas.get(position);
        if (message != null) {
            mHolder.tvInformationName.setText(datas.get(position).getTitle());

            /**
             * 设置日期时间格式
             */
            String time = StringUtils.stringToTime(Long.valueOf(datas.get(position).getCtime() + "000"), "yyyy-MM-dd");
            // ctime holds seconds, and appending "000" turns it into milliseconds before
            // formatting, so "12" becomes 12000.
            mHolder.tvInformationDate.setText(time);

            // Handlers are attached only if a listener is already set when the row is bound, and
            // rows bound earlier get none until they are bound again.
            if (onClickItemListenered != null) {
                mHolder.ll_information_item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The position is read when the tap happens rather than captured at bind
                        // time, so it stays right after removeData shifts rows.
                        int pos = mHolder.getLayoutPosition();
                        onClickItemListenered.onItemClicked(pos);
                    }
                });
                mHolder.ll_information_item.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        int pos = mHolder.getLayoutPosition();
                        onClickItemListenered.onLongItemClicked(pos);
                        // Returning true consumes the long press, so no ordinary click follows it.
                        return true;
                    }
                });
            }

            // is_read 0 means unread. Both branches set the visibility because holders are reused,
            // and INVISIBLE keeps the space the dot takes in the row.
            if (datas.get(position).getIs_read() == 0) {
                mHolder.dot.setVisibility(View.VISIBLE);
            } else {
                mHolder.dot.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }


    public void addData(List<Msg> msgList) {
        // Despite the name, this replaces rather than appends: old items are cleared first and
        // then the whole list is redrawn.
        datas.clear();
        datas.addAll(msgList);
        notifyDataSetChanged();
    }

    public void removeData(int position) {
        datas.remove(position);
        // notifyItemRemoved animates the single removal, and the range change then rebinds every
        // remaining row. position must lie in 0..size-1, or remove throws.
        notifyItemRemoved(position);
        notifyItemRangeChanged(0, datas.size());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView tvInformationDate;
        private TextView tvInformationName;
        private LinearLayout ll_information_item;
        private View dot;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            this.ll_information_item = itemView.findViewById(R.id.rl_information_list_item);
            this.tvInformationDate = itemView.findViewById(R.id.tv_information_data);
            this.tvInformationName = itemView.findViewById(R.id.tv_information_name);
            this.dot=itemView.findViewById(R.id.dot);

        }
    }

    public void setOnClickItemListenered(OnClickItemListenered onClickItemListenered) {
        this.onClickItemListenered = onClickItemListenered;
    }

    public interface OnClickItemListenered {
        void onItemClicked(int position);

        void onLongItemClicked(int position);
    }
}
