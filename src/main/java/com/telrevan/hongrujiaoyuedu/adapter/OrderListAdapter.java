/*
 * Shows the courses of one order inside an OrderAdapter row, one row per course with its title and
 * current price. It reads a list it does not own, which OrderAdapter refills in place before
 * calling notifyDataSetChanged, so this adapter never copies or replaces it. Taps go to an
 * optional OnItemViewClickListener with the row's position.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.OrderBean;

import java.util.List;

/**
 * 我的订单详情课程适配器
 */
public class OrderListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<OrderBean.ChargeBean> chargeBean;
    private OnItemViewClickListener onItemViewClickListener;


    public OrderListAdapter(Context context, List<OrderBean.ChargeBean> chargeBeen) {
        this.context = context;
        this.chargeBean = chargeBeen;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_order_detail, null);
        ViewHolder holder = new ViewHolder(context, view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        mHolder.tvTitle.setText(chargeBean.get(position).getTitle());
        mHolder.tvPrice.setText("现价: ¥"+chargeBean.get(position).getPrice());
        // The listener is checked on each tap rather than at bind time, so it may be set before or
        // after rows are bound. The position is also read at tap time, so it reflects any later
        // shifts.
        mHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemViewClickListener != null) {
                    onItemViewClickListener.onItemViewClick(mHolder.itemView, mHolder.getLayoutPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return chargeBean.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTitle;
        private TextView tvPrice;
        /**
         * Holds the same view that the base class already keeps in its own itemView field.
         */
        private View itemView;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.itemView = itemView;
            this.tvTitle = (TextView) itemView.findViewById(R.id.tv_order_name);
            this.tvPrice = (TextView) itemView.findViewById(R.id.tv_order_price);
        }

    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    /**
     * Package-private, so only classes in this package, such as OrderAdapter, can implement it.
     */
    interface OnItemViewClickListener {
        void onItemViewClick(View view, int position);
    }
}
