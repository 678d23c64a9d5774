/*
 * Tests the tab reached through `rbtn_zixun`: its banner, its grid of eight categories, six "more"
 * links and six `RecyclerView` lists. `news()` signs in, starts `MainActivity` and switches to
 * that tab. `news(main)` returns the view of the fragment tagged with `ZiXunFragment`'s class
 * name. Each click is checked through the intent that `next(main)` returns, including its target
 * activity and extras, against arrays whose indexes line up.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.activity.ZixunListActivity;
import com.telrevan.hongrujiaoyuedu.data.Url;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ZiXunFragmentTest extends AppTest {

    @Test
    public void bannerShowsAndATapOpensItsPage() {
        MainActivity main = news();
        ViewPager pager = (ViewPager) ((ViewGroup) news(main).findViewById(R.id.mBannerLayout)).getChildAt(0);
        // This tab shows a single banner, and one page must be attached before it can be clicked.
        waitFor(() -> pager.getAdapter().getCount() == 1 && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent page = next(main);
        assertEquals(new ComponentName(main, BaseWebViewActivity.class), page.getComponent());
        assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=3", page.getStringExtra("url"));
        assertEquals("考试安排公布", page.getStringExtra("title"));
    }

    @Test
    public void gridAndMoreLinksOpenTheirCategory() {
        MainActivity main = news();
        GridView grid = news(main).findViewById(R.id.grid);
        String[] names = {"最新动态", "自考资讯", "学校介绍", "办学优势", "成绩查询", "学员风采", "加入我们", "联系我们"};
        assertEquals(8, grid.getCount());
        for (int i = 0; i < 8; i++) {
            grid.performItemClick(null, i, i);
            Intent list = next(main);
            // Grid positions 3 and 7 open a web page directly, and every other position opens a
            // list screen; all of them pass their position and title.
            Class<?> screen = i == 3 || i == 7 ? BaseWebViewActivity.class : ZixunListActivity.class;
            assertEquals(new ComponentName(main, screen), list.getComponent());
            assertEquals(names[i], list.getStringExtra("title"));
            assertEquals(i, list.getIntExtra("position", -1));
        }
        int[] more = {R.id.ll_zxdt, R.id.ll_ljzk, R.id.ll_zyjs, R.id.ll_xycj, R.id.ll_xyfc, R.id.ll_jrwm};
        // The six links map to the grid positions, skipping 3 and 7, so each link must open the
        // same list as its grid cell.
        int[] positions = {0, 1, 2, 4, 5, 6};
        for (int i = 0; i < more.length; i++) {
            news(main).findViewById(more[i]).performClick();
            Intent list = next(main);
            assertEquals(new ComponentName(main, ZixunListActivity.class), list.getComponent());
            assertEquals(names[positions[i]], list.getStringExtra("title"));
            assertEquals(positions[i], list.getIntExtra("position", -1));
        }
    }

    @Test
    public void sixListsShowTheirCategoryAndOpenItsPages() {
        MainActivity main = news();
        int[] lists = {R.id.listDT, R.id.listZK, R.id.listJS, R.id.listCJ, R.id.listFC, R.id.listJoinus};
        String[] firsts = {"春季自考报名开始", "考试安排公布", "学校介绍", "去年学员成绩", "学员风采", "加入我们"};
        // `lists`, `firsts`, `ids` and `counts` are parallel arrays: index i gives each list's
        // first title, that item's news id and the list's row count.
        int[] ids = {1, 3, 5, 7, 8, 9};
        int[] counts = {2, 2, 1, 1, 1, 1};
        RecyclerView last = news(main).findViewById(R.id.listJoinus);
        // Only the last list is awaited; the loop then asserts the row counts of all six lists
        // directly.
        waitFor(() -> last.getAdapter().getItemCount() > 0);
        for (int i = 0; i < lists.length; i++) {
            RecyclerView list = news(main).findViewById(lists[i]);
            assertEquals(counts[i], list.getAdapter().getItemCount());
            View item = list.getChildAt(0);
            assertEquals(firsts[i], ((TextView) item.findViewById(R.id.tv_zx_title)).getText().toString());
            item.performClick();
            Intent page = next(main);
            assertEquals(new ComponentName(main, BaseWebViewActivity.class), page.getComponent());
            assertEquals(firsts[i], page.getStringExtra("title"));
            assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=" + ids[i], page.getStringExtra("url"));
            // Every list item opens its page with sharing turned on.
            assertTrue(page.getBooleanExtra("share", false));
        }
    }

    /** MainActivity of a signed-in user, switched to the news tab as its button does. */
    private static MainActivity news() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rbtn_zixun).performClick();
        // Idles the main looper so the tab switch has been applied before the fragment is looked
        // up by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static View news(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(ZiXunFragment.class.getName()).getView();
    }
}
