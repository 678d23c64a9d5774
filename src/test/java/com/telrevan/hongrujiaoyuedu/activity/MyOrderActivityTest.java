/*
 * Checks the order screen's three tabs for unpaid, paid and cancelled orders, each a fragment with
 * its own RecyclerView. One test seeds an unpaid and a paid order and checks that each tab lists
 * its own order. It pays the unpaid one again, which starts the completion screen with the order
 * number and amount, then cancels it so it moves to the cancelled tab. It deletes it there, first
 * against a server error page that must leave the row, then normally. The other test recreates the
 * screen and checks that it still holds exactly three pages and that the unpaid page reloads.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyOrderActivityTest extends AppTest {

    @Test
    public void tabsListOrdersByStateAndAnUnpaidOneIsPaidAgainCancelledAndDeleted() {
        StubServer.User u = loggedIn();
        StubServer.Order unpaid = order(u, "1"), paid = order(u, "2");
        MyOrderActivity orders = start(MyOrderActivity.class);
        RecyclerView[] lists = new RecyclerView[3];
        for (int i = 0; i < 3; i++) {
            // The fragment list order is relied on to be unpaid, paid and cancelled, matching the
            // tabs clicked below.
            lists[i] = orders.getSupportFragmentManager().getFragments().get(i).getView().findViewById(R.id.recyclerview);
        }
        waitFor(() -> lists[0].getChildCount() == 1);
        assertEquals("订单编号：" + unpaid.order_no, text(lists[0].getChildAt(0), R.id.tv_order_num));
        orders.findViewById(R.id.rb_already_pay).performClick();
        waitFor(() -> lists[1].getChildCount() == 1);
        assertEquals("订单编号：" + paid.order_no, text(lists[1].getChildAt(0), R.id.tv_order_num));
        orders.findViewById(R.id.rb_no_pay).performClick();

        confirm(lists[0].getChildAt(0).findViewById(R.id.btn_pay));
        waitFor(() -> shadowOf(orders).peekNextStartedActivity() != null);
        Intent again = next(orders);
        assertEquals(ComOrderSucessActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(unpaid.order_no, again.getStringExtra("order_no"));
        // The amount is pay_money 198 formatted with two decimals.
        assertEquals("198.00", again.getStringExtra("money"));

        confirm(lists[0].getChildAt(0).findViewById(R.id.btn_cancel));
        // Waits until the server has marked the order cancelled with status "-1" and the unpaid
        // list has dropped its row.
        waitFor(() -> "-1".equals(unpaid.status) && lists[0].getChildCount() == 0);
        orders.findViewById(R.id.rb_already_cancel).performClick();
        waitFor(() -> lists[2].getChildCount() == 1);
        // On a cancelled order the same button reads as delete.
        assertEquals("删除", text(lists[2].getChildAt(0), R.id.btn_cancel));
        // The error page makes the server answer with an HTML 500 page; finally clears it so the
        // retry below gets a normal answer.
        server().errorPage = "<html><body><h1>500 Internal Server Error</h1></body></html>";
        try {
            confirm(lists[2].getChildAt(0).findViewById(R.id.btn_cancel));
            answered();
        } finally {
            server().errorPage = null;
        }
        // The failed delete must leave the row in place.
        assertEquals(1, lists[2].getChildCount());
        confirm(lists[2].getChildAt(0).findViewById(R.id.btn_cancel));
        waitFor(() -> lists[2].getChildCount() == 0);
        // Only the paid order remains on the server.
        assertEquals(1, u.orders.size());
    }

    @Test
    public void aRecreatedScreenKeepsItsThreeOrderPages() {
        StubServer.User u = loggedIn();
        order(u, "1");
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        answered();
        // After recreation the fragment manager must still hold exactly three pages, not a second
        // set.
        controller.recreate();
        answered();
        List<Fragment> pages = controller.get().getSupportFragmentManager().getFragments();
        assertEquals(3, pages.size());
        RecyclerView unpaid = pages.get(0).getView().findViewById(R.id.recyclerview);
        waitFor(() -> unpaid.getChildCount() == 1);
    }

    /**
     * Builds an order with the next id, a number made of the mobile plus that id, the given status
     * ("1" unpaid, "2" paid as used here), a price of 198 and the server's second course, and adds
     * it to the user.
     */
    private static StubServer.Order order(StubServer.User u, String status) {
        StubServer.Order o = new StubServer.Order();
        o.order_id = u.orders.size() + 1;
        o.order_no = u.mobile + o.order_id;
        o.status = status;
        o.ctime = 1700000000;
        o.pay_money = 198;
        o.type = 2;
        o.courses.add(server().courses.get(1));
        u.orders.add(o);
        return o;
    }

    /**
     * Clicks the button and accepts the AlertDialog it is expected to open.
     */
    private static void confirm(View button) {
        button.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }
}
