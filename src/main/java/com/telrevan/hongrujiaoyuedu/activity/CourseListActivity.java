/*
 * Shows one subject's items fetched from the server, in one of two modes picked by the "flag"
 * intent extra. With flag 1 it shows a list of Voice records that open an audio or video player;
 * with any other value it shows a list of plain strings that open an exam page. onCreate calls
 * initToolbar, which reads the extras and then calls initViews to build the matching list and
 * adapter. onResume and pull-to-refresh both call reload, which posts the query and refills that
 * same list in place. The list and adapter of the other mode are never created, so reload must
 * branch on the same flag.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CourseListAdapter;
import com.telrevan.hongrujiaoyuedu.adapter.CourseVoiceListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Voice;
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

public class CourseListActivity extends BaseRecyclerViewActivity {

    private List<String> courseList;
    private CourseListAdapter adapter;

    private List<Voice> voiceList;
    private CourseVoiceListAdapter voiceAdapter;

    /**
     * Mode switch read from the intent: 1 means Voice list mode and any other value means string
     * list mode; it is set before initViews runs and is not changed afterwards.
     */
    private int flag = 0;
    /**
     * Sent as "type" only in Voice mode and forwarded to the player; defaults to 1 when the extra
     * is absent.
     */
    private int type=1;
    private String navId;
    private String major;
    private String title_and_subject;
    /**
     * Media kind from the "file_type" extra: 1 opens SoundPlayActivity, 2 opens VideoActivity, and
     * any other value makes item clicks do nothing.
     */
    private int type_file=1;
    /**
     * From the caller's "is_public" extra, where CoursesTypeActivity passes 1 for a public subject
     * and 2 for a professional one; 0 if missing.
     */
    private int is_public;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_list);
        // initToolbar also builds the views, so the list and adapter exist before onResume
        // triggers the first reload.
        initToolbar();
    }

    @Override
    public void reload() {
        // Builds the query from the stored login token and the values read in initToolbar; which
        // parameters are sent depends on flag.
        RequestParams params = new RequestParams();
        String token =  PreferenceHelper.readString(mContext, "Login", "token");
        params.put("token",token);
        // Voice mode filters by type, while the other mode filters by the nav_id extra instead.
        if(flag==1){
             params.put("type",type);
        }else{
             params.put("nav_id",navId);
        }
        params.put("major",major);
        params.put("subject",title_and_subject);
        // file_type is sent only in Voice mode, mirroring the split above.
        if(flag==1){
             params.put("file_type",type_file);
        }
        params.put("is_public",is_public);
        Post(Url.TESTLIST,params,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                loadError();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object =  JSON.parseObject(responseString);
                // The true branch replaces the current list contents rather than appending, so
                // repeated reloads from onResume or pull-to-refresh do not duplicate rows. If
                // "list" is missing, arr is null and none of loadSuccess, loadError or loadNothing
                // is called.
                if(object.getBoolean("status")){
                    JSONObject dataObject=JSON.parseObject(object.getString("data"));
                    JSONArray arr=JSON.parseArray(dataObject.getString("list"));
                    if(arr!=null){
                        if(flag==1){
                            if(!StringUtils.isEmpty(arr.toString())){
                                voiceList.clear();
                                // Each array element is deserialized into a Voice, the same
                                // objects later handed to the players.
                                voiceList.addAll(JSON.parseArray(arr.toString(),Voice.class));
                                voiceAdapter.notifyDataSetChanged();
                            }
                        }else{
                            if(!StringUtils.isEmpty(arr.toString())){
                                courseList.clear();
                                for(int i=0;i<arr.size();i++){
                                    L.e(arr.get(i).toString());
                                    // Each element is kept in its string form, which is later sent
                                    // to ExamActivity as "examName".
                                    courseList.add(arr.get(i).toString());
                                }
                                adapter.notifyDataSetChanged();
                            }
                        }
                        loadSuccess();
                    }

                }else{
                    // Status "1000" clears the saved login data, opens the login page and closes
                    // both this screen and the CoursesTypeActivity beneath it; any other non-true
                    // status shows the empty state.
                    if(object.getString("status").equals("1000")){
                        PreferenceHelper.clean(mContext, "Login");
                        moveToNextPage(LoginPageActivity.class);
                        showShortSnackBar(object.getString("message"));
                        ActivityUtil.getAppManager().finishActivity(CoursesTypeActivity.class);
                        finish();
                    }else {
                        loadNothing();
                    }
                }
            }
        });
    }

    @Override
    public void initToolbar() {
        title_and_subject = getIntent().getStringExtra("title_and_subject");
         setTitle(title_and_subject);
         flag = getIntent().getIntExtra("flag",0);
         type=getIntent().getIntExtra("type",1);
         navId=getIntent().getStringExtra("nav_id");
         major=PreferenceHelper.readString(mContext, "Login", "examination_major");
         type_file=getIntent().getIntExtra("file_type",1);
         is_public=getIntent().getIntExtra("is_public",0);
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Only the list for the current mode is created and the other stays null, which is why
        // reload and the click handlers branch on the same flag.
        if(flag==1){
            voiceList = new ArrayList<Voice>();
            voiceAdapter = new CourseVoiceListAdapter(this, voiceList);
            mRecyclerView.setAdapter(voiceAdapter);
            voiceAdapter.setOnItemClickLitener(new CourseVoiceListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    if(type_file==1){
                        Intent intent=new Intent(mContext,SoundPlayActivity.class);
                        intent.putExtra("title",voiceList.get(position).getTest_name());
                        intent.putExtra("subject",title_and_subject);
                        // The player gets the whole list plus the tapped position, so it has the
                        // full set and a starting point; tapping the third row sends position 2.
                        intent.putExtra("position",position);
                        intent.putExtra("type",type);
                        intent.putExtra("type_file",type_file);
                        Bundle bundle=new Bundle();
                        // The cast holds because voiceList was created above as an ArrayList; the
                        // Bundle key is "voiceList" here and "videoList" in the video branch.
                        bundle.putParcelableArrayList("voiceList", (ArrayList<? extends Parcelable>) voiceList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }else if(type_file==2){
                        Intent intent=new Intent(mContext,VideoActivity.class);
                        intent.putExtra("title",voiceList.get(position).getTest_name());
                        intent.putExtra("subject",title_and_subject);
                        intent.putExtra("position",position);
                        intent.putExtra("type",type);
                        intent.putExtra("type_file",type_file);
                        intent.putExtra("flag",2);
                        Bundle bundle=new Bundle();
                        bundle.putParcelableArrayList("videoList", (ArrayList<? extends Parcelable>) voiceList);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                }

                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        }else{
            courseList=new ArrayList<String>();
            adapter=new CourseListAdapter(this,courseList);
            mRecyclerView.setAdapter(adapter);
            adapter.setOnItemClickLitener(new CourseListAdapter.OnItemClickLitener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent=new Intent(mContext,ExamActivity.class);
                    intent.putExtra("examName",courseList.get(position));
                    // Passes a fixed type value together with the subject title and the nav_id
                    // from this screen's own intent.
                    intent.putExtra("type","dati");
                    intent.putExtra("nav_id",navId);
                    intent.putExtra("title",title_and_subject);
                    startActivity(intent);
                }


                @Override
                public void onItemLongClick(View view, int position) {

                }
            });
        }

        mRecyclerView.setHasFixedSize(true);
        // 下拉刷新的监听器
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh reuses the same request; because reload replaces the list
                // contents, it can run any number of times.
                reload();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not only on first start, so the list is fetched
        // again each time a player or exam screen started from here is closed.
        reload();
    }
}
