/*
 * Tests the home tab of `MainActivity`: its banners, the remaining count and days countdown, the
 * version-update offer, the entry buttons with and without an exam major, and the return to login
 * once the session token no longer matches. The helpers `home`, `pager` and `days` find views
 * inside the fragment tagged with `ShouYeFragment`'s class name. Tests that change server fields
 * restore them in `finally` blocks so the following tests see the defaults.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.BaseWebViewActivity;
import com.telrevan.hongrujiaoyuedu.activity.CoursesTypeActivity;
import com.telrevan.hongrujiaoyuedu.activity.ExamActivity;
import com.telrevan.hongrujiaoyuedu.activity.LoginPageActivity;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.GetVersionUtils;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ShouYeFragmentTest extends AppTest {
    /**
     * The order matters: the last test pairs each entry by index with its title and expected
     * extras.
     */
    private static final int[] ENTRIES = {R.id.ll_zhenti, R.id.ll_shiti, R.id.ll_tiku, R.id.ll_yati, R.id.tv_voice,
            R.id.tv_video, R.id.ll_favourites, R.id.ll_errorsubject};

    @Test
    public void bannersShowAndATapOpensTheBannerPage() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        ViewPager pager = pager(main);
        // Both server banners must be in the adapter and at least one page must be attached before
        // the first page can be tapped.
        waitFor(() -> pager.getAdapter().getCount() == 2 && pager.getChildCount() > 0);
        pager.getChildAt(0).performClick();
        Intent page = next(main);
        assertEquals(new ComponentName(main, BaseWebViewActivity.class), page.getComponent());
        assertEquals(Url.HOST + "/index.php/app/news/Dynamic?id=1", page.getStringExtra("url"));
        assertEquals("春季自考报名开始", page.getStringExtra("title"));
    }

    @Test
    public void countAndDaysShowAndARetryShowsThemOnce() throws Exception {
        loggedIn();
        String examDays = server().examDays;
        // This extra banner row makes the home load fail with the network error dialog until it is
        // removed.
        String[] broken = {"banner", "1"};
        // `LocalDate.toString()` gives yyyy-MM-dd, and `substring(5)` keeps MM-dd, an exam date 12
        // days from now.
        server().examDays = LocalDate.now().plusDays(12).toString().substring(5);
        synchronized (server()) {
            server().banners.add(broken);
        }
        try {
            MainActivity main = start(MainActivity.class);
            // The countdown already shows while the banner load has failed, so the two results are
            // loaded separately.
            waitFor(() -> days(main).length() > 0 && dialog("网络连接失败，请检查网络后重试") != null);
            AlertDialog retry = (AlertDialog) dialog("网络连接失败，请检查网络后重试");
            assertEquals("剩余次数：2", ((TextView) home(main).findViewById(R.id.tv_cishu)).getText().toString());
            assertEquals("12", days(main));
            // The broken row is removed before pressing retry, so that the retry succeeds.
            synchronized (server()) {
                server().banners.remove(broken);
            }
            retry.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            ViewPager pager = pager(main);
            waitFor(() -> pager.getAdapter().getCount() == 2 && !waiting(main));
            // After the retry the countdown still reads "12"; if its digits were added twice,
            // `days` would return "1212".
            assertEquals("12", days(main));
        } finally {
            server().examDays = examDays;
            synchronized (server()) {
                server().banners.remove(broken);
            }
        }
    }

    @Test
    public void aNewerVersionOffersTheUpdate() {
        loggedIn();
        int versionNum = server().versionNum;
        // One above the installed version code always counts as newer.
        server().versionNum = GetVersionUtils.getVersionCode(RuntimeEnvironment.getApplication()) + 1;
        try {
            MainActivity main = start(MainActivity.class);
            waitFor(() -> dialog("发现新版本") != null);
            ((AlertDialog) dialog("发现新版本")).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Idles the main looper so the download intent is started before `next` reads it.
            shadowOf(Looper.getMainLooper()).idle();
            Intent update = next(main);
            assertEquals(Intent.ACTION_VIEW, update.getAction());
            assertEquals(server().host() + "/media/hrjy_" + server().versionNum + ".apk", update.getDataString());
        } finally {
            server().versionNum = versionNum;
        }
    }

    @Test
    public void withoutExamMajorEntryAndEveryButtonAskForActivation() {
        // The major is emptied both on the server user and in the stored `Login` preferences, so
        // neither source supplies one.
        loggedIn().examination_major = "";
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "examination_major", "");
        MainActivity main = start(MainActivity.class);
        // The activation dialog appears as soon as the activity starts.
        Dialog activate = dialog(null);
        assertTrue(activate.isShowing());
        assertNotNull(activate.findViewById(R.id.sureBtn));
        for (int id : ENTRIES) {
            // Each pass cancels the open dialog first, then clicks the next entry, which must open
            // the dialog again.
            activate.findViewById(R.id.cancelBtn).performClick();
            assertFalse(activate.isShowing());
            home(main).findViewById(id).performClick();
            activate = ShadowDialog.getLatestDialog();
            assertTrue(activate.isShowing());
            assertNotNull(activate.findViewById(R.id.sureBtn));
        }
        // No entry may start a screen while no major is set.
        assertNull(next(main));
    }

    @Test
    public void withExamMajorEachEntryOpensItsScreen() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        String[] titles = {"历年真题", "模拟试题", "题库", "押题", "音频课程", "视频课程", "我的收藏", "错题集"};
        for (int i = 0; i < ENTRIES.length; i++) {
            home(main).findViewById(ENTRIES[i]).performClick();
            Intent screen = next(main);
            assertEquals(titles[i], screen.getStringExtra("title"));
            // The first six entries open `CoursesTypeActivity`, and the last two open
            // `ExamActivity`.
            if (i < 6) {
                assertEquals(new ComponentName(main, CoursesTypeActivity.class), screen.getComponent());
                // `nav_id` is capped at 5, so entries 4 and 5 both send "5".
                assertEquals(String.valueOf(Math.min(i + 1, 5)), screen.getStringExtra("nav_id"));
                assertEquals(i < 4 ? 0 : 1, screen.getIntExtra("flag", 0));
                // `flag` is 0 for the first four entries and 1 for entries 4 and 5, while
                // `file_type` is 0, then 1 and 2 for entries 4 and 5.
                assertEquals(i < 4 ? 0 : i - 3, screen.getIntExtra("file_type", 0));
            } else {
                assertEquals(new ComponentName(main, ExamActivity.class), screen.getComponent());
                assertEquals(i == 6 ? "favourite" : "errorsubject", screen.getStringExtra("type"));
            }
        }
    }

    @Test
    public void anExpiredSessionReturnsToLogin() {
        StubServer.User user = loggedIn();
        // Changing the server's token makes the one the app holds no longer match, which should
        // send the app back to login with its stored token cleared.
        user.token = "token-renewed";
        MainActivity main = start(MainActivity.class);
        waitFor(() -> PreferenceHelper.readString(main, "Login", "token").isEmpty());
        assertEquals(new ComponentName(main, LoginPageActivity.class), next(main).getComponent());
        assertTrue(main.isFinishing());
    }

    private static ViewPager pager(MainActivity main) {
        // The `ViewPager` is the first child of the banner layout.
        return (ViewPager) ((ViewGroup) home(main).findViewById(R.id.mBannerLayout)).getChildAt(0);
    }

    /** The countdown digits between the leading text and "天". */
    private static String days(MainActivity main) {
        ViewGroup days = home(main).findViewById(R.id.rll_days);
        StringBuilder digits = new StringBuilder();
        for (int i = 1; i < days.getChildCount() - 1; i++) {
            digits.append(((TextView) days.getChildAt(i)).getText());
        }
        return digits.toString();
    }

    private static View home(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentByTag(ShouYeFragment.class.getName()).getView();
    }
}
