/*
 * Shows the server's message list for the login token stored in preferences. Pulling to refresh
 * reloads it, tapping a row opens that message's link in a web page, and a long press confirms and
 * then deletes it on the server. onCreate creates the list, then reaches initViews through
 * initToolbar; initViews wires the views to the adapter and makes the first request. onResume
 * requests again, so the first display sends two requests. Each request path posts with the token,
 * reads the JSON "status" flag, and stops the refresh spinner on every outcome.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.InformationListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Msg;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class InformationActivity extends BaseActivity {

    /**
     * Handed to the adapter's constructor; the tap and delete handlers look entries up here by the
     * position the adapter reports.
     */
    private List<Msg> datas;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private InformationListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_information);

        // Must exist before initViews runs, because the adapter is built from this list.
        datas = new ArrayList<> ();
        // initToolbar only forwards to initViews in this class.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        mSwipeRefresh = $ (R.id.mSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener (new SwipeRefreshLayout.OnRefreshListener () {
            @Override
            public void onRefresh() {
                requestMessage ();
            }
        });
        mRecyclerView = (RecyclerView) findViewById (R.id.recyclerview);
        mRecyclerView.setLayoutManager (new LinearLayoutManager (getContext (), OrientationHelper.VERTICAL, false));
        adapter = new InformationListAdapter (getContext (),datas);
        adapter.setOnClickItemListenered (new InformationListAdapter.OnClickItemListenered () {
            @Override
            public void onItemClicked(int position) {
                Bundle bundle = new Bundle();
                // The clicked entry's link is passed under the key "url" to BaseWebViewActivity.
                bundle.putString ("url",datas.get (position).getLink ());
                moveToNextPage (BaseWebViewActivity.class,bundle);
            }

            @Override
            public void onLongItemClicked(int position) {
                // Only the positive button sends the delete request; cancel just dismisses the
                // dialog.
                final AlertDialog.Builder dialog = new AlertDialog.Builder (mContext);
                dialog.setTitle ("删除消息");
                dialog.setCancelable (true);
                dialog.setMessage ("是否确定删除系统消息");
                dialog.setPositiveButton ("确定", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        requestDeleteMessage (position);
                    }
                });
                dialog.setNegativeButton ("取消", new DialogInterface.OnClickListener () {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss ();
                    }
                });
                dialog.create ();
                dialog.show ();
            }
        });
        mRecyclerView.setAdapter (adapter);
        // Initial load once the adapter is attached.
        requestMessage ();
    }

    /**
     * Posts the token and the message id at the given position. A true "status" shows a toast and
     * removes that row through deleteData. A false status shows the server's "message". A network
     * failure shows the raw response text.
     */
    private void requestDeleteMessage(final int position) {
        showWaitDialog ("正在删除，请稍后...");
        RequestParams params = new RequestParams ();
        params.put ("token",PreferenceHelper.readString (mContext,"Login","token"));
        params.put ("msg_id",datas.get (position).getId ());
        Post (Url.DELETE_MESSAGE, params, new TextHttpResponseHandler () {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog ();
                ToastUtil.showToast (mContext,responseString);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject (responseString);
                if (object.getBoolean ("status")){
                    ToastUtil.showToast(mContext,"删除成功");
                    dismissWaitDialog ();
                    deleteData(position);
                }else {
                    ToastUtil.showToast (mContext,object.getString ("message"));
                    dismissWaitDialog ();
                }

            }
        });
    }

    /**
     * Removes the row only through the adapter's removeData; the local list is not touched here.
     */
    private void deleteData(int position) {
        adapter.removeData (position);
    }

    /**
     * Shared by pull-to-refresh, the first load and onResume. On failure, a false status, or empty
     * data, the spinner is stopped here; on the data path, setData stops it.
     */
    private void requestMessage() {
        RequestParams params = new RequestParams ();
        params.put ("token",PreferenceHelper.readString (mContext,"Login","token"));
        Post (Url.MSG_LIST, params, new TextHttpResponseHandler () {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (mSwipeRefresh.isRefreshing ()) {
                    mSwipeRefresh.setRefreshing (false);
                }
                Toasty.error(mContext,"网络错误,请重试",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject (responseString);
                if (object.getBoolean ("status")) {
                    // An empty "data" string or the literal "[]" counts as no messages. The
                    // spinner stops, a toast is shown, and the rows already displayed stay as they
                    // are.
                    if (!StringUtils.isEmpty (object.getString ("data")) && !object.getString ("data").equals ("[]")) {
                        List<Msg> msgList = JSON.parseArray (object.getString ("data"), Msg.class);
                        setData (msgList);
                    } else {
                        if (mSwipeRefresh.isRefreshing ()) {
                            mSwipeRefresh.setRefreshing (false);
                        }
                        ToastUtil.showToast (mContext,"无最新消息");

                    }
                } else {
                    Toasty.warning(mContext,object.getString ("message")).show();
                    if (mSwipeRefresh.isRefreshing ()) {
                        mSwipeRefresh.setRefreshing (false);
                    }
                }
            }
        });
    }

    /**
     * An empty list leaves the current rows unchanged. Otherwise the local list is replaced and
     * the same list is passed to the adapter's addData. For example, receiving 3 messages clears
     * the list and leaves it holding those 3.
     */
    private void setData(List<Msg> msgList) {
        if (mSwipeRefresh.isRefreshing ()) {
            mSwipeRefresh.setRefreshing (false);
        }
        if (msgList.size () > 0) {
            datas.clear ();
            datas.addAll (msgList);
            adapter.addData (msgList);
        }
    }

    public void back(View view) {
        onBackPressed ();
    }

    @Override
    protected void onResume() {
        super.onResume ();
        // Reloads each time the activity comes back to the foreground, for example after returning
        // from the web page.
        requestMessage ();
    }
}
