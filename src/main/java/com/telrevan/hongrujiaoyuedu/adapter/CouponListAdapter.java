/*
 * Shows a list of coupons and styles each one by its status. Status 1 gets a colour background,
 * red amount text and a gray date; any other status gets an image background with translucent
 * black text. Both cases show the amount cut to its whole part and the expiry date in a
 * year-month-day pattern followed by 到期. setData swaps the whole list and redraws, and an optional
 * listener receives clicks with the layout position and the view.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Coupon;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;

import java.util.List;

public class CouponListAdapter extends RecyclerView.Adapter {


    private OnItemViewClickListener onItemViewClickListener;
    private Context context;
    private List<Coupon> datas;

    public CouponListAdapter(Context mContext,List<Coupon> datas){
        this.context = mContext;
        this.datas = datas;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_coupon_list,null);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        Coupon coupon = datas.get(position);
        // parseInt throws NumberFormatException for a null or non-numeric status, so the status
        // must be integer text such as "1" or "0".
        if (Integer.parseInt(coupon.getStatus()) == 1){
            // setBackgroundColor replaces any drawable set by the other branch, so a recycled
            // holder that changes status is repainted.
            mHolder.rlBackground.setBackgroundColor(context.getResources().getColor(R.color.coupon_background));
            mHolder.tv_charge.setText(getIntMoney(coupon));
            mHolder.tv_charge.setTextColor(context.getResources().getColor(R.color.red));
            mHolder.tv_money.setTextColor(context.getResources().getColor(R.color.red));
            mHolder.tv_youhuiquan.setTextColor(context.getResources().getColor(R.color.red));
            // Appending "000" to the expiry text multiplies it by 1000 as a decimal string, so
            // 1700000000 becomes 1700000000000. A non-numeric expiry makes Long.valueOf throw
            // NumberFormatException.
            String time = StringUtils.stringToTime(Long.valueOf((datas.get(position).getExpire_time() + "000"))
                    , "yyyy年MM月dd日");
            mHolder.tv_date.setText(time+"到期");
            mHolder.tv_date.setTextColor(context.getResources().getColor(R.color.text_gray));
        }else {
            // Both branches set every styled view, so no colour from a recycled holder's previous
            // status is left behind.
            mHolder.rlBackground.setBackground(context.getResources().getDrawable(R.drawable.img_youhuiquan2));
            mHolder.tv_charge.setText(getIntMoney(coupon));
            mHolder.tv_charge.setTextColor(context.getResources().getColor(R.color.text_transparency_black));
            mHolder.tv_money.setTextColor(context.getResources().getColor(R.color.text_transparency_black));
            mHolder.tv_youhuiquan.setTextColor(context.getResources().getColor(R.color.text_transparency_black));
            String time = StringUtils.stringToTime(Long.valueOf((datas.get(position).getExpire_time() + "000"))
                    , "yyyy年MM月dd日");
            mHolder.tv_date.setText(time+"到期");
            mHolder.tv_date.setTextColor(context.getResources().getColor(R.color.text_transparency_black));
        }


        // The listener is checked at bind time, so it must be registered before rows are bound.
        if (onItemViewClickListener != null){
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(mHolder.getLayoutPosition(),v);
                }
            });
        }

    }

    /**
     * Splits on a literal dot and keeps the part before it: "25.50" gives "25" and "30" gives
     * "30". The value is cut, not rounded, so "9.99" shows as "9".
     */
    private String getIntMoney(Coupon coupon) {
        String str = coupon.getMoney().split("\\.")[0];
        return str;
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Replaces the list reference and rebinds every row. The old list is no longer read.
     */
    public void setData(List<Coupon> datas){
        this.datas = datas;
        notifyDataSetChanged();
    }

     class ViewHolder extends RecyclerView.ViewHolder {

        /**
         * This field hides the itemView field of RecyclerView.ViewHolder but holds the same view
         * that is passed to super.
         */
        private View itemView;

        private RelativeLayout rlBackground;
        private TextView tv_youhuiquan;
        private TextView tv_date;
        private TextView tv_charge;
        private TextView tv_money;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            rlBackground = (RelativeLayout) itemView.findViewById(R.id.rl_background);
            tv_youhuiquan = (TextView) itemView.findViewById(R.id.tv_youhuiquan);
            tv_date = (TextView) itemView.findViewById(R.id.tv_date);
            tv_charge = (TextView) itemView.findViewById(R.id.tv_charge);
            tv_money = (TextView) itemView.findViewById(R.id.tv_money);
        }
    }

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface OnItemViewClickListener{
        void onItemViewClick(int position,View view);
    }
}
