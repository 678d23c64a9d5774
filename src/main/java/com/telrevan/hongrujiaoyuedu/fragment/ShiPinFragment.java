/*
 * Shows videos in a two-column grid, fetched page by page from the video endpoint, with pull-down
 * refresh and pull-up load-more. curPage and curState are shared by the refresh listener, reload
 * and showData. The listener sets them, reload sends curPage, and showData uses curState to decide
 * whether a page replaces the list or is appended to it. Tapping a cell opens the VideoPlay
 * activity with that video's title, id and URL. loadSuccess swaps the progress view for the list
 * once a page with items arrives.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.VideoPlay;
import com.telrevan.hongrujiaoyuedu.adapter.ShiPinAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Video;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.cjj.MaterialRefreshLayout;
import com.cjj.MaterialRefreshListener;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class ShiPinFragment extends BaseFragment {
    View internalEmpty = null;
    ViewGroup listContainer = null;

    public MaterialRefreshLayout mSwipeRefresh = null;
    private RecyclerView mRecyclerView;
    private GridLayoutManager mLayoutManager;
    private ShiPinAdapter adapter;
    View progressContainer = null;
    private List<Video> videoList;
    private static ShiPinFragment instance = null;

    /**
     * One-based page number sent as vpage. Refresh resets it to 1, load-more raises it before the
     * request, and the failure path lowers it back.
     */
    private int curPage = 1;
    /**
     * Items per page, sent as vlistnum.
     */
    private int pageSize = 10;

    private static final int STATE_INIT = 0;
    private static final int STATE_REFRESH = 1;
    private static final int STATE_LOAD_MORE = 2;
    /**
     * Starts as STATE_INIT and is never set back to it, so after the first refresh or load-more it
     * keeps the value set by the last gesture.
     */
    private int curState = STATE_INIT;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_shi_pin, null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        setTitle(mContext.getString(R.string.shiping));
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        internalEmpty = $(R.id.internalEmpty);
        listContainer = $(R.id.listContainer);
        mSwipeRefresh = $(R.id.mSwipeRefresh);
        mRecyclerView = $(R.id.mRecyclerView);
        progressContainer = $(R.id.progressContainer);
        videoList = new ArrayList<>();
        mLayoutManager = new GridLayoutManager(mContext, 2);
        adapter = new ShiPinAdapter(getActivity(), videoList);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        adapter.setOnItemClickLitener(new ShiPinAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Looks the position up in videoList, so videoList must stay in step with the rows
                // the adapter shows.
                Intent intent = new Intent(getActivity(), VideoPlay.class);
                intent.putExtra("title", videoList.get(position).getTitle());
                intent.putExtra("video_id", videoList.get(position).getId());
                intent.putExtra("url", videoList.get(position).getVideo());
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // Turns on the pull-up gesture that drives onRefreshLoadMore.
        mSwipeRefresh.setLoadMore(true);
        mSwipeRefresh.setMaterialRefreshListener(new MaterialRefreshListener() {
            //下拉刷新
            @Override
            public void onRefresh(MaterialRefreshLayout materialRefreshLayout) {
                curState = STATE_REFRESH;
                curPage = 1;
                reload();
            }

            //上拉加载
            @Override
            public void onRefreshLoadMore(MaterialRefreshLayout materialRefreshLayout) {
                curState = STATE_LOAD_MORE;
                // Example: after the first page curPage is 1; a pull-up makes it 2, and reload
                // asks for page 2.
                curPage++;
                reload();
            }
        });
        // The first load runs with curState STATE_INIT and curPage 1.
        reload();
    }

    public void reload() {
        RequestParams params = new RequestParams();
        params.put("vpage", curPage);
        params.put("vlistnum", pageSize);
        Post(Url.GETVIDEO, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                // Only a failed refresh stops the pull-down spinner here. A failed load-more rolls
                // curPage back, for example from 3 to 2, so the next pull-up requests the same
                // page again.
                if (curState == STATE_REFRESH) {
                    loadNetWorkError();
                }
                showShortSnackBar(mContext.getString(R.string.quest_fail));
                if (curState == STATE_LOAD_MORE) {
                    curPage--;
                    mSwipeRefresh.finishRefreshLoadMore();
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                try {
                    JSONObject object = JSON.parseObject(responseString);
                    List<Video> list = new ArrayList<Video>();
                    // status is compared as text, so a missing status field throws
                    // NullPointerException. The catch below handles it, just as it handles a reply
                    // that is not JSON.
                    if (object.getString("status").equals("true")) {
                        if (!StringUtils.isEmpty(object.getString("data")) && !(object.getString("data")
                                .equals("[]"))) {
                            list.addAll(JSON.parseArray(object.getString("data"), Video.class));
                            showData(list);
                        } else {
                            showData(list);
                        }
                    } else {
                        showShortSnackBar(object.getString("message"));
                        mSwipeRefresh.finishRefreshing();
                    }
                } catch (Exception e) {
                    // Any parse failure or missing field only ends the refresh animation; the list
                    // is left as it was.
                    e.printStackTrace();
                    mSwipeRefresh.finishRefreshing();
                }
            }
        });
    }

    /**
     * An empty page shows a no-more-data snackbar, and only a refresh clears the list in that
     * case. Otherwise the page replaces the list (init, refresh) or is appended to it (load-more).
     * Example: 10 rows are shown and a load-more returns 10, giving 20 rows; a later refresh
     * returns 10, so the list goes back to 10 rows scrolled to the top.
     */
    private void showData(List<Video> list) {
        if (list.size() == 0) {
            showShortSnackBar("没有更多数据");
            if (curState == STATE_REFRESH) {
                videoList.clear();
                adapter.notifyDataSetChanged();
            }
            mSwipeRefresh.finishRefreshing();
        } else {
            switch (curState) {
                case STATE_INIT:
                    videoList.clear();
                    videoList.addAll(list);
                    break;
                case STATE_LOAD_MORE:
                    videoList.addAll(list);
                    mSwipeRefresh.finishRefreshLoadMore();
                    break;
                case STATE_REFRESH:
                    videoList.clear();
                    videoList.addAll(list);
                    // Scrolls back to the first row because the list now holds only page 1.
                    mRecyclerView.scrollToPosition(0);
                    mSwipeRefresh.finishRefresh();
                    break;
            }
            adapter.notifyDataSetChanged();
            // Hides the progress and empty views and shows the list; reached only when a page had
            // items.
            loadSuccess();
        }
    }

    /**
     * Stops the animation after a failed pull-down refresh.
     */
    private void loadNetWorkError() {
        mSwipeRefresh.finishRefreshing();
    }

    public void loadSuccess() {
        progressContainer.setVisibility(View.GONE);
        listContainer.setVisibility(View.VISIBLE);
        mSwipeRefresh.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.VISIBLE);
        internalEmpty.setVisibility(View.GONE);
        mSwipeRefresh.finishRefreshing();
    }

    /**
     * Each call builds a new fragment and keeps it in the static instance field, which onDestroy
     * sets back to null.
     */
    public static ShiPinFragment newInstance() {
        instance = new ShiPinFragment();
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
    }
}
