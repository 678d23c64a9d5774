/*
 * Lists the courses for one class and major, and opens a course's detail screen on tap.
 * initToolbar reads class_id, major_id and the two names from the intent extras, titles the
 * screen, and then calls initViews. initViews builds the adapter over courseList and calls
 * refresh. refresh posts the ids with the login token and hands the parsed list to setData.
 * setData replaces the contents of courseList in place, so the adapter, which holds that same
 * list, sees the change. Pull-to-refresh calls refresh again, and each response branch stops the
 * refresh spinner.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CourseTypeAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.TypeList;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.telrevan.hongrujiaoyuedu.utils.ToastyUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程选择页面
 */
public class CourseChooseActivity extends BaseActivity {
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private LayoutInflater inflater;
    private List<TypeList> typeLists;
    private List<Fragment> viewList;
    private RecyclerView mRecyclerView;
    private SwipeRefreshLayout mSwipeRefresh;
    private CourseTypeAdapter adapter;
    /**
     * The adapter is built on this instance, and only setData changes its contents. Reassigning
     * the field would leave the adapter holding the old list.
     */
    private List<CourseBean> courseList;
    private String class_id;
    private String major_id;
    private String class_name;
    private String major_name;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_choose);
        inflater = LayoutInflater.from(mContext);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        Bundle bundle = getIntent().getExtras();
        class_id = bundle.getString("class_id");
        major_id = bundle.getString("major_id");
        class_name = bundle.getString("class_name");
        major_name = bundle.getString("major_name");
        // Class_name "A" and major_name "B" give the title "A-B"; a missing extra shows as "null"
        // through string concatenation.
        setTitle(class_name + "-" + major_name);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Created before the adapter, which keeps this exact instance.
        courseList = new ArrayList<>();
        mRecyclerView = $(R.id.mRecyclerView);
        mSwipeRefresh = $(R.id.mSwipeRefresh);
        $(R.id.toBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        adapter = new CourseTypeAdapter(mContext, courseList);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        adapter.setOnItemViewClickListener(new CourseTypeAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, int position) {
                Bundle bundle = new Bundle();
                // position indexes courseList, the list the adapter shows, and the whole
                // CourseBean is passed on as a Parcelable.
                bundle.putParcelable("course", courseList.get(position));
                moveToNextPage(CourseDetailActivity.class, bundle);
            }
        });
        // The first load runs before the swipe listener is attached, with only the wait dialog
        // showing.
        refresh();
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refresh();
            }
        });
    }

    @Override
    public void refresh() {
        // The wait dialog also shows on swipe refreshes, next to the spinner.
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("class_id", class_id);
        params.put("major_id", major_id);
        Post(Url.COURSE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // object stays null when the body is not JSON; the parse error is only logged.
                JSONObject object = null;
                try {
                    object = JSON.parseObject(responseString);
                } catch (JSONException e) {
                    L.e(responseString);
                }
                dismissWaitDialog();
                // no body on connection failures, and no JSON in a server's error page
                if (object != null) {
                    ToastyUtils.showErrorToasty(mContext, object.getString("message"));
                }
                if (mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                dismissWaitDialog();
                // When status is false, the server's message is shown and the current list is left
                // as it is.
                if (object.getBoolean("status")) {
                    // An empty result empties the list and shows a toast.
                    if (StringUtils.isEmpty(object.getString("data")) || object.getString("data").equals("[]")) {
                        setData(new ArrayList<CourseBean>());
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                        ToastUtil.showToast(mContext, "暂无对应课程");
                    } else {
                        // parseArray maps each element of the data array onto a CourseBean.
                        List<CourseBean> courseBeanList = JSONObject.parseArray(object.getString("data"), CourseBean.class);
                        setData(courseBeanList);
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    }
                } else {
                    if (mSwipeRefresh.isRefreshing()) {
                        mSwipeRefresh.setRefreshing(false);
                    }
                    ToastUtil.showToast(mContext, object.getString("message"));
                }

            }
        });
    }

    /**
     * Clears and refills the shared list instead of swapping it, then tells the adapter to redraw
     * all rows.
     */
    private void setData(List<CourseBean> courseBeanList) {
        courseList.clear();
        courseList.addAll(courseBeanList);
        adapter.notifyDataSetChanged();
    }
}
