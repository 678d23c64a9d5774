/*
 * Shows an exam summary with counts of answered, unanswered and correct questions and the time,
 * all passed in as extras, plus the avatar and username read from the "Login" preferences. There
 * are three ways out. The toBack button and the back key close ExamActivity through ActivityUtil
 * and then go back. "See current exam" returns result code 2. The home button closes every tracked
 * activity and opens MainActivity.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.widgets.RoundImageView;
import com.bumptech.glide.Glide;

public class ExamFinishActivity extends BaseActivity {

    private int yizuoNum = 0;
    private int weizuoNum = 0;
    private int rightNum = 0;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_finish);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle(getResources().getString(R.string.submit_success));
        // Missing extras default to 0.
        yizuoNum = getIntent().getIntExtra("yizuo_num", 0);
        weizuoNum = getIntent().getIntExtra("weizuo_num", 0);
        rightNum = getIntent().getIntExtra("right_num", 0);
        time = getIntent().getStringExtra("time");
        initViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The listener is attached in onStart, so it is set again each time the screen starts.
        $(R.id.toBack).setOnClickListener(v -> {
            ActivityUtil.getAppManager().finishActivity(ExamActivity.class);
            onBackPressed();
        });
    }

    @Override
    public void initViews() {
        super.initViews();

        // 获取本地保存的用户信息
        String head_img = PreferenceHelper.readString(mContext, "Login", "head_img");
        // 加载头像
        Glide.with(mContext) // 上下文
                .load(StringUtils.isEmpty(head_img) ?
                        R.mipmap.icon_4_01touxiang :
                        Url.HOST + head_img) // url
                .error(R.mipmap.icon_4_01touxiang) // error 图片
                .into((RoundImageView) $(R.id.headImg)); // 放到哪儿去

        // 获取本地保存的用户信息
        // 加载用户名
        ((TextView) $(R.id.tv_username)).setText(PreferenceHelper.readString(mContext, "Login", "username"));

        ((TextView) $(R.id.tv_yizuonum)).setText("" + yizuoNum);
        ((TextView) $(R.id.tv_weizuonum)).setText("" + weizuoNum);
        ((TextView) $(R.id.tv_rightnum)).setText("" + rightNum);
        ((TextView) $(R.id.tv_time)).setText(time);

        $(R.id.btn_see_current_exam).setOnClickListener(v -> {
            // Result code 2 tells the caller to show the exam just submitted.
            setResult(2);
            finish();
        });

        $(R.id.btn_to_shouye).setOnClickListener(v -> {
            Intent intent = new Intent(this, MainActivity.class);
            // 栈顶已有时复用该Activity
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Clears the tracked activity stack first, so MainActivity ends up as the only screen
            // left.
            ActivityUtil.getAppManager().finishAllActivity();
            startActivity(intent);

            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Closing ExamActivity first means going back does not return to the finished exam.
            ActivityUtil.getAppManager().finishActivity(ExamActivity.class);
            onBackPressed();
        }
        // 让系统也处理返回事件
        return super.onKeyDown(keyCode, event);
    }


}
