/*
 * Shows a list of majors as one text row each, prefixed with a middle dot, and serves as the
 * nested grid inside each class row of ClassRecyclerViewAdapter. The caller passes the list to the
 * constructor and may register a click listener. A click reports only the holder's layout
 * position, so the caller looks up the major in its own list.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.ClassBean;
import com.telrevan.hongrujiaoyuedu.utils.L;

import java.util.List;

public class ClassCourseAdapter extends RecyclerView.Adapter {


    private List<ClassBean.MajorBean> courseList;
    private Context context;
    private OnRecyclerViewItemListener onRecyclerViewItemListener;

    public ClassCourseAdapter(Context mContext, List<ClassBean.MajorBean> courseList){
        this.context = mContext;
        this.courseList = courseList;
        // The constructor calls size() on the list, so a null list throws a NullPointerException
        // here rather than at first layout.
        L.e(courseList.size());
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the root layout params of item_class_course are not applied, so the
        // item's size comes from RecyclerView's default params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_class_course,null);
        MyHolder myHolder = new MyHolder(view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.tvCourseName.setText("· "+courseList.get(position).getMajor_name());
        // The listener is read at bind time, so it must be set before rows are bound. A listener
        // set later reaches only the rows bound after that.
        if (onRecyclerViewItemListener!=null){
            myHolder.tvCourseName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The layout position is read when the click happens, so it gives the row's
                    // current place rather than the position argument passed at bind time.
                    onRecyclerViewItemListener.onItemClicked(holder.getLayoutPosition());
                }
            });

        }
    }

    @Override
    public int getItemCount() {
        return courseList.size();
    }

    class MyHolder extends RecyclerView.ViewHolder{

        private TextView tvCourseName;
        public MyHolder(View itemView) {
            super(itemView);
            tvCourseName = (TextView) itemView.findViewById(R.id.tv_course_name);
        }
    }

    /**
     * The interface is package-private, so only code in this package, such as
     * ClassRecyclerViewAdapter, can implement it.
     */
    interface  OnRecyclerViewItemListener{
        void onItemClicked(int position);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener){
        this.onRecyclerViewItemListener = onRecyclerViewItemListener;
    }
}
