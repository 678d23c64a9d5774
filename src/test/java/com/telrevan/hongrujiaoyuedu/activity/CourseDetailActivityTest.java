/*
 * Tests the course detail screen, whose tabs switch between fragments in fl_course by hiding all
 * but one. shown() finds the visible fragment so that each tab's WebView or teacher list can be
 * read. The first test walks through the tabs, the phone call, adding to the cart twice and
 * buying. The second opens a course taken from ShoppingCartActivity's list and checks that the
 * page fragments are not added again when the activity is recreated.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.bean.ShoppingCartBean;
import com.telrevan.hongrujiaoyuedu.data.Url;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@Config(qualifiers = "h800dp")
public class CourseDetailActivityTest extends AppTest {

    @Test
    public void showsCoursePagesTeachersContactAddsToCartAndBuys() {
        StubServer.User u = loggedIn();
        // Round-tripping the server's course through JSON gives a CourseBean with the fields the
        // server holds for course 1.
        CourseBean course = JSON.parseObject(JSON.toJSONString(server().courses.get(1)), CourseBean.class);
        CourseDetailActivity detail = start(CourseDetailActivity.class, new Intent().putExtra("course", course));
        assertEquals("现代汉语精讲班", ((TextView) detail.findViewById(R.id.tv_course_name)).getText());
        assertEquals("￥198.00", ((TextView) detail.findViewById(R.id.tv_course_price)).getText());
        int[] tabs = {R.id.rb_course_des, R.id.rb_course_schedule, R.id.rb_course_live};
        // The three WebView tabs load ids 101, 102 and 103 in order, hence i + 1 appended after
        // id=10.
        for (int i = 0; i < 3; i++) {
            detail.findViewById(tabs[i]).performClick();
            WebView page = shown(detail).getView().findViewById(R.id.webView);
            assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=10" + (i + 1), shadowOf(page).getLastLoadedUrl());
        }
        detail.findViewById(R.id.rb_course_famous_teacher).performClick();
        RecyclerView teachers = shown(detail).getView().findViewById(R.id.recyclerview);
        // Two teachers come back from the server, and the second row is checked by name.
        waitFor(() -> teachers.getChildCount() == 2);
        assertEquals("李老师", ((TextView) teachers.getChildAt(1).findViewById(R.id.tv_name)).getText());

        detail.findViewById(R.id.tv_tel_consult).performClick();
        waitFor(() -> shadowOf(detail).peekNextStartedActivity() != null);
        Intent dial = next(detail);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4001234567", dial.getDataString());

        detail.findViewById(R.id.tv_add_shopping_cart).performClick();
        TextView count = detail.findViewById(R.id.shopping_cart_number);
        waitFor(() -> "1".equals(count.getText().toString()));
        // The cart map's values are course ids, so course 1 is now in it.
        assertTrue(u.cart.containsValue(1));
        detail.findViewById(R.id.tv_add_shopping_cart).performClick();
        // Adding the same course again is refused with a toast instead of being counted twice.
        waitFor(() -> "该课程已在购物车中".equals(ShadowToast.getTextOfLatestToast()));

        detail.findViewById(R.id.tv_buy).performClick();
        Intent buy = next(detail);
        assertEquals(CommitOrderActivity.class.getName(), buy.getComponent().getClassName());
        ArrayList<CourseBean> bought = buy.getParcelableArrayListExtra("courseBeanList");
        assertEquals("1", bought.get(0).getId());
    }

    @Test
    public void aCartItemShowsItsPagesAddsToTheCartAndKeepsFourPagesWhenRecreated() {
        StubServer.User u = loggedIn();
        u.cart.put(1, 2);
        ShoppingCartActivity cart = start(ShoppingCartActivity.class);
        // Reads the activity's private list, so the bean is exactly the one the cart screen built
        // for its first entry.
        ShoppingCartBean item = ReflectionHelpers.<List<ShoppingCartBean>>getField(cart, "shoppingCartBeenList").get(0);
        // Clearing the server cart lets the add below be checked from an empty cart.
        u.cart.clear();
        Intent intent = new Intent().putExtra("flag", CourseDetailActivity.SHOPPING_CART).putExtra("course", item);
        // Built with a controller instead of start() so the same activity can be recreated later.
        ActivityController<CourseDetailActivity> controller = Robolectric.buildActivity(CourseDetailActivity.class, intent).setup();
        answered();
        // Opened from the cart, the visible page is expected to be id=104.
        assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=104", page(controller.get()));
        controller.get().findViewById(R.id.tv_add_shopping_cart).performClick();
        answered();
        assertTrue(u.cart.containsValue(2));

        // Recreation restores fragments from saved state; if the activity added its pages again,
        // the count below would exceed four.
        controller.recreate();
        answered();
        int pages = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            pages += f.getId() == R.id.fl_course ? 1 : 0;
        }
        // Exactly four fragments must be attached to fl_course after recreation.
        assertEquals(4, pages);
        assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=104", page(controller.get()));
    }

    /**
     * Returns the url last loaded by the WebView of the visible fragment.
     */
    private static String page(CourseDetailActivity detail) {
        return shadowOf((WebView) shown(detail).getView().findViewById(R.id.webView)).getLastLoadedUrl();
    }

    /**
     * Drains the main looper so pending fragment transactions finish, then returns the first
     * fragment that is not hidden, or null when every fragment is hidden.
     */
    private static Fragment shown(CourseDetailActivity detail) {
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
            if (!f.isHidden()) {
                return f;
            }
        }
        return null;
    }
}
