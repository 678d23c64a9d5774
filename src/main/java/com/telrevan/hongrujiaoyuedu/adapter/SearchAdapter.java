/*
 * Shows course search results in a RecyclerView, each row giving the lesson count, title, price
 * and a cover image that Glide loads from the server host plus the course's cover path. The
 * adapter reads whatever list it holds, setDataChange swaps that list, and an optional click
 * listener receives the tapped row's view and its current position. Register the listener before
 * rows are bound, because binding only attaches clicks when a listener is present.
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

public class SearchAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Held by reference, not copied. getItemCount and binding read it directly, so it must not be
     * null.
     */
    private List<CourseBean> searchCourseBeanList;
    private OnItemViewClickListener onItemViewClickListener;
    public SearchAdapter(Context context, List<CourseBean> searchCourseBeanList) {
        this.context=context;
        this.searchCourseBeanList=searchCourseBeanList;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Rows reuse the order-confirmation item layout. Passing null as the parent means the
        // inflated root takes no layout params from the RecyclerView.
        View view= LayoutInflater.from(context).inflate(R.layout.item_commit_order,null);
        ViewHolder holder=new ViewHolder(context,view);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ViewHolder myHolder=(ViewHolder)holder;
        myHolder.tvTime.setText("课时："+searchCourseBeanList.get(position).getNum());
        myHolder.tvTitle.setText(searchCourseBeanList.get(position).getTitle());
        myHolder.tvPrice.setText("￥"+searchCourseBeanList.get(position).getPrice());
        Glide.with(context).load(Url.HOST + searchCourseBeanList.get(position).getCover()).into(myHolder.ivPicture);
        // A row bound while no listener is set gets no click handler until it is bound again.
        if (onItemViewClickListener!=null) {
            myHolder. itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time through getLayoutPosition, not captured
                    // at bind time, so it matches where the row sits now.
                    onItemViewClickListener.onItemViewClick(v,myHolder.getLayoutPosition());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return searchCourseBeanList.size();
    }
    class ViewHolder extends RecyclerView.ViewHolder{
        private TextView tvTitle;
        private TextView tvTime;
        private TextView tvPrice;
        private ImageView ivPicture;
        private View itemView;

        public ViewHolder(Context context,View itemView) {
            super(itemView);
            ivPicture=(ImageView)itemView.findViewById(R.id.iv_course_pic);
            tvPrice=(TextView)itemView.findViewById(R.id.tv_course_price);
            tvTitle=(TextView)itemView.findViewById(R.id.tv_course_dis);
            tvTime=(TextView)itemView.findViewById(R.id.tv_course_time);
            this.itemView=itemView;
        }
    }
    /**
     * Only the reference changes and no notify call is made here, so the caller must call
     * notifyDataSetChanged for the rows to redraw.
     */
    public void setDataChange(List<CourseBean>searchCourseBeanList){
        this.searchCourseBeanList=searchCourseBeanList;
    }
    public interface OnItemViewClickListener{
        void onItemViewClick(View v,int position);
    }
    public void setOnItemViewClickListener(OnItemViewClickListener onItemViewClickListener){
        this.onItemViewClickListener=onItemViewClickListener;
    }
}
