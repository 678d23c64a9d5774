/*
 * Lets the user pick a subject from two server-supplied grids, public and professional, and opens
 * CourseListActivity for the chosen one. onCreate calls initToolbar, which reads flag, nav_id and
 * file_type from the intent and then calls initViews. initViews wires both grids and sends the
 * first requestSubject. With flag 1 the title also opens a popup of four check boxes; picking one
 * stores a new type, fetches the grids again and closes the popup. The type, flag and file_type
 * fields are shared state that both requestSubject and the grid click handlers forward.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CourseClassAdapter;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class CoursesTypeActivity extends BaseActivity implements View.OnClickListener{

    private PopupWindow popupWindow;
    private View mView;
    private CheckBox cbChongCi;
    private CheckBox cbZhenTi;
    private CheckBox cbJingJiang;
    private CheckBox cbYingShi;

    private RecyclerView rvPublicCourse;
    private RecyclerView rvProfessionalCourse;
    private List<String> publicList;
    private List<String> professionalList;
    private CourseClassAdapter publicAdapter;
    private CourseClassAdapter professionalAdapter;

    /**
     * Copied from the intent: 1 enables the category popup and a type-filtered request, while
     * other values use the nav_id from the intent.
     */
    private int flag = 0;
    private String navId="";
    /**
     * Category chosen in the popup, from 1 to 4; showDropDownPopUpWindow also uses type-1 as a
     * child index into the popup's check box row, so it must stay in that range.
     */
    private int type=1;
    private int file_type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_courses_type);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // getExtras() is used directly, so this screen must be started with extras; missing int
        // keys read as 0.
        flag = getIntent().getExtras().getInt("flag");
        navId = getIntent().getExtras().getString("nav_id");
        file_type=getIntent().getExtras().getInt("file_type");
        if(flag==1){
           setTitle("冲刺班");
            $(R.id.iv_xiala).setVisibility(View.VISIBLE);
            // Tapping the title area opens the category popup anchored below the toolbar.
            $(R.id.ll_title).setOnClickListener(v -> showDropDownPopUpWindow(getView(R.id.ll_toolbar)));

        }else{
          setTitle(getIntent().getExtras().getString("title"));
        }

        initViews();
    }

    private void showDropDownPopUpWindow(View v) {
        // A fresh view is inflated on every call, so the four check box fields always point at the
        // latest popup's boxes, which onClick and setChecked depend on.
        mView = getLayoutInflater().inflate(R.layout.popwindow_category, null);
        cbJingJiang=(CheckBox) mView.findViewById(R.id.cb_jingjiang);
        cbChongCi=(CheckBox) mView.findViewById(R.id.cb_chongci);
        cbZhenTi=(CheckBox) mView.findViewById(R.id.cb_zhenti);
        cbYingShi=(CheckBox) mView.findViewById(R.id.cb_yingshi);
        LinearLayout llCategory=(LinearLayout) mView.findViewById(R.id.ll_category);
        cbJingJiang.setOnClickListener(this);
        cbChongCi.setOnClickListener(this);
        cbZhenTi.setOnClickListener(this);
        cbYingShi.setOnClickListener(this);
        // Marks the box for the current type, so type 3 checks child index 2. setChecked also
        // dismisses a popup that is already open, and the dismiss listener then sets popupWindow
        // to null before the null check below runs.
        setChecked((CheckBox) llCategory.getChildAt(type-1));
        if (popupWindow != null) {
            popupWindow.dismiss();
        } else {
            // The popup is full-screen and focusable, so it receives touches and key events until
            // it is dismissed.
            popupWindow = new PopupWindow(mView,
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, true);
            popupWindow.showAsDropDown(v);
            /**
             * 设置popWindow中控件点击事件
             */
            popupWindow.setOutsideTouchable(true);
            // When a touch on the popup view ends at any y other than the category row's top, the
            // popup closes and the arrow resets. Returning false leaves the event unconsumed so it
            // can still reach the check boxes.
            mView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    int height = mView.findViewById(R.id.ll_category)
                            .getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y != height) {
                            popupWindow.dismiss();
                            $(R.id.iv_xiala).setRotation(-90);
                            popupWindow=null;
                        }
                    }
                    return false;
                }
            });

            /**
             * 设置了触屏隐藏PopWindow后 进行以下的设置
             */
            mView.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Back closes an open popup and resets the arrow; returning false lets the key
                    // keep its normal handling.
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                                $(R.id.iv_xiala).setRotation(-90);
                                popupWindow=null;
                            }
                            break;
                    }
                    return false;
                }
            });
            popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.setFocusable(true);
            popupWindow.setBackgroundDrawable(new BitmapDrawable());
            popupWindow.update();
            // Whatever closes the popup, this clears the field so the next title tap builds a new
            // popup, and it turns the arrow back to -90 degrees.
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popupWindow=null;
                    $(R.id.iv_xiala).setRotation(-90);
                }
            });
            // The arrow is rotated to 90 degrees while the popup is open; every close path sets it
            // back to -90.
            $(R.id.iv_xiala).setRotation(90);
        }
    }

    @Override
    public void initViews() {
        super.initViews();
        rvPublicCourse = $(R.id.rv_public_course);
        rvProfessionalCourse = $(R.id.rv_professional_course);

        publicList=new ArrayList<String>();
        professionalList=new ArrayList<String>();
        publicAdapter=new CourseClassAdapter(this,publicList);
        professionalAdapter=new CourseClassAdapter(this,professionalList);

        // Both grids use two columns and their own list; the lists start empty and requestSubject
        // fills them in place.
        rvPublicCourse.setLayoutManager(new GridLayoutManager(this, 2));
        rvProfessionalCourse.setLayoutManager(new GridLayoutManager(this, 2));
        rvPublicCourse.setHasFixedSize(true);
        rvProfessionalCourse.setHasFixedSize(true);
        rvPublicCourse.setAdapter(publicAdapter);
        rvProfessionalCourse.setAdapter(professionalAdapter);

        publicAdapter.setOnItemClickLitener(new CourseClassAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {

                Intent intent=new Intent(mContext,CourseListActivity.class);
                intent.putExtra("title_and_subject",publicList.get(position));
                intent.putExtra("nav_id",navId);
                intent.putExtra("flag",flag);
                intent.putExtra("file_type",file_type);
                intent.putExtra("type",type);
                // is_public tells CourseListActivity which grid was tapped: 1 here and 2 for the
                // professional grid. flag, type and file_type are forwarded so the next screen
                // uses the same mode and filters.
                intent.putExtra("is_public",1);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        professionalAdapter.setOnItemClickLitener(new CourseClassAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent=new Intent(mContext,CourseListActivity.class);
                intent.putExtra("title_and_subject",professionalList.get(position));
                intent.putExtra("nav_id",navId);
                intent.putExtra("flag",flag);
                intent.putExtra("file_type",file_type);
                intent.putExtra("type",type);
                intent.putExtra("is_public",2);
                startActivity(intent);
            }

            @Override
            public void onItemLongClick(View view, int position) {

            }
        });
        // The first fetch happens only once both adapters exist, because the response handler
        // writes into their lists.
        requestSubject();
    }

    private void requestSubject(){
        // The wait dialog is dismissed in both onFailure and onSuccess.
        showWaitDialog();
        RequestParams params = new RequestParams();
        String token =  PreferenceHelper.readString(mContext, "Login", "token");
        params.put("token",token);
        // With flag 1 the request filters by the popup's type and always sends nav_id "5",
        // ignoring the nav_id extra; otherwise the extra is sent.
        if(flag==1){
             params.put("type",type);
             params.put("nav_id","5");
        }else{
             params.put("nav_id",navId);
        }
        params.put("major",PreferenceHelper.readString(mContext, "Login", "examination_major"));
        params.put("file_type",file_type);
        String url="";
        // The stored is_full value picks the endpoint: "1" uses Url.SUBJECT and anything else uses
        // Url.CHARGESUBJECT.
        String is_full=PreferenceHelper.readString(mContext, "Login", "is_full");
        if(is_full.equals("1")){
          url=Url.SUBJECT;
        }else{
          url=Url.CHARGESUBJECT;
        }
        Post(url,params,new TextHttpResponseHandler(){
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                ToastUtil.showToast(mContext,responseString);
                dismissWaitDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                dismissWaitDialog();
                JSONObject object =  JSON.parseObject(responseString);
                // Unlike CourseListActivity, status is compared here as the string "true".
                if(object.getString("status").equals("true")){
                    JSONObject dataObject =  JSON.parseObject(object.getString("data"));
                    JSONArray arr_public =  JSON.parseArray(dataObject.getString("public"));
                    JSONArray arr_major =  JSON.parseArray(dataObject.getString("major"));
                    // The professional list is updated only inside this block, so a response
                    // without a "public" array leaves both grids unchanged even if "major" is
                    // present. Each list is cleared before refilling, so repeated requests from
                    // the popup replace rows rather than add them.
                    if(arr_public!=null){
                        if(!StringUtils.isEmpty(arr_public.toString())){
                            publicList.clear();
                            for(int i=0;i<arr_public.size();i++){
                                L.e(arr_public.get(i).toString());
                                publicList.add(arr_public.get(i).toString());
                            }
                            publicAdapter.notifyDataSetChanged();
                        }
                        if(arr_major!=null){
                            if(!StringUtils.isEmpty(arr_major.toString())){
                                professionalList.clear();
                                for(int i=0;i<arr_major.size();i++){
                                    L.e(arr_major.get(i).toString());
                                    professionalList.add(arr_major.get(i).toString());
                                }
                                professionalAdapter.notifyDataSetChanged();
                            }
                        }

                    }
                }else {
                    // Status "1000" clears the login data, closes every open activity through the
                    // app manager and opens the login page; any other status only shows the server
                    // message.
                    if(object.getString("status").equals("1000")){
                        PreferenceHelper.clean(mContext, "Login");
                        ActivityUtil.getAppManager().finishAllActivity();
                        moveToNextPage(LoginPageActivity.class);
                        showShortSnackBar(object.getString("message"));
                        finish();
                    }else{
                        showShortSnackBar(object.getString("message"));
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each box maps to a type value (jingjiang 2, chongci 1, zhenti 3, yingshi 4), which
        // showDropDownPopUpWindow later uses as the check box index type-1. The request is sent
        // first, then setChecked closes the popup and the title changes to the chosen category.
        switch (v.getId()){
            case R.id.cb_jingjiang:
                type=2;
                requestSubject();
                setChecked(cbJingJiang);
                setTitle(getResources().getString(R.string.jingjiangban));
                break;
            case R.id.cb_chongci:
                type=1;
                requestSubject();
                setChecked(cbChongCi);
                setTitle(getResources().getString(R.string.chongciban));
                break;
            case R.id.cb_zhenti:
                type=3;
                requestSubject();
                setChecked(cbZhenTi);
                setTitle(getResources().getString(R.string.zhentijiexi));
                break;
            case R.id.cb_yingshi:
                type=4;
                requestSubject();
                setChecked(cbYingShi);
                setTitle(getResources().getString(R.string.yingshijiqiao));
                break;
            default:
                break;
        }
    }

    /**
     * Unchecks all four boxes and checks only cb, so at most one category shows as selected. It
     * then closes the popup if one is open, which fires the dismiss listener. It is only reached
     * after a popup has been inflated, so the four fields are set.
     */
    private void setChecked(CheckBox cb){
        cbJingJiang.setChecked(false);
        cbChongCi.setChecked(false);
        cbZhenTi.setChecked(false);
        cbYingShi.setChecked(false);
        cb.setChecked(true);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }
}
