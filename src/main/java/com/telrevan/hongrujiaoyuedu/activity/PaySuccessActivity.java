/*
 * Shows the payment success screen. Its button calls ActivityUtil's finishAllActivity and then
 * opens MainActivity.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;

/**
 * 支付成功
 */
public class PaySuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_success);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        setTitle("支付成功");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        $(R.id.abtn_to_main).setOnClickListener( view -> {
            // Finishing first comes before the move, so the screens opened before this one are
            // ended before the main screen starts.
            ActivityUtil.getAppManager().finishAllActivity();
            moveToNextPage(MainActivity.class);
        });
    }
}
