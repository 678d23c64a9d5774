/*
 * Checks the account screens against the stub server. The first test seeds a balance and two
 * coupons, one expiring far ahead and one at epoch second 1. It waits for the balance and coupon
 * count, then opens the coupon list to check the amounts and the faded color of the expired
 * coupon, also after a row is rebound. Marking the coupons used and resuming must drop the count
 * to zero. The second test checks recharge validation, and that both payment ways record a request
 * and end on the charge-failure screen. The third adds a coupon by its code.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyAccountActivityTest extends AppTest {

    @Test
    public void balanceCouponCountAndTheCouponListWithUsableAndExpired() {
        StubServer.User u = loggedIn();
        u.balance = 12.5;
        // fastjson accepts the unquoted keys and single quotes here; money given as "6.00" is
        // expected to display as "6".
        u.coupons.add(JSON.parseObject("{coupon_id:1,money:'6.00',expire_time:9999999999}", StubServer.Coupon.class));
        u.coupons.add(JSON.parseObject("{coupon_id:2,money:'4.00',expire_time:1}", StubServer.Coupon.class));
        // A controller is kept so the same activity can be paused and resumed later.
        ActivityController<MyAccountActivity> controller = Robolectric.buildActivity(MyAccountActivity.class).setup();
        MyAccountActivity account = controller.get();
        TextView balance = account.findViewById(R.id.tv_balance), count = account.findViewById(R.id.tv_youhuquan_count);
        // A balance of 12.5 must show with two decimals after the currency sign, and the count is
        // the coupon number followed by a unit.
        waitFor(() -> "￥12.50".equals(balance.getText().toString()) && "2张".equals(count.getText().toString()));
        account.findViewById(R.id.rl_discount_ticket).performClick();
        DiscountAcitivity coupons = start(DiscountAcitivity.class, next(account));
        RecyclerView list = coupons.findViewById(R.id.recyclerview_coupon);
        waitFor(() -> list.getChildCount() == 2);
        int faded = ContextCompat.getColor(coupons, R.color.text_transparency_black);
        TextView usable = list.getChildAt(0).findViewById(R.id.tv_charge), expired = list.getChildAt(1).findViewById(R.id.tv_charge);
        assertEquals("6", usable.getText().toString());
        assertNotEquals(faded, usable.getCurrentTextColor());
        assertEquals("4", expired.getText().toString());
        assertEquals(faded, expired.getCurrentTextColor());
        // the expired coupon's row, used again for the usable one
        list.getAdapter().onBindViewHolder(list.getChildViewHolder(list.getChildAt(1)), 0);
        assertEquals("6", expired.getText().toString());
        assertNotEquals(faded, expired.getCurrentTextColor());

        u.coupons.forEach(c -> c.used = true);
        // Pausing and resuming is expected to refetch the account, so the count is read only after
        // answered().
        controller.pause().resume();
        answered();
        assertEquals("0张", count.getText().toString());
    }

    @Test
    public void rechargeChecksAmountAndWayAndTheUnpaidStandInsEndInChargeFail() {
        StubServer.User u = loggedIn();
        AccountRechargeActivity recharge = start(AccountRechargeActivity.class);
        // An empty amount and then a missing payment way must each be refused with their own toast
        // before any request is made.
        recharge.findViewById(R.id.btn_ok).performClick();
        assertEquals("请输入正确的充值金额", ShadowToast.getTextOfLatestToast());
        ((TextView) recharge.findViewById(R.id.et_money)).setText("50");
        recharge.findViewById(R.id.btn_ok).performClick();
        assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());
        for (int way : new int[]{R.id.cb_zhifubao, R.id.cb_weixin}) {
            recharge.findViewById(way).performClick();
            recharge.findViewById(R.id.btn_ok).performClick();
            // The next screen starts only after the server replies, so each loop pass waits for a
            // started activity.
            waitFor(() -> shadowOf(recharge).peekNextStartedActivity() != null);
            assertEquals(ChargeFailActivity.class.getName(), next(recharge).getComponent().getClassName());
        }
        int[] ways = new int[3];
        // Counts are indexed by pay_type, so length 3 covers types 1 and 2; each way must have
        // produced exactly one 50.00 recharge for this user.
        server().recharges.stream().filter(r -> r.mobile.equals(u.mobile) && r.money.equals("50.00")).forEach(r -> ways[r.pay_type]++);
        assertEquals(1, ways[1]);
        assertEquals(1, ways[2]);
        // Both attempts ended on the failure screen, so the balance must stay 0.
        assertEquals(0, u.balance, 0.001);
    }

    @Test
    public void addsACouponByItsCodeAndRefusesAnUnknownCode() {
        StubServer.User u = loggedIn();
        // Putting the user's mobile into the code keeps it distinct for each user.
        StubServer.Coupon coupon = JSON.parseObject("{code:'C" + u.mobile + "',money:20,expire_time:9999999999}", StubServer.Coupon.class);
        server().couponCodes.put(coupon.code, coupon);
        AddDiscountActivity add = start(AddDiscountActivity.class);
        TextView code = add.findViewById(R.id.et_content);
        code.setText("NOSUCHCODE");
        add.findViewById(R.id.btn_ok).performClick();
        // The unknown code must be refused with the server's message and add no coupon.
        waitFor(() -> shows(add, "优惠码不存在"));
        assertTrue(u.coupons.isEmpty());
        code.setText(coupon.code);
        add.findViewById(R.id.btn_ok).performClick();
        waitFor(add::isFinishing);
        assertEquals("添加成功", ShadowToast.getTextOfLatestToast());
        assertTrue(u.coupons.contains(coupon));
    }
}
