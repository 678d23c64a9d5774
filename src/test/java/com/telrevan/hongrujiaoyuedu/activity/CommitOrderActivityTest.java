/*
 * Exercises order confirmation from a cart. It covers the item list and total, the terms link and
 * agreement check, and picking a coupon through DiscountAcitivity with its result fed back. It
 * also covers choosing the pay way in a wheel dialog and placing the order on StubServer. A second
 * test adds two low-priced courses to the server to check that a decimal total reaches the next
 * screen as shown. It removes them in finally so later tests see the usual catalogue.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.wx.wheelview.widget.WheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CommitOrderActivityTest extends AppTest {

    @Test
    public void couponPayWayAndTermsThenPlacesTheCartOrder() {
        StubServer.User u = loggedIn();
        // An expire_time far in the future keeps the coupon valid, so DiscountAcitivity lists it;
        // its money of 10.00 is the amount the total later drops by.
        StubServer.Coupon coupon = JSON.parseObject("{coupon_id:7,money:'10.00',expire_time:9999999999}", StubServer.Coupon.class);
        u.coupons.add(coupon);
        // The server cart must hold these entries for the final check that placing the order
        // empties it.
        u.cart.put(1, 1);
        u.cart.put(2, 2);
        // 198 + 99 gives the ￥297.00 total asserted below.
        ArrayList<ShoppingCartBean> cart = new ArrayList<>(JSON.parseArray("[{id:1,price:198},{id:2,price:99}]", ShoppingCartBean.class));
        CommitOrderActivity commit = start(CommitOrderActivity.class,
                new Intent().putExtra("flag", 1).putParcelableArrayListExtra("courseBeanList", cart));
        TextView total = commit.findViewById(R.id.tv_total_price);
        assertEquals(2, ((RecyclerView) commit.findViewById(R.id.recyclerview_commit_order)).getChildCount());
        assertEquals("￥297.00", total.getText().toString());

        commit.findViewById(R.id.tv_deal_item).performClick();
        Intent terms = next(commit);
        assertEquals(1, terms.getIntExtra("flag", 0));
        assertEquals(CommonQuestionActivity.class.getName(), terms.getComponent().getClassName());
        // Pressing pay before agreeing only shows the toast; the empty orders list shows that no
        // order was placed.
        commit.findViewById(R.id.btn_pay).performClick();
        assertEquals("请同意交易条款", ShadowToast.getTextOfLatestToast());
        assertTrue(u.orders.isEmpty());

        commit.findViewById(R.id.rll_discount_ticket).performClick();
        Intent pick = next(commit);
        // The coupon screen is started by hand from the intent that commit asked for, and its
        // result is handed back with receiveResult, because Robolectric does not run that round
        // trip itself.
        DiscountAcitivity discount = start(DiscountAcitivity.class, pick);
        RecyclerView coupons = discount.findViewById(R.id.recyclerview_coupon);
        waitFor(() -> coupons.getChildCount() == 1);
        coupons.getChildAt(0).performClick();
        shadowOf(commit).receiveResult(pick, shadowOf(discount).getResultCode(), shadowOf(discount).getResultIntent());
        // 297.00 - 10.00 = 287.00 once the coupon is applied.
        assertEquals("￥287.00", total.getText().toString());

        commit.findViewById(R.id.rll_way_pay).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        WheelView wheel = dialog.findViewById(R.id.wheel_view);
        // Runs pending main-looper work so the wheel has its rows before they are read.
        shadowOf(Looper.getMainLooper()).idle();
        int row = wheel.getFirstVisiblePosition();
        // Scans forward from the first visible row; the balance option must be among the adapter's
        // items at or after that row.
        while (!"余额支付".equals(wheel.getAdapter().getItem(row))) {
            row++;
        }
        wheel.performItemClick(null, row, 0);
        shadowOf(Looper.getMainLooper()).idle();
        dialog.findViewById(R.id.tv_confirm).performClick();
        assertEquals("余额支付", ((TextView) commit.findViewById(R.id.tv_pay_way)).getText());

        ((CheckBox) commit.findViewById(R.id.ck_agree_item)).setChecked(true);
        commit.findViewById(R.id.btn_pay).performClick();
        waitFor(() -> shadowOf(commit).peekNextStartedActivity() != null);
        Intent placed = next(commit);
        assertEquals(ComOrderSucessActivity.class.getName(), placed.getComponent().getClassName());
        // typeWay 2 goes with the balance pay way chosen above.
        assertEquals(2, placed.getIntExtra("typeWay", 0));
        StubServer.Order order = u.orders.get(0);
        assertEquals(order.order_no, placed.getStringExtra("order_no"));
        // The server charged the discounted 287, marked the coupon used and emptied the cart.
        assertEquals(287, order.pay_money, 0.001);
        assertTrue(coupon.used && u.cart.isEmpty());
    }

    @Test
    public void decimalPricesArePaidAsTheTotalShows() {
        loggedIn();
        // Courses are added under the server's monitor, the same lock other tests take when they
        // read its lists.
        synchronized (server()) {
            server().courses.put(91, JSON.parseObject("{id:91,title:'简答题专项',price:'0.10'}", StubServer.Course.class));
            server().courses.put(92, JSON.parseObject("{id:92,title:'论述题专项',price:'0.20'}", StubServer.Course.class));
        }
        try {
            ArrayList<ShoppingCartBean> cart = new ArrayList<>(JSON.parseArray("[{id:91,price:'0.10'},{id:92,price:'0.20'}]", ShoppingCartBean.class));
            CommitOrderActivity commit = start(CommitOrderActivity.class,
                    new Intent().putExtra("flag", 1).putParcelableArrayListExtra("courseBeanList", cart));
            // 0.10 + 0.20 as doubles is 0.30000000000000004, so the exact ￥0.30 shows the total is
            // formatted to two places.
            assertEquals("￥0.30", ((TextView) commit.findViewById(R.id.tv_total_price)).getText().toString());
            ((CheckBox) commit.findViewById(R.id.ck_agree_item)).setChecked(true);
            commit.findViewById(R.id.btn_pay).performClick();
            waitFor(() -> shadowOf(commit).peekNextStartedActivity() != null);
            // The money extra must carry the same 0.30 that the total shows.
            assertEquals("0.30", next(commit).getStringExtra("money"));
        } finally {
            synchronized (server()) {
                server().courses.remove(91);
                server().courses.remove(92);
            }
        }
    }
}
