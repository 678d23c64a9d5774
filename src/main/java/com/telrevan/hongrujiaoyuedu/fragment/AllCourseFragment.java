/*
 * Shows a pull-to-refresh list of courses fetched from Url.COURSE for one type, class and major,
 * and opens a detail screen when a row is tapped. The filter values arrive through the fragment
 * arguments, are read back in onCreate and are sent with the login token on every request. Setup
 * runs from onActivityCreated through initToolbar to initViews, which builds the adapter over a
 * shared list and starts the first request. Each response replaces that list in place and stops
 * the refresh spinner.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.CourseDetailActivity;
import com.telrevan.hongrujiaoyuedu.adapter.CourseAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class AllCourseFragment extends BaseFragment {
    private RecyclerView mRecyclerView;


    /**
     * Owned here and passed by reference to the adapter; it is only cleared and refilled, never
     * reassigned, so the adapter always sees the current rows.
     */
    private List<CourseBean> courseBeanList;
    private CourseAdapter adapter;
    private String class_id,type_id,major_id;
    private SwipeRefreshLayout mSwipeRefresh;
    /**
     * Selects the parameter case in requestSubjectList; values 0 to 3 are handled.
     */
    private int type;


    public AllCourseFragment() {
    }

    /**
     * Stores the filters both in fields and in the arguments Bundle. onCreate reads the Bundle
     * copy, so the values survive when the system recreates the fragment through the no-argument
     * constructor.
     */
    public AllCourseFragment(String type_id, String class_id, String major_id,int type) {
        this.type_id = type_id;
        this.class_id = class_id;
        this.major_id = major_id;
        this.type = type;
        Bundle args = new Bundle();
        args.putString("type_id", type_id);
        args.putString("class_id", class_id);
        args.putString("major_id", major_id);
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects arguments with these keys, as the four-argument constructor sets them; a missing
        // "type" reads as 0.
        type_id = getArguments().getString("type_id");
        class_id = getArguments().getString("class_id");
        major_id = getArguments().getString("major_id");
        type = getArguments().getInt("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_all_course, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super must run first, because BaseFragment fills rootView from getView here and every $
        // lookup in initViews reads rootView.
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
        // Created before the adapter so that both share one list object.
        courseBeanList = new ArrayList<>();
        mRecyclerView = $(R.id.recyclerview_all_course);
        mSwipeRefresh =$(R.id.mSwipeRefresh);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                requestSubjectList();
            }
        });
        adapter = new CourseAdapter(getContext(),courseBeanList);
        adapter.setOnRecyclerViewItemClickListener(new CourseAdapter.RecyclerViewItemClickListener() {
            @Override
            public void onRecyclerViewItemClick(final int position) {
                Bundle bundle = new Bundle();
                // Passes the tapped CourseBean itself as the "course" extra, so it must be
                // Parcelable; position indexes the same list the adapter shows.
                bundle.putParcelable("course", courseBeanList.get(position));
                moveToNextPage(CourseDetailActivity.class, bundle);
            }
        });
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        // Shows the spinner before the first load; every response branch below turns it off again.
        mSwipeRefresh.setRefreshing(true);
        requestSubjectList();
    }

    /**
     * 请求课程列表接口
     */
    private void requestSubjectList() {
        RequestParams params = new RequestParams();
        // All four cases send the same token, class_id, major_id and type_id. Any other type value
        // adds nothing, so the request goes out with empty parameters.
        switch (type) {
            case 0:
                //课程->我的课程
                params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
                params.put("class_id", class_id);
                params.put("major_id",major_id);
                params.put("type_id",type_id);
                break;
            case 1:
                //课程->所有课程
                params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
                params.put("class_id", class_id);
                params.put("major_id",major_id);
                params.put("type_id",type_id);
                break;
            case 2:
                //搜索结果->所有课程
                params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
                params.put("class_id", class_id);
                params.put("major_id",major_id);
                params.put("type_id",type_id);
                break;
            case 3:
                //首页->所有课程
                params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
                params.put("class_id", class_id);
                params.put("major_id",major_id);
                params.put("type_id",type_id);
                break;
        }
        Post(Url.COURSE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast(mContext, "网络连接错误，请重试");
                if (mSwipeRefresh.isRefreshing()) {
                    mSwipeRefresh.setRefreshing(false);
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // The body is read as a JSON object with a boolean status, a data field holding an
                // array of courses and, when status is false, a message.
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                boolean status = object.getBoolean("status");
                if (status) {
                    // Empty data or the literal "[]" clears the list instead of parsing, so an
                    // earlier result does not stay on screen.
                    if (StringUtils.isEmpty(object.getString("data")) || object.getString("data").equals("[]")) {
                        courseBeanList.clear();
                        adapter.notifyDataSetChanged();
                        if (mSwipeRefresh.isRefreshing()) {
                            mSwipeRefresh.setRefreshing(false);
                        }
                    } else {
                        List<CourseBean> list = JSONObject.parseArray(object.getString("data"), CourseBean.class);
                        setData(list);
                    }
                } else {
                    Toasty.warning(mContext, object.getString("message") , Toast.LENGTH_SHORT).show();
                    if (mSwipeRefresh.isRefreshing()) {
                        mSwipeRefresh.setRefreshing(false);
                    }
                }
            }
        });
    }



    /**
     * 更新列表
     *
     * @param courseList 数据
     */
    private void setData(List<CourseBean> courseList) {
        // Clears and refills in place rather than assigning a new list, because the adapter holds
        // this object; for example, 5 old rows and 3 new ones leave exactly 3 rows.
        courseBeanList.clear();
        courseBeanList.addAll(courseList);
        adapter.notifyDataSetChanged();
        if (mSwipeRefresh.isRefreshing()) {
            mSwipeRefresh.setRefreshing(false);
        }
    }
}
