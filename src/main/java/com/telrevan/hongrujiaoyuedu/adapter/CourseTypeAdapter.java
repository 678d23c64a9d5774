/*
 * Shows the courses of one type, each with a title, a lesson count, a yuan-sign price and a Glide
 * cover, using the shared item_commit_order layout. getItemCount treats a null list as empty. An
 * optional listener receives clicks with the view first and the layout position second, which is
 * the reverse of ComOrderRecyclerViewAdapter's listener.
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

public class CourseTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<CourseBean> courseList;

    public CourseTypeAdapter(Context mContext, List<CourseBean> courseList) {
        this.context = mContext;
        this.courseList = courseList;
    }

    private OnItemViewClickListener onItemViewClickListener;

    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener) {
        this.onItemViewClickListener = onItemViewClickListener;
    }

    public interface OnItemViewClickListener{
        /**
         * The view comes first and the position second, so code moved over from the other course
         * adapters must swap the arguments.
         */
        void onItemViewClick(View view, int postion);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the item's root layout params are dropped, and RecyclerView applies
        // its default params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_commit_order, null);
        final ViewHolder holder = new ViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder mHolder = (ViewHolder) holder;
        mHolder.tv_title.setText(courseList.get(position).getTitle());
        mHolder.tv_course_time.setText("课时："+courseList.get(position).getNum());
        mHolder.tv_course_price.setText("￥"+courseList.get(position).getPrice());
        // The cover value is appended to Url.HOST as it is, with no separator added.
        Glide.with(context).load(Url.HOST + courseList.get(position).getCover()).into(mHolder.imageView);
        // The listener is checked at bind time, so clicks reach only rows bound after it was set.
        if (onItemViewClickListener != null){
            mHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemViewClickListener.onItemViewClick(v,mHolder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields 0 rows, so onBindViewHolder never runs and its courseList.get calls
        // are never reached.
        return courseList == null ? 0 : courseList.size();
    }


    class ViewHolder extends RecyclerView.ViewHolder {

        private View itemView;
        private ImageView imageView;
        private TextView tv_title;
        private TextView tv_course_time;
        private TextView tv_course_price;

        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            // The title text goes into the tv_course_dis view of the shared layout.
            tv_title = (TextView) itemView.findViewById(R.id.tv_course_dis);
            tv_course_price = (TextView) itemView.findViewById(R.id.tv_course_price);
            tv_course_time = (TextView) itemView.findViewById(R.id.tv_course_time);
            imageView = (ImageView) itemView.findViewById(R.id.iv_course_pic);
        }
    }
}
