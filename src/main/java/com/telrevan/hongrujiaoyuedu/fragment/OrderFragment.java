/*
 * Shows a pull-to-refresh list of orders filtered by one status value, fetched from the order-list
 * endpoint with the saved login token. The status travels through the fragment arguments so that
 * onCreate can read it back, and the adapter is built with it too. Loading starts from
 * onActivityCreated, which goes through initToolbar into initViews. Every onResume and every pull
 * on the swipe layout call reload again. Each reply, whether it has orders or is empty, replaces
 * the adapter's data through setData and stops the refresh spinner.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.OrderAdapter;
import com.telrevan.hongrujiaoyuedu.bean.OrderBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class OrderFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private List<OrderBean> orderBeanList;
    private OrderAdapter adapter;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Order status sent to the server and handed to the adapter; set by the constructor and
     * restored from the arguments in onCreate.
     */
    private String status;

    private static final int INIT = 0;
    private static final int REFRERSH = 1;
    /**
     * Kind of load in flight, INIT or REFRERSH; setData switches on it, and both cases do the same
     * work.
     */
    private int type;

    public OrderFragment() {
    }

    /**
     * Puts status into the arguments Bundle as well as the field, because Android rebuilds a
     * fragment through its no-argument constructor and restores only the arguments.
     */
    public OrderFragment(String status) {
        this.status = status;
        Bundle args = new Bundle();
        args.putString("status", status);
        setArguments(args);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Precondition: the arguments must hold "status", as the String constructor arranges; this
        // also restores the field after the fragment is rebuilt.
        status = getArguments().getString("status");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_order, null);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Views are looked up only from here on, after onCreateView has inflated the layout, by
        // chaining initToolbar into initViews.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        super.initToolbar();
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // The list is created before the adapter so that the adapter receives a non-null list.
        orderBeanList=new ArrayList<>();
        mRecyclerView = $(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new OrderAdapter(getContext(), orderBeanList, status);
        mRecyclerView.setAdapter(adapter);

        mSwipeRefreshLayout = $(R.id.mSwipeRefresh);
        mSwipeRefreshLayout.setColorSchemeColors(getResources().getColor(R.color.main_blue));

        //首次加载
        type=INIT;
        // Shows the spinner by hand for the first load, since no pull gesture started it; every
        // reply path in reload turns it off again.
        mSwipeRefreshLayout.setRefreshing(true);
        reload();

        initListener();
    }

    private void initListener() {
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                type = REFRERSH;
                reload();
            }
        });
    }

    /**
     * Sends the token and status. A reply whose status flag is true and whose data is neither
     * empty nor "[]" is parsed into OrderBean objects. Empty data gives an empty list, so the
     * screen is cleared instead of keeping old orders. A false flag shows the server's message,
     * and a failed request shows a network-error snackbar; both stop the spinner and leave the
     * list untouched.
     */
    public void reload(){
        RequestParams params=new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("status", status);
        Post(Url.ORDER_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                showShortSnackBar("网络错误，请刷新重试");
                mSwipeRefreshLayout.setRefreshing(false);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object=JSON.parseObject(responseString);
                if(object.getBoolean("status")){
                    if (!StringUtils.isEmpty(object.getString("data")) && !(object.getString("data").equals("[]"))) {
                        List<OrderBean> list = JSONObject.parseArray(object.getString("data"), OrderBean.class);
                        setData(list);
                    } else {
                        mSwipeRefreshLayout.setRefreshing(false);
                        List<OrderBean> list = new ArrayList<OrderBean>();
                        setData(list);
                    }
                }else{
                    showShortSnackBar(object.getString("message"));
                    mSwipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    private void setData(List<OrderBean> list) {
        switch (type) {
            case INIT:
                adapter.setData(list);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
            case REFRERSH:
                adapter.setData(list);
                mSwipeRefreshLayout.setRefreshing(false);
                break;
        }
    }

    @Override
    public void onResume() {
        // On first display onActivityCreated runs before onResume, so this sends a second request
        // right after the initial one; coming back to the fragment later also refetches the list.
        type=REFRERSH;
        reload();
        super.onResume();
    }
}
