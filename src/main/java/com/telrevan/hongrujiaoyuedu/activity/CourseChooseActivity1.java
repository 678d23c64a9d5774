/*
 * Shows a tabbed course list for one class and major. The ids and names come from the launching
 * intent's extras, then a POST to Url.TYPE_LIST with the stored login token fetches the course
 * categories. When the reply is good, initData puts an extra "全部" category at index 0, and
 * initContent builds one CourseContentFragment per category, giving each the category's type id
 * plus class_id and major_id. A FragmentPagerAdapter serves those fragments to the ViewPager, and
 * TabLayout takes tab titles from the same typeLists, so both lists must keep the same length and
 * order. Nothing appears in the pager until the network call succeeds.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CourseTypeAdapter;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.TypeList;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.fragment.CourseContentFragment;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CourseChooseActivity1 extends BaseActivity{
    
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private List<Fragment> viewList;
    private List<TypeList> typeLists;
    private List<CourseBean> courseList;
    private CourseTypeAdapter adapter;
    private SwipeRefreshLayout mSwipeRefresh;
    private RecyclerView mRecyclerView;
    private LayoutInflater inflater;
    /**
     * Class and major ids read from the intent extras; every content fragment receives both, so
     * they must be set before initContent runs.
     */
    private String class_id;
    private String major_id;
    private String class_name;
    private String major_name;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_choose1);
        inflater = LayoutInflater.from(mContext);
        initToolbar();        
    }
    
    
    /**
     * Reads the extras before calling initViews, so class_id and major_id are filled before the
     * request that later builds the pages is sent. getExtras() is used directly, so the activity
     * must be started with these extras. The title joins the two names, e.g. "A" and "B" give
     * "A-B".
     */
    @Override
    public void initToolbar() {
        
        Bundle bundle = getIntent().getExtras();
        class_id = bundle.getString("class_id");
        major_id = bundle.getString("major_id");
        class_name = bundle.getString("class_name");
        major_name = bundle.getString("major_name");
        setTitle(class_name + "-" + major_name);
        initViews();
    }
    
    
    @Override
    public void initViews() {
        super.initViews();
        courseList = new ArrayList<>();
        
        tabLayout = $(R.id.tabLayout);
        viewPager = $(R.id.mViewPager);
        $(R.id.toBack).setOnClickListener((view) -> finish());
        
        requestTabLayoutTitle();

    }

    //初始化

    private void initTabLayout() {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
       
        
        initContent(typeLists);
    }

    private void initContent(List<TypeList> typeLists) {
        viewList = new ArrayList<>();
        // Builds one fragment per category, in typeLists order, so page i and tab title i refer to
        // the same category. For example, a reply with three categories plus the added first entry
        // gives four pages.
        for(int i=0;i<typeLists.size();i++){   
            viewList.add(new CourseContentFragment(typeLists.get(i).getType_id(), class_id, major_id));
        }
        CourseTypeFragmentAdapter adapter = new CourseTypeFragmentAdapter(getSupportFragmentManager());
        // A limit this large keeps every page attached once created, so a category's fragment is
        // not destroyed and rebuilt when the user swipes away from it.
        viewPager.setOffscreenPageLimit(1024);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);//设置默认选项
        // Runs after setAdapter so the tabs are created from the adapter's getCount and
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
        
    }
    
    /**
     * 请求课程分类
     */
    private void requestTabLayoutTitle(){
        // The wait dialog is closed on both the success path and the failure path below.
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext, "Login", "token"));
        Post(Url.TYPE_LIST, params, new TextHttpResponseHandler() {
            
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                dismissWaitDialog();
                ToastUtil.showToast(mContext, "网络错误，请重试");
            }
            
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
               JSONObject object = JSON.parseObject(responseString);
               dismissWaitDialog();
               // Tabs are built only when status is true and data is non-empty. A false status
               // shows the server's message and leaves the pager empty.
               if(object.getBoolean("status")){
                   if(!StringUtils.isEmpty(object.getString("data"))){
                       // typeLists is assigned only here, so the pager adapter, which reads it in
                       // getPageTitle, is created after this reply.
                       typeLists = JSONObject.parseArray(object.getString("data"), TypeList.class);
                       initData();
                   }else{
                       ToastUtil.showToast(mContext, "服务器错误，请重试");
                   }
               }else{
                   ToastUtil.showToast(mContext, object.getString("message"));
               }
            }
        });
    }
    
    /**
     * 在分类首位加入"全部"
     */
    private void initData() {
        
        // Only the name is set on this entry. Its type id stays as a new TypeList has it, and that
        // value is what the first page's fragment receives.
        TypeList typeList = new TypeList();
        typeList.setType_name("全部");
        typeLists.add(0, typeList);
        initTabLayout();
    }
    
    /**
     * Serves the fragments already built in viewList instead of creating them in getItem. Titles
     * come from typeLists at the same index.
     */
    class CourseTypeFragmentAdapter extends FragmentPagerAdapter {

        public CourseTypeFragmentAdapter(FragmentManager fm) {
            super(fm);
            
        }

        @Override
        public Fragment getItem(int position) {
            return viewList.get(position);
        }

        @Override
        public int getCount() {
            return viewList.size();
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            return typeLists.get(position).getType_name();
        }
    }
    
    
}
