/*
 * Lists classes. Each row shows the class name, an icon loaded with Glide, and a two-column nested
 * grid of that class's majors built with ClassCourseAdapter. Binding a row passes its majors and
 * layout position to the holder's setData, which installs a fresh grid adapter. That adapter's
 * click listener packs class and major ids and names into an Intent and starts a course chooser
 * screen. Which chooser opens depends on whether the class row sits at position 0.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.CourseChooseActivity;
import com.telrevan.hongrujiaoyuedu.activity.CourseChooseActivity1;
import com.telrevan.hongrujiaoyuedu.bean.ClassBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.bumptech.glide.Glide;

import java.util.List;

public class ClassRecyclerViewAdapter extends RecyclerView.Adapter {

    private List<ClassBean> classBean;
    private Context context;
    private OnRecyclerViewItemListener onRecyclerViewItemListener;

    public ClassRecyclerViewAdapter(Context mContext, List<ClassBean> bean) {
        this.context = mContext;
        classBean = bean;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_class, null);
        // The view was inflated with a null parent and so lost its root params, which is why full
        // width and content height are set here by hand.
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(RecyclerView.LayoutParams
                .MATCH_PARENT, RecyclerView.LayoutParams.WRAP_CONTENT);
        view.setLayoutParams(params);
        MyHolder myHolder = new MyHolder(context,view);
        return myHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MyHolder myHolder = (MyHolder) holder;
        myHolder.tvClassName.setText(classBean.get(position).getClass_name());
        // The icon value is appended to Url.HOST exactly as it is, with no separator
        // added.
        Glide.with(context).load(Url.HOST + classBean.get(position).getIcon()).into(myHolder.ivClassPic);
        // The holder's layout position is captured at bind time, and setData later compares it
        // with 0 to pick the chooser screen.
        myHolder.setData(classBean.get(position).getMajor(), myHolder.getLayoutPosition());
    }

    @Override
    public int getItemCount() {
        return classBean.size();
    }

    class MyHolder extends RecyclerView.ViewHolder {

        /**
         * This context is used for the grid's layout manager and its adapter, while the Intents
         * are built with the outer adapter's context.
         */
        private Context mContext;
        private ImageView ivClassPic;
        private RecyclerView rlClassCourse;
        private TextView tvClassName;
        /**
         * Each bind with majors replaces this with a new ClassCourseAdapter, so nothing from a
         * previous class's grid carries over.
         */
        private ClassCourseAdapter adapter;

        public MyHolder(Context context, View itemView) {
            super(itemView);
            this.mContext = context;
            rlClassCourse = (RecyclerView) itemView.findViewById(R.id.rl_class_course);
            tvClassName = (TextView) itemView.findViewById(R.id.tv_class);
            ivClassPic = (ImageView) itemView.findViewById(R.id.iv_class);
        }


        /**
         * A non-empty list replaces the nested grid's layout manager and adapter. An empty list
         * empties the grid.
         */
        public void setData(final List<ClassBean.MajorBean> major, final int layoutPosition) {
            // size() is called directly, so major must not be null.
            if (major.size() > 0) {
                // Two columns means four majors fill two grid rows and five majors fill three.
                rlClassCourse.setLayoutManager(new GridLayoutManager(mContext, 2));
                // This tells the nested grid that its own size does not change when its adapter's
                // contents change.
                rlClassCourse.setHasFixedSize(true);
                adapter = new ClassCourseAdapter(mContext, major);

                // major and layoutPosition are captured as finals, so each click reads the majors
                // and position from the bind that created this listener.
                adapter.setOnRecyclerViewItemListener(new ClassCourseAdapter.OnRecyclerViewItemListener() {
                    @Override
                    public void onItemClicked(final int position) {
                        // The first class opens CourseChooseActivity1, all others CourseChooseActivity
                        if (layoutPosition!=0){
                            Intent intent = new Intent(context, CourseChooseActivity.class);
                            Bundle bundle = new Bundle();
                            // The class comes from getLayoutPosition() at click time, while the
                            // branch uses the bind-time layoutPosition. position is the clicked
                            // major's index inside the nested grid.
                            bundle.putString("class_id",classBean.get(getLayoutPosition()).getClass_id());
                            bundle.putString("major_id",major.get(position).getMajor_id());
                            bundle.putString("major_name",major.get(position).getMajor_name());
                            bundle.putString("class_name",classBean.get(getLayoutPosition()).getClass_name());
                            // Both branches put the same four keys: class_id, major_id, major_name
                            // and class_name. Only the target activity differs, so the receiving
                            // screens read the extras by these names.
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }else {
                            Intent intent = new Intent(context, CourseChooseActivity1.class);
                            Bundle bundle = new Bundle();
                            bundle.putString("class_id",classBean.get(getLayoutPosition()).getClass_id());
                            bundle.putString("major_id",major.get(position).getMajor_id());
                            bundle.putString("major_name",major.get(position).getMajor_name());
                            bundle.putString("class_name",classBean.get(getLayoutPosition()).getClass_name());
                            intent.putExtras(bundle);
                            context.startActivity(intent);
                        }

                    }
                });
                rlClassCourse.setAdapter(adapter);
            } else {
                // Clearing the adapter keeps a recycled holder from still showing the majors of
                // the class it displayed before.
                rlClassCourse.setAdapter(null);
            }
        }
    }

    interface  OnRecyclerViewItemListener{
        void onItemClick(int position);
    }

    public void setOnRecyclerViewItemListener(OnRecyclerViewItemListener onRecyclerViewItemListener){
        this.onRecyclerViewItemListener = onRecyclerViewItemListener;
    }
}
