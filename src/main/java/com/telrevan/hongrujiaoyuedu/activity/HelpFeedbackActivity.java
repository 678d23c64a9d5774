/*
 * Help-and-feedback menu that routes taps to other screens. The feedback row is wired in
 * initViews, while back(View) dispatches on view id to close the screen, open common questions, or
 * open the phone dialer.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.R;

public class HelpFeedbackActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help_feedback);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        $(R.id.rl_fankuiwenti).setOnClickListener(v -> moveToNextPage(BackProblemActivity.class));
    }

    public void back(View v){
        // Ids not listed here are ignored.
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_often_problem:
                moveToNextPage(CommonQuestionActivity.class);
                break;
            case R.id.rl_kehudiahua:
                // 使用隐式意图电话服务，跳转到拨号界面
                Intent intent_phone = new Intent(Intent.ACTION_VIEW, Uri.parse("tel:4001234567"));
                // Starts the dialer in a new task.
                intent_phone.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent_phone);
                break;
        }
    }
}
