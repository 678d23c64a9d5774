/*
 * Base for fragments that show a RecyclerView with a progress view, a failure/empty view and
 * paging driven by scrolling. initViews finds the shared views and starts in the loading state.
 * Subclasses then call loadSuccess or one of the failure methods to switch what is visible. While
 * the list scrolls, the listener forwards events to an optional outside listener. Near the end of
 * the list it advances pageIndex and calls refresh() to fetch the next page, showing a snackbar
 * that can cancel the request. Subclasses must assign mLayoutManager and pageCount, since the
 * paging check reads both.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.widgets.OnRecyclerViewScrollListener;
import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.SnackbarManager;
import com.nispok.snackbar.listeners.ActionClickListener;

public abstract class BaseRecyclerViewFragment extends BaseFragment {
    View reload = null;
    View internalEmpty = null;
    ViewGroup listContainer = null;
    public SwipeRefreshLayout mSwipeRefresh = null;
    public RecyclerView mRecyclerView = null;
    View progressContainer = null;
    TextView failedDesc = null;
    // snack
    Snackbar loadingSnackBar;
    // 当前第几页
    public int pageIndex = 1;
    // 总共多少页
    public int pageCount = 1;
    // LayoutManager
    public RecyclerView.LayoutManager mLayoutManager = null;
    // 外部的滚动监听
    private OnRecyclerViewScrollListener recyclerViewScrollListener;
    /**
     * Both paddings are stored so each setter can reapply the full padding; bottomPadding is also
     * used as the bottom margin of the load-more snackbar, keeping it above the same bottom area.
     */
    int topPadding = 0;
    int bottomPadding = 0;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        reload = $(R.id.reload);
        internalEmpty = $(R.id.internalEmpty);
        listContainer = $(R.id.listContainer);
        mSwipeRefresh = $(R.id.mSwipeRefresh);
        mRecyclerView = $(R.id.mRecyclerView);
        failedDesc = $(R.id.failedDesc);
        progressContainer = $(R.id.progressContainer);
        // Starts in the loading state: the list stays hidden until loadSuccess or loadDataFailed
        // swaps it for the progress view.
        listContainer.setVisibility(View.GONE);
        progressContainer.setVisibility(View.VISIBLE);
        mRecyclerView.setOnScrollListener(onScrollListener);// 监听滚动状态
        // Tapping the reload view hands recovery to the subclass's reload(), which decides how to
        // fetch again.
        reload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });
    }

    // 隐藏顶部的toolbar
    public void hideToolBar(boolean isHide) {
        // Only touches the views when the toolbar is not already in the requested state; the
        // shadow line is hidden or shown together with it.
        if ((isHide && toolbar.getVisibility() != View.GONE) || (!isHide && toolbar.getVisibility() != View.VISIBLE)) {
            toolbar.setVisibility(isHide ? View.GONE : View.VISIBLE);
            $(R.id.shadow_line).setVisibility(isHide ? View.GONE : View.VISIBLE);
        }
    }

    public abstract void reload();

    /**
     * Installed on mRecyclerView in initViews and called on every scroll step, so the load-more
     * check below must not start a second request while one is still running.
     */
    RecyclerView.OnScrollListener onScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (recyclerViewScrollListener != null) {
                recyclerViewScrollListener.onScrollStateChanged(recyclerView, newState);
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (recyclerViewScrollListener != null) {
                recyclerViewScrollListener.onScrolled(recyclerView, dx, dy);
            }
            // topHide is how many items from the end count as near the bottom, two rows' worth: 2
            // for a plain list and span count times 2 for grids.
            int lastVisibleItem = 0;
            int topHide = 0;
            // GridLayoutManager extends LinearLayoutManager, so it is excluded here to reach its
            // own branch with the span-based threshold.
            if (mLayoutManager instanceof LinearLayoutManager && !(mLayoutManager instanceof GridLayoutManager)) {
                // 获取最后一个可见的ItemPosition
                lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                topHide = 2;
            } else if (mLayoutManager instanceof GridLayoutManager) {
                // 获取最后一个可见的ItemPosition
                lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
                topHide = ((GridLayoutManager) mLayoutManager).getSpanCount() * 2;
            } else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
                // Each span reports its own last visible position; the largest one is taken as the
                // list's last visible item.
                int[] into = new int[((StaggeredGridLayoutManager) mLayoutManager).getSpanCount()];
                ((StaggeredGridLayoutManager) mLayoutManager)
                        .findLastVisibleItemPositions(into);
                for (int i = 0; i < into.length; i++) {
                    if (into[i] > lastVisibleItem) {
                        lastVisibleItem = into[i];
                    }
                }
                topHide = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount() * 2;
            }
            // Example: a linear list with 20 items gives topHide 2, so loading starts once the
            // last visible position reaches 18; a 3-span grid with 30 items starts at 24.
            // mLayoutManager must be set before the list scrolls, as it is read here without a
            // null check.
            int totalItemCount = mLayoutManager.getItemCount();

            // 判断是否滚动到底部
            if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - topHide) {
                // 加载更多功能的代码
                if (requestHandle == null ||
                        requestHandle.isFinished()) {
                    // Runs only when no request is pending (requestHandle null or finished);
                    // pageIndex is raised before refresh() so the request runs with the next page
                    // number already stored.
                    pageIndex++;
                    loadingSnackBar = Snackbar.with(mContext)
                            .text("正在加载更多...")
                            .actionLabel("取消")
                            .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                            .color(0xff434142)
                            .actionListener(new ActionClickListener() {
                                @Override
                                public void onActionClicked(Snackbar snackbar) {
                                    // The cancel action interrupts the running request through
                                    // requestHandle.
                                    if (requestHandle != null) {
                                        requestHandle.cancel(true);
                                    }
                                }
                            })
                            .margin(0, 0, 0, bottomPadding)
                            .actionColor(getResources().getColor(android.R.color.white));
                    // The snackbar is attached to listContainer after the request starts and stays
                    // until loadSuccess or loadDataFailed dismisses it.
                    refresh();
                    SnackbarManager.show(loadingSnackBar, listContainer);
                }
            }
        }
    };

    /**
     * Shows the list and hides the progress and empty views, stops the pull-to-refresh spinner and
     * closes any load-more snackbar.
     */
    public void loadSuccess() {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        mSwipeRefresh.setRefreshing(false);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    public void listEmpty() {
        loadDataFailed("什么都没有");
    }

    public void connectFailed() {
        loadDataFailed("服务器连接失败:(\n请检查网络");
    }

    public void loadError() {
        loadDataFailed("服务器出错");
    }

    /**
     * Keeps listContainer visible but swaps the list for internalEmpty showing msg; listEmpty,
     * connectFailed and loadError all route here with fixed messages.
     */
    public void loadDataFailed(String msg) {
        failedDesc.setText(msg);
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.GONE);
        internalEmpty.setVisibility(View.VISIBLE);
        if (loadingSnackBar != null) {
            loadingSnackBar.dismiss();
            SnackbarManager.dismiss();
        }
    }

    // 设置顶部的高度
    public void setTopPadding(int padding) {
        topPadding = padding;
        // The other side is reapplied from its stored field, so changing the top padding keeps the
        // bottom one and vice versa.
        mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
    }

    public void setBottomPadding(int padding) {
        bottomPadding = padding;
        mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
    }

    /**
     * Optional; the internal scroll listener forwards both callbacks to it before its own paging
     * check, and null turns forwarding off.
     */
    public void setRecyclerViewScrollListener(OnRecyclerViewScrollListener onRecyclerViewScrollListener) {
        recyclerViewScrollListener = onRecyclerViewScrollListener;
    }

}
