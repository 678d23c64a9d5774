/*
 * Draws light grey lines between the items of a linear RecyclerView: below each item in vertical
 * lists and to its right in horizontal ones. getItemOffsets reserves the gap and onDraw paints
 * into it, so both use the same size and orientation test.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表项之间的分割线
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Compared with LinearLayoutManager.VERTICAL; any other value is treated as horizontal.
     */
    private final int orientation;
    private final int size;
    private final Paint paint = new Paint();

    public RecyclerViewDivider(Context context, int orientation) {
        this.orientation = orientation;
        // Half a dp but at least one pixel. At density 3 it is 0.5 * 3 + 0.5 = 2.0, giving 2; at
        // density 0.75 it is 0.875, which truncates to 0, and the max lifts it to 1.
        size = Math.max(1, Util.Dp2Px(context, 0.5f));
        paint.setColor(0xFFE5E5E5);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // The last adapter item gets no gap, so no line trails the list.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Stops before the last attached child and draws a line after each of the others; each
        // line spans the parent inside its padding.
        for (int i = 0; i < parent.getChildCount() - 1; i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayoutManager.VERTICAL) {
                int top = child.getBottom();
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + size, paint);
            } else {
                int left = child.getRight();
                c.drawRect(left, parent.getPaddingTop(), left + size, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
