/*
 * Reuses BackProblemActivity's one-text submit screen to send a coupon code under "code" to the
 * add-coupon URL.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;

/**
 * 添加优惠券
 */
public class AddDiscountActivity extends BackProblemActivity {

    public AddDiscountActivity() {
        super(R.layout.activity_add_discount, "添加优惠券", "请输入优惠券码", Url.ADD_COUPON, "code");
    }
}
