/*
 * Shows courses with a title, a lesson count, a yuan-prefixed price and a cover loaded with Glide,
 * using the same item_commit_order layout as the order and course type lists. Unlike those
 * adapters, it attaches the click handler once, in the holder's constructor, and reads the
 * listener field only when a click happens. A listener set after binding therefore still receives
 * clicks, and each click reports only the layout position.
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
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.bumptech.glide.Glide;

import java.util.List;

public class CourseAdapter extends RecyclerView.Adapter {


    private RecyclerViewItemClickListener mRecyclerViewItemClickListener;
    private Context context;
    private List<CourseBean> courseList;

    public CourseAdapter(Context context, List<CourseBean> courseBeanList) {
        this.context = context;
        this.courseList = courseBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_commit_order,null);
        // The holder is an inner class, so its click handler reads this adapter's
        // mRecyclerViewItemClickListener field directly.
        ViewHolder holder = new ViewHolder(view,context);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder = (ViewHolder) holder;
        mHolder.tv_course_dis.setText(courseList.get(position).getTitle());
        mHolder.tv_course_time.setText("课时："+courseList.get(position).getNum());
        mHolder.tv_course_price.setText("￥"+courseList.get(position).getPrice());
        L.e(Url.HOST + courseList.get(position).getCover());
        // The cover value is appended to Url.HOST exactly as it is.
        Glide.with(context).load(Url.HOST + courseList.get(position).getCover()).into(mHolder.iv_course_pic);
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder{

        private ImageView iv_course_pic;
        private TextView tv_course_dis;
        private TextView tv_course_time;
        private TextView tv_course_price;

        public ViewHolder(View itemView, Context context) {
            super(itemView);
            iv_course_pic = (ImageView) itemView.findViewById(R.id.iv_course_pic);
            tv_course_dis = (TextView) itemView.findViewById(R.id.tv_course_dis);
            tv_course_time = (TextView) itemView.findViewById(R.id.tv_course_time);
            tv_course_price = (TextView) itemView.findViewById(R.id.tv_course_price);
            // The handler is attached once, when the holder is created, so rebinding a recycled
            // holder never adds another one.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The field is read on each click, so setting or clearing the listener also
                    // affects rows already on screen.
                    if (mRecyclerViewItemClickListener != null) {
                        // getLayoutPosition is taken at click time and gives the row's current
                        // index into courseList.
                        mRecyclerViewItemClickListener.onRecyclerViewItemClick(getLayoutPosition());
                    }
                }
            });
        }
    }

    public void setOnRecyclerViewItemClickListener(RecyclerViewItemClickListener OnRecyclerViewItemClickListener) {
        this.mRecyclerViewItemClickListener = OnRecyclerViewItemClickListener;
    }

    public interface RecyclerViewItemClickListener {
        void onRecyclerViewItemClick(int postion);
    }
}
