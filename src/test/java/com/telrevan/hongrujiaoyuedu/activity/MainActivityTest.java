/*
 * Checks the main screen's five bottom tabs and its back-key exit. After each tab click and an
 * idle main looper, exactly one of the five fragments, looked up by class-name tag, must not be
 * hidden. Two back presses more than two seconds apart each show the exit toast. A third press
 * right after the second reaches System.exit(0), which a temporary security manager turns into an
 * exception, and the activity is then finishing.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.os.Looper;
import android.view.KeyEvent;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.fragment.CourseSelectFragment;
import com.telrevan.hongrujiaoyuedu.fragment.MineFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ShiPinFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ShouYeFragment;
import com.telrevan.hongrujiaoyuedu.fragment.ZiXunFragment;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    /**
     * The order matches the tab buttons with home first, so button i maps to fragment (i + 1) % 5;
     * the last button, home at i = 4, maps to index 0.
     */
    private static final Class<?>[] FRAGMENTS = {ShouYeFragment.class, ZiXunFragment.class,
            CourseSelectFragment.class, ShiPinFragment.class, MineFragment.class};

    @Test
    public void bottomButtonsSwitchTheFiveFragments() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        assertEquals(ShouYeFragment.class, shown(main));
        int[] buttons = {R.id.rbtn_zixun, R.id.rbtn_course, R.id.rbtn_shiping, R.id.rbtn_mine, R.id.rbtn_shouye};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(FRAGMENTS[(i + 1) % 5], shown(main));
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        long first = System.currentTimeMillis();
        // Waiting past two seconds lets the first press expire, so the second press shows the
        // toast again instead of exiting.
        waitFor(() -> System.currentTimeMillis() - first > 2000);
        // Clearing toasts makes the next assertion prove that a fresh toast was shown.
        ShadowToast.reset();
        back(main);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press calls System.exit(0): a security manager turns it into an exception here.
        SecurityManager before = System.getSecurityManager();
        // checkPermission is left empty so that other permission checks, including restoring the
        // old manager, are not refused; only checkExit throws.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            back(main);
            fail("no exit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Restoring the previous manager in finally keeps it out of later tests even when the
            // assertion fails.
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    private static void back(MainActivity main) {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static Class<?> shown(MainActivity main) {
        Class<?> shown = null;
        for (Class<?> c : FRAGMENTS) {
            // The lookup result is used directly, so every fragment class must already be added
            // under its class name.
            if (!main.getSupportFragmentManager().findFragmentByTag(c.getName()).isHidden()) {
                // This fails as soon as a second fragment is also visible.
                assertNull(shown);
                shown = c;
            }
        }
        return shown;
    }
}
