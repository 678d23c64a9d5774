/*
 * Reaches the payment screen the way a user does: it places a one-course order on
 * CommitOrderActivity and starts ComOrderSucessActivity with the intent that screen launches.
 * Payment then runs against the StubServer user's balance, orders and recharge records. One test
 * covers a failed balance payment, the recharge offer, and success once the balance is raised. The
 * other checks that Alipay and WeChat attempts are recorded as recharges while the order stays
 * unpaid.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ComOrderSucessActivityTest extends AppTest {

    @Test
    public void balanceTooLowOffersRechargeAndWhenCreditedPays() {
        StubServer.User u = loggedIn();
        ComOrderSucessActivity pay = placed("余额支付");
        assertEquals("余额支付", ((TextView) pay.findViewById(R.id.tv_pay_way)).getText());
        assertEquals("￥198.00", ((TextView) pay.findViewById(R.id.tv_pay_money)).getText());
        // Even with the WeChat box ticked, the next press is expected to answer with the
        // low-balance alert.
        pay.findViewById(R.id.cb_weixin).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "余额不足，请先充值".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(pay).peekNextStartedActivity() != null);
        assertEquals(AccountRechargeActivity.class.getName(), next(pay).getComponent().getClassName());

        // Raising the server user's balance lets the same button succeed without leaving the
        // screen: 200.5 - 198 leaves the 2.5 checked below, and the order status becomes "2".
        u.balance = 200.5;
        pay.findViewById(R.id.btn_ok).performClick();
        // This is the first order in the user's list, the one placed() created.
        StubServer.Order order = u.orders.get(0);
        waitFor(() -> "购买成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", order.status);
        assertEquals(2.5, u.balance, 0.001);
        assertTrue(pay.isFinishing());
    }

    @Test
    public void alipayAndWechatGoToTheStandInsAndTheOrderStaysUnpaid() {
        StubServer.User u = loggedIn();
        u.balance = 1000;
        ComOrderSucessActivity pay = placed("在线支付");
        pay.findViewById(R.id.cb_zhifubao).performClick();
        pay.findViewById(R.id.btn_ok).performClick();
        pay.findViewById(R.id.cb_weixin).performClick();
        // The two boxes act as a single choice, so ticking WeChat clears Alipay.
        assertFalse(((CheckBox) pay.findViewById(R.id.cb_zhifubao)).isChecked());
        pay.findViewById(R.id.btn_ok).performClick();
        waitFor(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
        // Counts recharge records by pay_type for this user; the indexes read are 1 and 2, so the
        // array needs three slots.
        int[] ways = new int[3];
        waitFor(() -> {
            // The lambda runs again on every poll, so the counts are reset each time; otherwise
            // they would pile up across polls.
            Arrays.fill(ways, 0);
            // The list is read under the server's monitor, the same lock other tests take when
            // they change server data.
            synchronized (server()) {
                server().recharges.stream().filter(r -> r.mobile.equals(u.mobile)).forEach(r -> ways[r.pay_type]++);
            }
            return ways[1] + ways[2] >= 2;
        });
        assertEquals(1, ways[1]);
        assertEquals(1, ways[2]);
        // Status "1" contrasts with the "2" that the balance payment sets, and the balance of 1000
        // is untouched.
        assertEquals("1", u.orders.get(0).status);
        assertEquals(1000, u.balance, 0.001);
    }

    private static ComOrderSucessActivity placed(String way) {
        // fastjson accepts the unquoted keys; one course with id 1 at 198.00 produces the ￥198.00
        // that the payment screen shows.
        ArrayList<CourseBean> bought = new ArrayList<>(JSON.parseArray("[{id:1,price:'198.00'}]", CourseBean.class));
        CommitOrderActivity commit = start(CommitOrderActivity.class, new Intent().putParcelableArrayListExtra("courseBeanList", bought));
        ((TextView) commit.findViewById(R.id.tv_pay_way)).setText(way);
        ((CheckBox) commit.findViewById(R.id.ck_agree_item)).setChecked(true);
        commit.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(commit).peekNextStartedActivity() != null);
        // The intent launched by commit carries the new order to the payment screen.
        return start(ComOrderSucessActivity.class, next(commit));
    }
}
