/*
 * Shows one category of news items in a pull-to-refresh list. The category comes from the intent's
 * "position" extra and is sent as `type`. `reload` replaces the list that is shared with the
 * adapter and reports the load state. Tapping an item opens it in a web view with sharing turned
 * on.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.GridViewItemListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.DynamicListItem;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 资讯列表
 */
public class ZixunListActivity extends BaseRecyclerViewActivity{

    /**
     * A zero-based category index from the intent, defaulting to 0; `reload` sends it as `position
     * + 1`, so position 2 requests type 3.
     */
    private int position;
    /**
     * The same list instance is handed to the adapter, so `reload` changes it in place instead of
     * replacing it.
     */
    private List<DynamicListItem> dynamicList;
    private GridViewItemListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zixun_list);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle(getIntent().getStringExtra("title"));
        position = getIntent().getIntExtra("position",0);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        dynamicList = new ArrayList<>();
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new GridViewItemListAdapter(ZixunListActivity.this,dynamicList);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setHasFixedSize(true);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                reload();
            }
        });

        // The callback's own `position` parameter hides the field and indexes into `dynamicList`.
        adapter.setOnItemClickLitener(new GridViewItemListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(mContext, BaseWebViewActivity.class);
                // The item's `link_url` is a path appended to `Url.HOST`.
                intent.putExtra("url", Url.HOST + dynamicList.get(position).getLink_url());
                intent.putExtra("title", dynamicList.get(position).getTitle());
                intent.putExtra("share", true);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // Loads the first page when the screen opens, before any swipe refresh.
        reload();
    }

    @Override
    public void reload() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("type",position + 1);
        Post(Url.DYNAMICLIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On failure the list is left as it was, and only the failure state is shown.
                loadDataFailed(getString(R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                if (object.getString("status").equals("true")) {
                    // Clearing before `addAll` replaces the content instead of appending, so a
                    // refresh does not duplicate items.
                    dynamicList.clear();
                    dynamicList.addAll(JSON.parseArray(object.getString("data"), DynamicListItem.class));
                    adapter.notifyDataSetChanged();
                    loadSuccess();
                } else {
                    showShortSnackBar(object.getString("message"));
                    // A non-"true" status shows the server message and the empty state, but the
                    // previous items stay in the list.
                    loadNothing();
                }
            }
        });
    }
}
