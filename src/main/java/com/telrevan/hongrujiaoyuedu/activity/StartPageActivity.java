/*
 * Entry screen that sends a user with a saved login token straight to MainActivity, and otherwise
 * offers register and login buttons. The token check, button wiring and closing of MainActivity
 * all run from initViews during onCreate. The Back key ends the whole process.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;

/**
 * 启动
 */
public class StartPageActivity extends BaseActivity{
    private View main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        main = LayoutInflater.from(this).inflate(R.layout.activity_start_page, null);
        setContentView(main);
        initViews();
    }

    @Override
    public void initToolbar() {

    }

    @Override
    public void initViews() {
        super.initViews();
        // A non-empty token under the Login preferences counts as logged in. The button listeners
        // below are still attached even when this branch has started MainActivity and finished
        // this screen.
        if (!StringUtils.isEmpty(PreferenceHelper.readString(mContext,"Login","token"))){
            moveToNextPage(MainActivity.class);
            finish();
        }
        $(R.id.btn_register).setOnClickListener(v -> {
            moveToNextPage(RegisterPageActivity.class);
        });
        $(R.id.btn_login).setOnClickListener(v -> {
            moveToNextPage(LoginPageActivity.class);
        });

        ActivityUtil.getAppManager().finishActivity(MainActivity.class);
    }

    //监听返回键点击事件
    @Override
    public boolean onKeyDown(int keyCode,KeyEvent keyEvent) {
        Log.e("TAG"," KeyCode========================="+keyEvent.getKeyCode());
        if (keyCode == KeyEvent.KEYCODE_BACK) {//返回键的KeyCode = 4
            finish();
            // System.exit(0) ends the process after finish, so Back here quits the app instead of
            // returning anywhere. Returning true consumes the key; other keys go to the base
            // handler.
            System.exit(0);
            return true;
        }
        return super.onKeyDown(keyCode, keyEvent);
    }
}
