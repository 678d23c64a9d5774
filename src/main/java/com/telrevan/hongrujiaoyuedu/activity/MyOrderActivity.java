/*
 * Shows orders in three tabs, with one OrderFragment per status code. All three fragments sit in
 * the same container and are switched by hiding and showing rather than by replacing. lastPosition
 * records the visible tab and starts at 0, which matches the unpaid fragment shown at creation. A
 * radio button change calls showFragment, which swaps visibility and calls the new fragment's
 * onResume by hand; the activity's onResume also forwards to the visible fragment.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.fragment.OrderFragment;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseActivity {
    private RadioButton rbNoPay;//未支付
    private RadioButton rbAlreadyPay;//已支付
    private RadioButton rbAlreadCancel;//已失效
    private RadioGroup radioGroup;

    private int lastPosition;
    /**
     * Indexed 0, 1 and 2 in the same order as the tabs, because showFragment and onResume look up
     * fragments by lastPosition.
     */
    private Fragment[] fragments = null;
    private static final String NOPAY = "1";
    private static final String PAY = "2";
    private static final String CANCEL = "-1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order);
        OrderFragment noPayFragment= new OrderFragment(NOPAY);
        OrderFragment alreadyPayFragment = new OrderFragment(PAY);
        OrderFragment alreadyCancelOrderFragment = new OrderFragment(CANCEL);
        fragments = new Fragment[] {
                noPayFragment,
                alreadyPayFragment,
                alreadyCancelOrderFragment
        };
        // 重建时先移除系统恢复的旧页面，避免重叠
        for (Fragment restored : getSupportFragmentManager().getFragments())
            if (restored.getId() == R.id.fl_order_list)
                getSupportFragmentManager().beginTransaction().remove(restored).commit();
        // All three fragments are added in one transaction with only the unpaid one visible. They
        // share one tag, so they are told apart through the fragments array, not by tag.
        getSupportFragmentManager().beginTransaction().add(R.id.fl_order_list, noPayFragment,OrderFragment.class.getName())
                .add(R.id.fl_order_list, alreadyPayFragment,OrderFragment.class.getName())
                .add(R.id.fl_order_list, alreadyCancelOrderFragment,OrderFragment.class.getName())
                .hide(alreadyPayFragment)
                .hide(alreadyCancelOrderFragment)
                .show(noPayFragment)
                .commit();
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        rbNoPay = (RadioButton) findViewById(R.id.rb_no_pay);
        rbAlreadyPay = (RadioButton) findViewById(R.id.rb_already_pay);
        rbAlreadCancel = (RadioButton) findViewById(R.id.rb_already_cancel);
        radioGroup = (RadioGroup)findViewById(R.id.radio_group);
        // These are set before the listener is registered, so the initial check triggers no
        // transaction.
        rbNoPay.setChecked(true);
        rbAlreadyPay.setChecked(false);
        rbAlreadCancel.setChecked(false);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                int id = radioGroup.getCheckedRadioButtonId();
                switch (id){
                    case R.id.rb_no_pay:
                        showFragment(0);
                        break;
                    case R.id.rb_already_pay:
                        showFragment(1);
                        break;
                    case R.id.rb_already_cancel:
                        showFragment(2);
                        break;
                }
            }
        });
    }

    /**
     * 显示fragment
     * @param location
     */
    private void showFragment(int location){
        // 如果点击的是当前fragment什么都不做
        if (location == lastPosition)
            return;
        // 隐藏上次的fragment，显示当前的fragment
        getSupportFragmentManager().beginTransaction()
                .hide(fragments[lastPosition])
                .show(fragments[location])
                .commit();
        // Must be set after the hide has used the old index. For example, going from tab 0 to tab
        // 2 hides fragments[0], shows fragments[2], and then stores 2.
        lastPosition = location;
        // 由于RadioGroup一个页面只有一个显示，进入下一个的是否不调用OnResume()方法
        // 所以手动调用该方法。
        fragments[location].onResume();
    }

    public void back(View v){
        finish();
    }

    @Override
    protected void onResume() {
        // Forwards to the fragment at lastPosition, so the visible tab runs its onResume work when
        // the user returns to this screen.
        fragments[lastPosition].onResume();
        super.onResume();
    }
}
