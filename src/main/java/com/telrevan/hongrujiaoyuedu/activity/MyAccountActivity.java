/*
 * Shows the user's account balance and coupon count, and opens the recharge, coupon list and
 * add-coupon screens. onCreate sets the layout and then goes through initToolbar to initViews,
 * which binds the views and sends two separate POST requests, each carrying the saved login token.
 * onResume sends the same two requests again, so the figures refresh when the user returns from
 * another screen. The coupon reply fills datas, and the coupon row later passes datas on to the
 * next screen in a Bundle.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Coupon;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.StringUtils;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

/**
 * 我的账户
 */
public class MyAccountActivity extends BaseActivity {
    private TextView tvBalance;
    private TextView tvCouponCount;
    /**
     * Last coupon list from the server: null until the first coupon reply succeeds, and an empty
     * list when the server sends empty or "[]" data.
     */
    private List<Coupon> datas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);

        // Must come after setContentView, because initViews finds its views by id in this layout.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        tvBalance = $(R.id.tv_balance);
        $(R.id.rl_account_recharge).setOnClickListener(view -> moveToNextPage(AccountRechargeActivity.class));
        $(R.id.rl_discount_ticket).setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            // Passes datas as it is at click time, so the coupon screen sees whatever the latest
            // coupon reply left there.
            bundle.putParcelableArrayList("datas",(ArrayList<? extends Parcelable>) datas);
            moveToNextPage(DiscountAcitivity.class,bundle);
        });
        $(R.id.rl_add_discount).setOnClickListener(view -> moveToNextPage(AddDiscountActivity.class));
        tvCouponCount = $(R.id.tv_youhuquan_count);
        requestDiscountCount();
        requestBalance();
    }

    /**
     * Shows the wait dialog, posts the token to Url.BALANCE and writes the returned money into
     * tvBalance. Both the failure path and the success path close the dialog first.
     */
    private void requestBalance(){
        showWaitDialog();
        RequestParams params = new RequestParams();
        params.put("token", PreferenceHelper.readString(mContext,"Login","token"));
        Post(Url.BALANCE,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                dismissWaitDialog();
                showShortSnackBar("网络错误，请重试");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                dismissWaitDialog();
                JSONObject object = JSON.parseObject(responseString);
                if(object.getBoolean("status")){
                    // Empty or "{}" data skips the update and leaves the previous text in place.
                    // For data {"money":"12.50"} the label becomes ￥12.50.
                    if(!StringUtils.isEmpty(object.getString("data"))
                            && !object.getString("data").equals("{}")) {
                        String balance = JSON.parseObject(object.getString("data"))
                                .getString("money");
                        showMoney(balance);
                    }
                }else {
                    showShortSnackBar(object.getString("message"));
                }
            }
        });
    }

    /**
     * 显示用户余额
     * @param balance
     */
    private void showMoney(String balance){
        tvBalance.setText("￥" + balance);
    }


    /**
     * Posts the token to Url.COUPON_LIST without a wait dialog and keeps datas and tvCouponCount
     * in step with the reply.
     */
    private void requestDiscountCount(){
        RequestParams params = new RequestParams();
        params.put("token",PreferenceHelper.readString(mContext,"Login","token"));
        Post(Url.COUPON_LIST,params,new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                L.e(responseString);
                showShortSnackBar("网络错误，请检查网络");
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
                JSONObject object = JSON.parseObject(responseString);
                if(object.getBoolean("status")){
                    // A list of three coupons sets datas and shows 3张. Empty or "[]" data resets
                    // datas to an empty list and shows 0张, so the coupon screen then gets a list
                    // rather than null.
                    if(!StringUtils.isEmpty(object.getString("data"))
                            && !object.getString("data").equals("[]")){
                        datas = JSONObject.parseArray(object.getString("data"),Coupon.class);
                        showCouponCount(datas);
                    } else {
                        datas = new ArrayList<>();
                        tvCouponCount.setText("0张");
                    }
                }else {
                    ToastUtil.showToast(mContext,"服务器异常，请稍后再试");
                }
            }
        });
    }

    /**
     * 显示优惠券的数量
     * @param datas
     */
    private void showCouponCount(List<Coupon> datas){
        // Leaves the text unchanged for a null or empty list; the success handler covers the empty
        // case itself.
        if(datas != null && datas.size() > 0){
            int number = datas.size();
            tvCouponCount.setText(number + "张");
        }
    }

    public void back(View v){
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        requestDiscountCount();
        requestBalance();
    }
}
