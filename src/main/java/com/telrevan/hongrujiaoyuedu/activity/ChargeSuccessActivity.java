/*
 * Shows the recharge-success screen. With the "with_draw" extra, it instead shows
 * withdrawal-success text. The "goods_charge" extra changes the button label and where the button
 * leads. Without goods_charge, it closes the recharge screen and opens MyAccountActivity with
 * charge=true. With goods_charge, it closes the recharge and pay-failure screens and returns to
 * whatever is below them.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.ActivityUtil;

public class ChargeSuccessActivity extends BaseActivity {

    private boolean isWithDraw = false;
    private boolean goods_charge = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge_success);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // getExtras() is used directly, so this screen must be started with an Intent that carries
        // extras. A missing key reads as false.
        goods_charge = getIntent().getExtras().getBoolean("goods_charge");
        isWithDraw = getIntent().getBooleanExtra("with_draw", false);
        // The recharge title is set first. A withdrawal then overwrites it and the message text.
        setTitle("充值成功");
        if (isWithDraw) {
            setTitle("提现成功");
            TextView tv_1 = $(R.id.tv_1);
            tv_1.setText("提现申请已提交，等待处理...");
        }
        if (goods_charge) {
            AppCompatButton abtn_to_mine = $(R.id.abtn_to_mine);
            abtn_to_mine.setText("返回充值界面");
        }
        $(R.id.abtn_to_mine).setOnClickListener(view -> {
            // True means return to the charge screen below by closing the recharge and pay-failure
            // screens. False means the account page is reopened with charge=true so it can react
            // to the new balance.
            if (goods_charge) {
                ActivityUtil.getAppManager().finishActivity(AccountRechargeActivity.class);
                ActivityUtil.getAppManager().finishActivity(PayFailActivity.class);
                finish();
            } else {
                ActivityUtil.getAppManager().finishActivity(AccountRechargeActivity.class);
                Intent intent = new Intent(this, MyAccountActivity.class);
                intent.putExtra("charge", true);
                startActivity(intent);
                finish();
            }
        });
    }
}
