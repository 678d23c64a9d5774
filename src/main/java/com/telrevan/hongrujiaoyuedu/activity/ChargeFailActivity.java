/*
 * Shows the recharge-failure screen. The "toBack" button and the back key both close any
 * AccountRechargeActivity and MyAccountActivity through the ActivityUtil manager and then finish.
 * abtn_to_mine only finishes this screen. Listeners are attached because initToolbar calls
 * initViews during onCreate.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;

public class ChargeFailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_charge_fail);
		initToolbar();
	}

    @Override
    public void initToolbar() {
        setTitle("充值失败");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Only this screen closes, so the user lands on whichever screen launched it.
        $(R.id.abtn_to_mine).setOnClickListener(view -> finish());
        $(R.id.toBack).setOnClickListener(view -> {
            ActivityUtil.getAppManager().finishActivity(AccountRechargeActivity.class);
            ActivityUtil.getAppManager().finishActivity(MyAccountActivity.class);
            finish();
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the recharge and account screens, then the event still goes on to super, so
        // the result comes from the base handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                ActivityUtil.getAppManager().finishActivity(AccountRechargeActivity.class);
                ActivityUtil.getAppManager().finishActivity(MyAccountActivity.class);
                finish();
                break;
        }
        return super.onKeyDown(keyCode, event);
    }
}
