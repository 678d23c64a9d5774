/*
 * Collects a mobile number and password, checks them locally, and posts them to the login URL. On
 * success it saves the returned profile fields under the "Login" preferences, derives
 * is_activation from examination_major, and closes every activity before opening MainActivity and
 * setting a push tag. When this is the only activity, both the back arrow and the back key go
 * through exitApp. exitApp quits only on a second press within two seconds.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputEditText;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.receive.SetTagUtils;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

/*
 * 登录页面
 */
public class LoginPageActivity extends BaseActivity {

    private TextInputEditText etMobile;
    private TextInputEditText etPassword;
    /**
     * Filled when the login button is pressed and used only for validation; requestLogin reads the
     * edit texts again.
     */
    private String mobile = "";
    private String password = "";
    /**
     * Time of the last first back press. It starts at 0, so the first press always shows the
     * toast.
     */
    private long mExitTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);
        setContentView (R.layout.activity_login_page);

        initToolbar ();
    }

    @Override
    public void initToolbar() {
        initViews ();
    }

    @Override
    public void initViews() {
        super.initViews ();

        etMobile = $ (R.id.et_mobile);
        etPassword = $ (R.id.et_password);
        // With other activities open, this just finishes. As the sole activity, it uses the
        // double-press exit instead.
        $ (R.id.iv_toback).setOnClickListener (v->{
            if (ActivityUtil.getAppManager ().getActivityCount ()!=1){
                finish ();
            }else {
                exitApp ();
            }
        });
        // Checks run in order: empty phone, phone format, empty password, length under 6. The
        // first failure shows its snackbar. For example, a valid phone with password "abc12"
        // (length 5) shows pwd_rules. Only input that passes every check calls requestLogin.
        $ (R.id.btn_login).setOnClickListener (v -> {
            mobile = etMobile.getText ().toString ();
            password = etPassword.getText ().toString ();
            if (!StringUtils.isEmpty (mobile)) {
                if (!StringUtils.isPhone (mobile)) {
                    showShortSnackBar (getResources ().getString (R.string.right_phone));
                } else {
                    if (StringUtils.isEmpty (password)) {
                        showShortSnackBar (getResources ().getString (R.string.input_pwd));
                    } else {
                        if (password.length () < 6) {
                            showShortSnackBar (getResources ().getString (R.string.pwd_rules));
                        } else {
                            requestLogin ();
                        }
                    }
                }

            } else {
                showShortSnackBar (getResources ().getString (R.string.phone_notnull));
            }
        });

        $ (R.id.tv_forget_password).setOnClickListener (v -> {
            Bundle bundle = new Bundle ();
            bundle.putString ("title", getResources ().getString (R.string.reset_pwd));
            // Reuses RegisterPageActivity with register set to false and the reset-password title.
            bundle.putBoolean ("register", false);
            moveToNextPage (RegisterPageActivity.class, bundle);
        });
    }

    private void requestLogin() {
        showWaitDialog (getResources ().getString (R.string.logining));
        RequestParams params = new RequestParams ();
        params.put ("mobile", etMobile.getText ().toString ());
        params.put ("pwd", etPassword.getText ().toString ());
        Post (Url.LOGIN, params, new TextHttpResponseHandler () {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e (responseString);
                dismissWaitDialog ();
                showShortSnackBar (getResources ().getString (R.string.quest_fail));
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog ();
                JSONObject object = JSON.parseObject (responseString);
                // The server's message is shown whatever the status turns out to be.
                showShortSnackBar (object.getString ("message"));
                if (object.getString ("status").equals ("true")){
                    JSONObject obj = JSON.parseObject (object.getString ("data"));
                    // This server value is overwritten below depending on examination_major.
                    PreferenceHelper.write (mContext,"Login","is_activation",obj.getString ("is_activation"));
                    PreferenceHelper.write (mContext,"Login","uid",obj.getString ("uid"));
                    PreferenceHelper.write (mContext,"Login","token",obj.getString ("token"));
                    PreferenceHelper.write (mContext,"Login","school",obj.getString ("school"));
                    PreferenceHelper.write (mContext,"Login","username",obj.getString ("username"));
                    PreferenceHelper.write (mContext,"Login","head_img",obj.getString ("head_img"));
                    PreferenceHelper.write (mContext,"Login","major",obj.getString ("major"));
                    PreferenceHelper.write (mContext,"Login","qq",obj.getString ("qq"));
                    PreferenceHelper.write (mContext,"Login","mobile",obj.getString ("mobile"));
                    PreferenceHelper.write (mContext,"Login","examination_major",obj.getString ("examination_major"));
                    // An empty examination_major, or the value "-", stores is_activation as "0".
                    // Any other value stores "1" and also saves is_full.
                    if (StringUtils.isEmpty (obj.getString ("examination_major")) || obj.getString ("examination_major").equals ("-")){
                        //没有考试科目状态
                        PreferenceHelper.write (mContext,"Login","is_activation","0");
                    }else {
                        //有科目和方向
                        PreferenceHelper.write (mContext,"Login","is_activation","1");
                        PreferenceHelper.write (mContext,"Login","is_full",obj.getString ("is_full"));
                    }
                    // Every open activity is finished first, so MainActivity starts as the only
                    // screen.
                    ActivityUtil.getAppManager ().finishAllActivity ();
                    moveToNextPage (MainActivity.class, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    // The tag uses the server's is_activation field, not the "0"/"1" value just
                    // written to preferences.
                    SetTagUtils.setTag (getContext (),obj.getString ("is_activation"));

                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        Log.e ("TAG", " KeyCode=========================" + event.getKeyCode ());
        // Back is routed to exitApp only when this is the sole activity; otherwise normal key
        // handling applies.
        if (ActivityUtil.getAppManager ().getActivityCount () == 1 && keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp ();
        } else {
            ret = super.onKeyDown (keyCode, event);
        }
        return ret;
    }

    /**
     * The first press, or any press more than 2000 ms after the last one, shows a toast and
     * records the time. A press within 2000 ms finishes and exits the process. For example,
     * presses at t and t+1500 exit, while t and t+2500 show the toast twice.
     */
    public void exitApp() {
        if (System.currentTimeMillis () - mExitTime > 2000) {
            Toast.makeText (this, R.string.sure_exit, Toast.LENGTH_SHORT).show ();
            mExitTime = System.currentTimeMillis ();
        } else {
            this.finish ();
            System.exit (0);
        }
    }
}
