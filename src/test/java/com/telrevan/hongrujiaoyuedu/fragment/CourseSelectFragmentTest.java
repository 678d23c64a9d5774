/*
 * Tests the course tab of the main screen and the screens its majors open. The tab lists classes
 * with their majors, shows the cart count and opens search. A major in the first class opens a
 * tabbed type screen whose pages load their lists and reload after a recreate, while a major in
 * the second class opens a single list that refreshes on pull and keeps its rows when a refresh
 * fails. courseTab opens the tab and waits for its two class rows; major clicks a class's first
 * major and returns the intent the main screen started. An expired login on the type screen is
 * toasted and ends the wait.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.CourseChooseActivity;
import com.telrevan.hongrujiaoyuedu.activity.CourseChooseActivity1;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.activity.SaerchActivity;
import com.telrevan.hongrujiaoyuedu.adapter.ClassRecyclerViewAdapter;
import com.telrevan.hongrujiaoyuedu.bean.ClassBean;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.List;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class CourseSelectFragmentTest extends AppTest {

    @Test
    public void classesCartCountSearchAndAFirstClassMajorOpensTypeTabs() {
        // One cart entry, key 1 with value 2; the badge shows 1, counting entries rather than that
        // value.
        loggedIn().cart.put(1, 2);
        MainActivity main = start(MainActivity.class);
        RecyclerView classes = courseTab(main);
        TextView count = main.findViewById(R.id.shopping_cart_number);
        waitFor(() -> "1".equals(count.getText().toString()));
        assertEquals("自考专科", ((TextView) classes.getChildAt(1).findViewById(R.id.tv_class)).getText());
        main.findViewById(R.id.et_search).performClick();
        assertEquals(SaerchActivity.class.getName(), next(main).getComponent().getClassName());

        // Built through a controller so that the same activity can be recreated later.
        ActivityController<CourseChooseActivity1> controller =
                Robolectric.buildActivity(CourseChooseActivity1.class, major(main, classes, 0, "· 汉语言文学")).setup();
        answered();
        CourseChooseActivity1 choose = controller.get();
        assertEquals("自考本科-汉语言文学", ((TextView) choose.findViewById(R.id.title)).getText());
        TabLayout tabs = choose.findViewById(R.id.tabLayout);
        waitFor(() -> tabs.getTabCount() == 4);
        assertEquals("全部", tabs.getTabAt(0).getText());
        assertEquals("直播班", tabs.getTabAt(3).getText());
        // Fragments are taken by index, relying on pages being added in tab order, so 0 is "全部"
        // and 3 is the live-class tab.
        List<Fragment> pages = choose.getSupportFragmentManager().getFragments();
        RecyclerView all = pages.get(0).getView().findViewById(R.id.recyclerview);
        RecyclerView live = pages.get(3).getView().findViewById(R.id.recyclerview);
        // Both pages load on their own, so both counts are awaited before either list is used.
        waitFor(() -> all.getChildCount() == 3 && live.getChildCount() == 1);
        assertEquals("中国现代文学直播班", ((TextView) live.getChildAt(0).findViewById(R.id.tv_course_dis)).getText());
        all.getChildAt(1).performClick();
        assertEquals("古代汉语冲刺班", next(choose).<CourseBean>getParcelableExtra("course").getTitle());

        // Requests of the old instance are left to finish before recreate, and those of the new
        // instance after it.
        answered();
        controller.recreate();
        answered();
        // After recreate, fragments and views are looked up again through the new activity,
        // because the earlier references belong to the destroyed one.
        RecyclerView restored = controller.get().getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.recyclerview);
        waitFor(() -> restored.getChildCount() == 3);

        // a class without majors, bound to the row that showed the first class's majors
        ClassBean noMajors = JSON.parseObject("{class_id:'3',class_name:'专升本',major:[]}", ClassBean.class);
        // A new adapter binds the class with no majors into the first row's existing view holder,
        // so majors left over from the first class would still show unless binding clears them.
        new ClassRecyclerViewAdapter(main, Collections.singletonList(noMajors)).onBindViewHolder(classes.getChildViewHolder(classes.getChildAt(0)), 0);
        RecyclerView.Adapter majors = ((RecyclerView) classes.getChildAt(0).findViewById(R.id.rl_class_course)).getAdapter();
        // Either no inner adapter or an empty one counts as cleared.
        assertTrue(majors == null || majors.getItemCount() == 0);
    }

    @Test
    public void anExpiredLoginOnTheTypeTabsIsToldAndTheWaitEnds() {
        StubServer.User u = loggedIn();
        MainActivity main = start(MainActivity.class);
        Intent types = major(main, courseTab(main), 0, "· 汉语言文学");
        u.token = null;
        CourseChooseActivity1 choose = start(CourseChooseActivity1.class, types);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting(choose));
    }

    @Test
    public void anotherClassMajorOpensAListThatPullToRefreshReloads() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        CourseChooseActivity choose = start(CourseChooseActivity.class, major(main, courseTab(main), 1, "· 人力资源管理"));
        RecyclerView list = choose.findViewById(R.id.mRecyclerView);
        waitFor(() -> list.getChildCount() == 1);
        // Edits to the stub server's course map are made under its lock, since the server may read
        // the map while answering.
        synchronized (server()) {
            // The new course must join the opened list, bringing it from one row to two.
            server().courses.put(90, JSON.parseObject("{id:90,classId:2,majorId:21,title:'劳动关系冲刺班'}", StubServer.Course.class));
        }
        SwipeRefreshLayout swipe = choose.findViewById(R.id.mSwipeRefresh);
        try {
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            waitFor(() -> list.getChildCount() == 2);
            assertFalse(swipe.isRefreshing());
        } finally {
            synchronized (server()) {
                server().courses.remove(90);
            }
        }
        // With errorPage set the server answers with this HTML page; the refresh must still stop
        // the spinner.
        server().errorPage = "<html><body><h1>500 Internal Server Error</h1></body></html>";
        try {
            swipe.setRefreshing(true);
            ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
            answered();
            assertFalse(swipe.isRefreshing());
        } finally {
            server().errorPage = null;
        }
        // After the failed refresh the list still shows two rows, including course 90 though the
        // server no longer has it, since no reload succeeded.
        assertEquals(2, list.getChildCount());
        list.getChildAt(1).performClick();
        assertEquals("劳动关系冲刺班", next(choose).<CourseBean>getParcelableExtra("course").getTitle());
    }

    private static RecyclerView courseTab(MainActivity main) {
        // The course radio button switches the main screen to the course tab, which loads two
        // class rows.
        main.findViewById(R.id.rbtn_course).performClick();
        RecyclerView classes = main.findViewById(R.id.rl_class);
        waitFor(() -> classes.getChildCount() == 2);
        return classes;
    }

    /**
     * row picks the class, and that class's first major must have the given name before it is
     * clicked.
     */
    private static Intent major(MainActivity main, RecyclerView classes, int row, String name) {
        RecyclerView majors = classes.getChildAt(row).findViewById(R.id.rl_class_course);
        TextView major = majors.getChildAt(0).findViewById(R.id.tv_course_name);
        assertEquals(name, major.getText());
        major.performClick();
        return next(main);
    }
}
