/*
 * Lists teachers in a RecyclerView, each row showing a name, a description and a round avatar that
 * Glide loads from the server host plus the teacher's image path. The list passed to the
 * constructor is read directly, and there is no click handling or method to replace the data.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.TeacherBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.widgets.RoundImageView;
import com.bumptech.glide.Glide;

import java.util.List;

public class TeacherAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference and must not be null, since getItemCount calls size on it.
     */
    private List<TeacherBean> teacherBeanList;
    public TeacherAdapter(Context context, List<TeacherBean> teacherBeanList) {
        this.context=context;
        this.teacherBeanList=teacherBeanList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating with a null parent means the row root takes no layout params from the
        // RecyclerView.
        View view= LayoutInflater.from(context).inflate(R.layout.item_teacher,null);
        ViewHolder holder=new ViewHolder(view,context);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder mHolder=(ViewHolder)holder;
        mHolder.tvName.setText(teacherBeanList.get(position).getTeacher_name());
        mHolder.tvContent.setText(teacherBeanList.get(position).getContent());
        // The default avatar shows while the image loads and stays in place if loading fails, for
        // example when the path is empty or unreachable.
        Glide.with(context).
                load(Url.HOST + teacherBeanList.get(position).getImg()).
                placeholder(R.mipmap.icon_4_01touxiang).
                error(R.mipmap.icon_4_01touxiang)
                .into(mHolder.header);
    }

    @Override
    public int getItemCount() {
        return teacherBeanList.size();
    }
    class  ViewHolder extends RecyclerView.ViewHolder{
        private RoundImageView header;
        private AppCompatTextView tvName;
        private AppCompatTextView tvContent;

        /**
         * The casts require item_teacher to declare a RoundImageView and AppCompatTextViews under
         * these ids. Any other view type there throws ClassCastException when the holder is built.
         */
        public ViewHolder(View itemView, Context context) {
            super(itemView);
            header=(RoundImageView) itemView.findViewById(R.id.headImg);
            tvName=(AppCompatTextView)itemView.findViewById(R.id.tv_name);
            tvContent=(AppCompatTextView)itemView.findViewById(R.id.tv_describe);
        }
    }
}
