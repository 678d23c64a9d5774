/*
 * Shows the payment failure screen with the current balance and a button to top up. The data extra
 * is a JSON string; initToolbar reads it before initViews parses it.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;

/**
 * 支付失败
 */
public class PayFailActivity extends BaseActivity {

    private String data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_fail);
        initToolbar();
    }


    @Override
    public void initToolbar() {
        data = getIntent().getStringExtra("data");
        setTitle("支付失败");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        // Without data, the balance text stays as the layout defines it. With {"balance":"5"}, the
        // value 5 is filled into the current_balance string resource.
        if (!StringUtils.isEmpty(data)) {
            JSONObject obj = JSON.parseObject(data);
            ((TextView) $(R.id.tv_current_balance)).setText(getResources().getString(R.string.current_balance, obj.getString("balance")));
        }
        $(R.id.abtn_to_charge).setOnClickListener( view -> {
            Intent intent = new Intent(this, AccountRechargeActivity.class);
            // Sets the goods_charge flag to true so the recharge screen can read it.
            intent.putExtra("goods_charge", true);
            startActivity(intent);
        });
    }
}
