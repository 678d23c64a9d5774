/*
 * Binds a list of strings to RecyclerView rows inflated from a given layout, whose root must be a
 * TextView. The public constructor uses item_course_list, and subclasses pass another layout. A
 * click or long click on a row goes to the listener that was set before binding, together with the
 * row's current position.
 */
package com.telrevan.hongrujiaoyuedu.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;

import java.util.List;

/**
 * Rows of names in the given row layout: exam papers here, subjects in CourseClassAdapter.
 */
public class CourseListAdapter extends RecyclerView.Adapter<CourseListAdapter.ViewHolder> {

    private Activity context;
    private List<String> data;
    /**
     * ViewHolder casts the root of this layout to TextView, so any layout passed in must have a
     * TextView as its root.
     */
    private int layout;
    private OnItemClickLitener mOnItemClickLitener;

    public CourseListAdapter(Activity context, List<String> data) {
        this(context, data, R.layout.item_course_list);
    }

    protected CourseListAdapter(Activity context, List<String> data, int layout) {
        this.context = context;
        this.data = data;
        this.layout = layout;
    }

    public interface OnItemClickLitener {
        void onItemClick(View view, int position);
        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener) {
        this.mOnItemClickLitener = mOnItemClickLitener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        holder.tvName.setText(data.get(position));

        // Listeners are attached only if one is set when the row is bound; a listener set later
        // reaches only rows bound after that.
        if (mOnItemClickLitener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getLayoutPosition is read at click time, not at bind time, so the position
                    // stays correct after items move.
                    mOnItemClickLitener.onItemClick(holder.itemView, holder.getLayoutPosition());
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mOnItemClickLitener.onItemLongClick(holder.itemView, holder.getLayoutPosition());
                    // Returning false leaves the long press unconsumed, so a plain click can also
                    // fire after it.
                    return false;
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName;

        public ViewHolder(View itemView) {
            super(itemView);
            // The whole row view is the TextView.
            tvName = (TextView) itemView;
        }
    }
}
