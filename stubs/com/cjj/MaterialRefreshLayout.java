// Stand-in for MaterialRefreshLayout of Android-MaterialRefreshLayout (com.cjj), written for this project:
// pulling its content down while it is at the top refreshes, pulling it up at the end loads more (when
// load more is on); the content stays pulled until finishRefresh/finishRefreshLoadMore.
package com.cjj;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Only the content view moves here, whether it is being pulled, refreshing or loading more. The
 * real MaterialRefreshLayout also adds its own header above the content, and a footer when loading
 * more, and these show a material-style progress indicator.
 */
public class MaterialRefreshLayout extends FrameLayout {
    private final int touchSlop;
    private final int pullDistance;
    private MaterialRefreshListener listener;
    private boolean loadMore;
    private boolean refreshing;
    private boolean loadingMore;
    private float downY;

    public MaterialRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        pullDistance = (int) (64 * getResources().getDisplayMetrics().density);
    }

    public void setLoadMore(boolean loadMore) {
        this.loadMore = loadMore;
    }

    public void setMaterialRefreshListener(MaterialRefreshListener listener) {
        this.listener = listener;
    }

    public void autoRefresh() {
        if (!refreshing && !loadingMore) {
            refresh();
        }
    }

    public void finishRefresh() {
        refreshing = false;
        getChildAt(0).animate().translationY(0);
    }

    public void finishRefreshLoadMore() {
        loadingMore = false;
        getChildAt(0).animate().translationY(0);
    }

    public void finishRefreshing() {
        finishRefresh();
        finishRefreshLoadMore();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            return Math.abs(pull(ev.getY() - downY)) > touchSlop;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (refreshing || loadingMore) {
            return false;
        }
        View content = getChildAt(0);
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                content.setTranslationY(pull(ev.getY() - downY) / 2);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (content.getTranslationY() >= pullDistance) {
                    refresh();
                } else if (content.getTranslationY() <= -pullDistance) {
                    loadingMore = true;
                    content.setTranslationY(-pullDistance);
                    listener.onRefreshLoadMore(this);
                } else {
                    content.animate().translationY(0);
                }
                break;
        }
        return true;
    }

    // the part of a drag that pulls: down while the content is at its top, up while it is at its end
    private float pull(float dy) {
        View content = getChildAt(0);
        if (dy > 0 && !content.canScrollVertically(-1) || dy < 0 && loadMore && !content.canScrollVertically(1)) {
            return dy;
        }
        return 0;
    }

    private void refresh() {
        refreshing = true;
        getChildAt(0).setTranslationY(pullDistance);
        listener.onRefresh(this);
    }
}
