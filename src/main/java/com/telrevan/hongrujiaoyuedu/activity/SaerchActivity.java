/*
 * Searches courses by keyword and lists the results; tapping a result opens CourseDetailActivity
 * with that course and the SEARCH_DETAIL flag. Tapping the search word posts the trimmed keyword
 * with the login token, replaces the list with the returned courses and shows an empty notice when
 * there are none. The adapter and the click handler both read datas, so they must see the same
 * list after each search.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.SearchAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 课程搜索
 */
public class SaerchActivity extends BaseActivity {

    private EditText etSearch;
    private TextView tvEmpty;
    private SearchAdapter adapter;
    /**
     * Starts empty; each successful search replaces it and hands the new list to the adapter.
     */
    private List<CourseBean> datas = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saerch);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // No title is set here; initToolbar only wires the views.
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        etSearch = $(R.id.et_search);
        tvEmpty = $(R.id.tv_empty);
        RecyclerView mRecyclerView = $(R.id.recyclerview);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        adapter = new SearchAdapter(this, datas);
        // The course is looked up in datas, the list last given to the adapter, so the clicked
        // position matches the row.
        adapter.setOnItemViewClickListener((v, position) -> {
            Bundle bundle = new Bundle();
            bundle.putInt("flag", CourseDetailActivity.SEARCH_DETAIL);
            // The course is passed as a Parcelable, so CourseBean has to implement Parcelable.
            bundle.putParcelable("course", datas.get(position));
            moveToNextPage(CourseDetailActivity.class, bundle);
        });
        mRecyclerView.setAdapter(adapter);
        $(R.id.tv_search).setOnClickListener(v -> requestSearch());
    }

    private void requestSearch() {
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        // The keyword is trimmed but not checked, so an empty search is sent as it is.
        params.put("keyword", etSearch.getText().toString().trim());
        Post(Url.COURSE_SEARCH, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                String status = object.getString("status");
                if (status.equals("true")) {
                    // Reset first, so empty or "[]" data gives an empty list rather than the
                    // previous results.
                    datas = new ArrayList<>();
                    if (!StringUtils.isEmpty(object.getString("data")) && !object.getString("data").equals("[]")) {
                        datas = JSONObject.parseArray(object.getString("data"), CourseBean.class);
                    }
                    // datas was reassigned rather than cleared, so the adapter has to be handed
                    // the new list object.
                    adapter.setDataChange(datas);
                    adapter.notifyDataSetChanged();
                    // The empty notice shows only when the search returned no courses.
                    tvEmpty.setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
                } else if (status.equals("1000")) {
                    showShortToast(object.getString("message"));
                    // Login expiry: close all screens, clear the saved login data and open the
                    // login page.
                    ActivityUtil.getAppManager().finishAllActivity();
                    PreferenceHelper.clean(mContext, "Login");
                    moveToNextPage(LoginPageActivity.class);
                } else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }
}
