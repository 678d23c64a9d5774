/*
 * Loads the courses for one type, class and major from the server and lists them vertically;
 * tapping a row opens the course detail screen with that course passed as a Parcelable. The ids
 * travel in the fragment arguments and are read back in onCreate. onActivityCreated calls
 * initToolbar, which calls initViews, which builds the list and calls refresh to post the request.
 * A successful non-empty reply replaces the list contents.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.CourseDetailActivity;
import com.telrevan.hongrujiaoyuedu.adapter.CourseTypeAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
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

public class CourseContentFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CourseTypeAdapter adapter;
    private List<CourseBean> courseList;
    private String type_id;
    private String class_id;
    private String major_id;

    public CourseContentFragment() {
    }

    /**
     * The ids are also written to the arguments Bundle because a fragment recreated by the system
     * is built with the no-argument constructor and only gets its arguments back.
     */
    public CourseContentFragment(String type_id,String class_id,String major_id) {
        this.type_id = type_id;
        this.class_id = class_id;
        this.major_id = major_id;
        Bundle args = new Bundle();
        args.putString("type_id", type_id);
        args.putString("class_id", class_id);
        args.putString("major_id", major_id);
        setArguments(args);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reads the ids from the arguments, so every instance needs arguments set, as the
        // three-argument constructor does; getArguments() is dereferenced directly.
        type_id = getArguments().getString("type_id");
        class_id = getArguments().getString("class_id");
        major_id = getArguments().getString("major_id");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_course_type, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initToolbar();
    }

    @Override
    public void initViews() {
        // courseList is created once here; the adapter and the click handler both use this same
        // list object, which setData refills in place.
        courseList = new ArrayList<>();
        recyclerView = $(R.id.recyclerview);

        adapter = new CourseTypeAdapter(mContext, courseList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false));
        recyclerView.setAdapter(adapter);

        adapter.setOnItemViewClickListener(new CourseTypeAdapter.OnItemViewClickListener() {
            @Override
            public void onItemViewClick(View view, int position) {
                Bundle bundle = new Bundle();
                bundle.putParcelable("course", courseList.get(position));
                moveToNextPage(CourseDetailActivity.class,bundle);
            }
        });

        refresh();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void refresh() {
        // The wait dialog is dismissed in both response callbacks.
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        params.put("class_id", class_id);
        params.put("major_id", major_id);

        // type_id is optional and sent only when set; token, class_id and major_id are always
        // added.
        if (type_id != null) {
            params.put("type_id", type_id);
        }

        Post(Url.COURSE, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                ToastUtil.showToast(mContext, "网络连接失败，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                dismissWaitDialog();
                // The list is replaced only when status is true and data is neither empty nor
                // "[]"; otherwise the current items stay as they are and no message is shown.
                if (object.getBoolean("status") && !StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                    List<CourseBean> courseBeanList = JSONObject.parseArray(object.getString("data"), CourseBean.class);
                    setData(courseBeanList);
                }
            }
        });
    }

    /**
     * Clears and refills the existing list instead of assigning a new one, so the click handler's
     * courseList.get(position) sees the new items, then notifies the adapter to redraw all rows.
     */
    private void setData(List<CourseBean> courseBeanList) {
        courseList.clear();
        courseList.addAll(courseBeanList);
        adapter.notifyDataSetChanged();
    }
}
