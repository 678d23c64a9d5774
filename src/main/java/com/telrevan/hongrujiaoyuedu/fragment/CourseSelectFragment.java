/*
 * Shows the list of classes fetched from the server, a badge with the number of shopping-cart
 * entries, and entry points to the cart and search screens. initViews, reached through
 * onActivityCreated and initToolbar, wires the views and requests both the classes and the cart
 * count. Pull-to-refresh repeats both requests, and onResume requests the count again. The status
 * field records whether the class request came from the first load or a pull-to-refresh, which
 * decides which loading indicator its callbacks stop.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.SaerchActivity;
import com.telrevan.hongrujiaoyuedu.activity.ShoppingCartActivity;
import com.telrevan.hongrujiaoyuedu.adapter.ClassRecyclerViewAdapter;
import com.telrevan.hongrujiaoyuedu.bean.ClassBean;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CourseSelectFragment extends BaseFragment {

    /**
     * Values for status: INIT for the load started from initViews, REFRESH for a pull-to-refresh.
     */
    private static final int INIT = 0;
    private static final int REFRESH = 1;
    /**
     * Set by newInstance and cleared in onDestroy.
     */
    private static CourseSelectFragment courseSelectFragment = null;
    private TextView shoppingCartNumber;
    private RelativeLayout etSearch;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView rl_class;
    private ClassRecyclerViewAdapter adapter;
    private List<ClassBean> classBean;
    private int status;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_select, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        classBean = new ArrayList<>();
        rl_class = $(R.id.rl_class);
        shoppingCartNumber = $(R.id.shopping_cart_number);
        mSwipeRefreshLayout = $(R.id.mSwipeRefresh);
        // status is set before the requests start so the class callbacks know to stop the refresh
        // spinner.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                status = REFRESH;
                requestShoppingCartNumber();
                requestClassData();
            }
        });


        $(R.id.iv_shopping_cart).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveToNextPage(ShoppingCartActivity.class);
            }
        });

        etSearch = $(R.id.et_search);
        etSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext(), SaerchActivity.class);
                // Scene transitions exist from API 21. On those versions the search box is passed
                // as a shared element named "sharedView"; older versions start the search screen
                // without the animation.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getContext(), etSearch, "sharedView").toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        // Marks the first load, so a failed class request dismisses the wait dialog rather than
        // the refresh spinner.
        status = INIT;
        requestClassData();
        requestShoppingCartNumber();
    }


    /**
     * The badge shows the size of the cart list returned by the server, e.g. a data array of three
     * entries shows "3". An empty reply or a false status hides it with INVISIBLE, which keeps its
     * layout space, and a failed request leaves it as it was.
     */
    private void requestShoppingCartNumber() {
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));

        Post(Url.SHOPPING_CART_LIST, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                JSONObject object = JSON.parseObject(responseString);

                if (object.getBoolean("status")) {
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        List<ShoppingCartBean> list = JSONObject.parseArray(object.getString("data"), ShoppingCartBean.class);
                        shoppingCartNumber.setText(list.size() + "");
                        shoppingCartNumber.setVisibility(View.VISIBLE);
                    } else {
                        // 0个，没有数据
                        shoppingCartNumber.setVisibility(View.INVISIBLE);
                    }
                } else {
                    // 0个，错误
                    shoppingCartNumber.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    private void requestClassData() {

        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));

        Post(Url.CLASS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                // Only the first load dismisses the wait dialog, and any exception from doing so
                // is swallowed so the spinner and snackbar steps still run.
                try {
                    if (status == INIT)
                        dismissWaitDialog();
                } catch (Exception e) {
                }
                if (status == REFRESH)
                    mSwipeRefreshLayout.setRefreshing(false);
                showShortSnackBar("网络错误，请查看网络连接");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                Log.e("test", "onSuccess: ====================================" + responseString);
                JSONObject object = JSON.parseObject(responseString);
                // The spinner is stopped before the status check, so a pull-to-refresh ends even
                // when the reply's data is not shown.
                if (status == REFRESH){

                    mSwipeRefreshLayout.setRefreshing(false);
                }
                // A true status with data shows the items, a true status with empty or "[]" data
                // shows the empty state, and a false status leaves the current list untouched.
                if (object.getBoolean("status") && !StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                    List<ClassBean> datas = JSONObject.parseArray(object.getString("data"), ClassBean.class);
                    showData(datas);
                } else if (object.getBoolean("status")) {
                    showData(new ArrayList<ClassBean>());
                }
            }

        });
    }

    private void showData(List<ClassBean> datas) {
        L.e(datas.size());
        // An empty list clears the RecyclerView by removing its adapter and shows a toast;
        // otherwise a new layout manager and a new adapter are created for every result.
        if (datas.size() == 0) {
            ToastUtil.showToast(mContext, "暂无数据");
            rl_class.setAdapter(null);
        } else {

            rl_class.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
            // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
            // full relayout when items change.
            rl_class.setHasFixedSize(true);
            adapter = new ClassRecyclerViewAdapter(mContext, datas);
            rl_class.setAdapter(adapter);
        }
    }


    public static CourseSelectFragment newInstance() {
        courseSelectFragment = new CourseSelectFragment();
        return courseSelectFragment;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        courseSelectFragment = null;
    }

    @Override
    public void onResume() {
        // Runs each time this screen comes back to the front, such as after leaving the cart, so
        // the badge follows changes made elsewhere.
        requestShoppingCartNumber();

        super.onResume();
    }
}
