/*
 * Shows the courses in an order. Each row has a title, a lesson count, a price prefixed with the
 * yuan sign and a cover image loaded with Glide from Url.HOST plus the cover value. Rows use the
 * item_commit_order layout. An optional listener receives the clicked row's layout position
 * together with the clicked view.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.bumptech.glide.Glide;

import java.util.List;

public class ComOrderRecyclerViewAdapter extends RecyclerView.Adapter {

    private OnItemViewClickListener onItemViewClickListener;

    private List<CourseBean> courseBeanList;
    private Context context;
    public ComOrderRecyclerViewAdapter(Context context, List<CourseBean> courseBean) {
        this.context = context;
        this.courseBeanList = courseBean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
         // With a null parent the layout's root width and height params are dropped, and
         // RecyclerView falls back to its default params.
         View view= LayoutInflater.from(context).inflate(R.layout.item_commit_order,null);
        ViewHolder holder = new ViewHolder(context,view);
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final ViewHolder myHolder = (ViewHolder) holder;
        myHolder.tvTitle.setText(courseBeanList.get(position).getTitle());
        // Labels are built by plain concatenation, so a num of 12 shows as 课时：12 and a price of
        // 99.00 shows as ￥99.00.
        myHolder.tvTime.setText("课时："+courseBeanList.get(position).getNum());
        myHolder.tvPrice.setText("￥"+courseBeanList.get(position).getPrice());
        // The cover value is appended to Url.HOST exactly as it is.
        Glide.with(context).load(Url.HOST + courseBeanList.get(position).getCover()).into(myHolder.ivPicture);
        // The listener is checked at bind time, so it has to be registered before the list is
        // bound for clicks to be delivered.
        if (onItemViewClickListener != null){
            myHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // myHolder is final so the anonymous listener can use it. Its layout position
                    // is read at click time.
                    onItemViewClickListener.onItemViewClick(myHolder.getLayoutPosition(),v);
                }
            });
        }
    }

    @Override
    public int getItemCount() {

        return courseBeanList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder{

        /**
         * This field hides the itemView field of RecyclerView.ViewHolder but holds the same view
         * that is passed to super.
         */
        private View itemView;
        private ImageView ivPicture;
        private TextView tvPrice;
        private TextView tvTitle;
        private TextView tvTime;

        public ViewHolder(Context context,View itemView) {
            super(itemView);
            this.itemView = itemView;
            ivPicture = (ImageView) itemView.findViewById(R.id.iv_course_pic);
            tvPrice = (TextView) itemView.findViewById(R.id.tv_course_price);
            tvTime = (TextView) itemView.findViewById(R.id.tv_course_time);
            tvTitle = (TextView) itemView.findViewById(R.id.tv_course_dis);
        }
    }



    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface OnItemViewClickListener{
        void onItemViewClick(int postion, View view);
    }
}
