/*
 * Base list screen that drives a RecyclerView through loading, content, empty and failed states
 * and loads further pages as the user scrolls. initViews binds the views by fixed ids, starts in
 * the loading state, and attaches the scroll listener that decides when the next page is due.
 * Subclasses set mLayoutManager and pageCount, implement reload for the retry button, and report
 * each result through loadSuccess, loadNothing or loadDataFailed and its wrappers. Page requests
 * share BaseActivity's requestHandle, which keeps a second page from starting while one is in
 * flight.
 */
package com.telrevan.hongrujiaoyuedu.activity;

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

public abstract class BaseRecyclerViewActivity extends BaseActivity {
	Snackbar loadingSnackBar;
	/**
	 * Optional outside listener that receives every scroll callback before the paging check runs.
	 */
	private OnRecyclerViewScrollListener recyclerViewScrollListener;
	View reload = null;
	View internalEmpty = null;
	ViewGroup listContainer = null;
	public SwipeRefreshLayout mSwipeRefresh = null;
	public RecyclerView mRecyclerView = null;
	View progressContainer = null;
	TextView failedDesc = null;
	/**
	 * Pages are counted from 1; loading more continues while pageIndex is below pageCount.
	 */
	public int pageIndex = 1;
	public int pageCount = 1;

	public RecyclerView.LayoutManager mLayoutManager = null;
	/**
	 * Kept so that changing one padding does not reset the other, and bottomPadding also lifts the
	 * loading snackbar.
	 */
	int topPadding = 0;
	int bottomPadding = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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

		// The list stays hidden behind the progress view until a load* method reports a result.
		listContainer.setVisibility(View.GONE);
		progressContainer.setVisibility(View.VISIBLE);
		mRecyclerView.addOnScrollListener(onScrollListener);
		reload.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retrying hides everything except the progress view before reload runs, which
				// matches the state the screen starts in.
				progressContainer.setVisibility(View.VISIBLE);
				internalEmpty.setVisibility(View.GONE);
				listContainer.setVisibility(View.GONE);
				mSwipeRefresh.setVisibility(View.GONE);
				mRecyclerView.setVisibility(View.GONE);
				reload();
			}
		});
	}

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
			int lastVisibleItem = 0, over = 0;
			// GridLayoutManager extends LinearLayoutManager, so grids are excluded here to get
			// their span-based threshold below.
			if (mLayoutManager instanceof LinearLayoutManager && !(mLayoutManager instanceof GridLayoutManager)) {
				lastVisibleItem = ((LinearLayoutManager) mLayoutManager).findLastVisibleItemPosition();
				// The next page starts within 2 items of the end: with 20 items a last visible
				// position of 18 triggers it.
				over = 2;
			} else if (mLayoutManager instanceof GridLayoutManager) {
				lastVisibleItem = ((GridLayoutManager) mLayoutManager).findLastVisibleItemPosition();
				// The threshold is two rows: with 3 spans and 20 items, loading starts once
				// position 14 is visible.
				over = ((GridLayoutManager) mLayoutManager).getSpanCount() * 2;
			} else if (mLayoutManager instanceof StaggeredGridLayoutManager) {
				// Each staggered span reports its own last position, and the largest of them is
				// used.
				int[] lastVisibleitems = ((StaggeredGridLayoutManager) mLayoutManager).findLastVisibleItemPositions(null);
				for (int i = 0; i < lastVisibleitems.length; i++) {
					if (lastVisibleitems[i] > lastVisibleItem) {
						lastVisibleItem = lastVisibleitems[i];
					}
				}
				over = ((StaggeredGridLayoutManager) mLayoutManager).getSpanCount() * 2;
			}
			// mLayoutManager must be set before the list scrolls, since its item count is read on
			// every scroll event.
			int totalItemCount = mLayoutManager.getItemCount();
			// The finished-request check stops repeated scroll events from skipping pages; if
			// refresh does not start a request through Post or Get, later events can advance
			// pageIndex again.
			if (pageIndex < pageCount && lastVisibleItem >= totalItemCount - over && (requestHandle == null || requestHandle.isFinished())) {
				// Incremented before refresh is called, so refresh sees the number of the page to
				// fetch.
				pageIndex++;
				loadingSnackBar = Snackbar.with(mContext) // context
						.text("正在加载更多...") // text to display
						.actionLabel("取消")
						.duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
						.color(0xff434142).actionListener(new ActionClickListener() {
							@Override
							public void onActionClicked(Snackbar snackbar) {
								if (requestHandle != null) {
									// Cancel stops the request in flight, but pageIndex has
									// already been increased.
									requestHandle.cancel(true);
								}
							}
						}).margin(0, 0, 0, bottomPadding).actionColor(getResources().getColor(android.R.color.white));
				refresh();
				SnackbarManager.show(loadingSnackBar, listContainer);
			}
		}
	};

	/**
	 * Shows the empty panel without changing failedDesc and without dismissing the loading
	 * snackbar.
	 */
	public void loadNothing() {
		progressContainer.setVisibility(View.GONE);
		internalEmpty.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.VISIBLE);
		mSwipeRefresh.setVisibility(View.GONE);
		mRecyclerView.setVisibility(View.GONE);
	}

	public void loadSuccess() {
		progressContainer.setVisibility(View.GONE);
		listContainer.setVisibility(View.VISIBLE);
		mSwipeRefresh.setVisibility(View.VISIBLE);
		mRecyclerView.setVisibility(View.VISIBLE);
		internalEmpty.setVisibility(View.GONE);
		// Stops the swipe-refresh spinner and removes the loading-more snackbar once a page has
		// arrived.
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
	 * The text goes into failedDesc, and the list is swapped for the empty panel whatever page was
	 * being loaded.
	 */
	public void loadDataFailed(String text) {
		failedDesc.setText(text);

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

	public abstract void reload();

	public void setTopPadding(int topPadding) {
		this.topPadding = topPadding;
		// Left and right padding are always set to 0.
		mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
	}

	public void setBottomPadding(int bottomPadding) {
		this.bottomPadding = bottomPadding;
		mRecyclerView.setPadding(0, topPadding, 0, bottomPadding);
	}

	public void setRecyclerViewScrollListener(OnRecyclerViewScrollListener recyclerViewScrollListener) {
		this.recyclerViewScrollListener = recyclerViewScrollListener;
	}
}
