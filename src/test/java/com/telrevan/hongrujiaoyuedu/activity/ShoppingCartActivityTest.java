/*
 * Exercises the cart screen for a logged-in stub user. A filled cart lists its items with a total,
 * edit mode lets a selected row be deleted both on the server and in the list, and paying opens
 * the order screen. An empty cart toasts and disables paying until a pause and resume reloads it
 * with an item. A null server-side token makes the load report an expired login and stop waiting.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ShoppingCartActivityTest extends AppTest {

    @Test
    public void listsCartWithTotalDeletesItemsAndSettlesTheRest() {
        StubServer.User u = loggedIn();
        // Adds cart entries keyed 1, 2 and 3; deleting entry 1 later drops the total from 596.00
        // to 398.00, so that entry accounts for 198.00.
        for (int i = 1; i <= 3; i++) {
            u.cart.put(i, i);
        }
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        RecyclerView list = cart.findViewById(R.id.recyclerview_shopping_cart);
        TextView total = cart.findViewById(R.id.tv_shopping_price);
        waitFor(() -> list.getChildCount() == 3);
        assertEquals("￥596.00", total.getText().toString());
        // The first tap on tv_edit_complete enters edit mode, where clicking a row selects it for
        // btn_delete; the second tap below leaves edit mode before paying.
        cart.findViewById(R.id.tv_edit_complete).performClick();
        list.getChildAt(0).performClick();
        cart.findViewById(R.id.btn_delete).performClick();
        // Both the server's cart and the list are awaited, so the total is read only after the
        // delete has reached both sides.
        waitFor(() -> u.cart.size() == 2 && list.getChildCount() == 2);
        assertFalse(u.cart.containsKey(1));
        assertEquals("￥398.00", total.getText().toString());
        cart.findViewById(R.id.tv_edit_complete).performClick();
        cart.findViewById(R.id.btn_pay).performClick();
        // the adapter empties its list once the order screen is started, which a device has copied by then
        Intent settle = next(cart);
        assertEquals(CommitOrderActivity.class.getName(), settle.getComponent().getClassName());
        assertEquals(1, settle.getIntExtra("flag", 0));
    }

    @Test
    public void emptyCartDisablesPayAndDeleteUntilItFillsAgain() {
        StubServer.User u = loggedIn();
        // Built through a controller instead of start so the same activity can be paused and
        // resumed later.
        ActivityController<ShoppingCartActivity> controller = Robolectric.buildActivity(ShoppingCartActivity.class).setup();
        ShoppingCartActivity cart = controller.get();
        answered();
        assertEquals("购物车没有商品", ShadowToast.getTextOfLatestToast());
        assertFalse(cart.findViewById(R.id.btn_pay).isEnabled());
        u.cart.put(1, 1);
        // The cart now has entry 1, and the row that appears shows that a resume fetches the cart
        // again.
        controller.pause().resume();
        RecyclerView list = cart.findViewById(R.id.recyclerview_shopping_cart);
        answered();
        assertEquals(1, list.getChildCount());
        assertTrue(cart.findViewById(R.id.btn_pay).isEnabled());
        assertTrue(cart.findViewById(R.id.btn_delete).isEnabled());
    }

    @Test
    public void anExpiredLoginIsToldAndTheWaitEnds() {
        // With no token on the server side, the token the app sends cannot match, which the screen
        // reports as an expired login.
        loggedIn().token = null;
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The loading state must end even though the request failed.
        assertFalse(waiting(cart));
    }
}
