/*
 * A pair of callbacks for RecyclerView's scroll-state change and its scroll by dx and dy pixels.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.support.v7.widget.RecyclerView;

/**
 * 列表滚动回调
 */
public interface OnRecyclerViewScrollListener {

    void onScrollStateChanged(RecyclerView recyclerView, int newState);

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
