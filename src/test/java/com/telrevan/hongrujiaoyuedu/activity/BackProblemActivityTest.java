/*
 * Checks the feedback screen against the test server. A blank question is refused on screen and
 * nothing is sent. A real question is stored by the server and closes the screen with a toast. A
 * login whose server token was cleared sends the user back to login with the saved token wiped.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.widget.EditText;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class BackProblemActivityTest extends AppTest {

    /**
     * Opens the screen once its start requests are answered, types the question and taps submit;
     * waiting for the outcome is left to the caller.
     */
    private static BackProblemActivity ask(String question) {
        BackProblemActivity screen = start(BackProblemActivity.class);
        ((EditText) screen.findViewById(R.id.et_content)).setText(question);
        screen.findViewById(R.id.btn_ok).performClick();
        return screen;
    }

    @Test
    public void questionReachesTheServerAndEmptyOneIsRefused() {
        loggedIn();
        int before = server().feedback.size();
        // Three spaces, so the refusal is checked for whitespace and not only for empty text.
        BackProblemActivity empty = ask("   ");
        waitFor(() -> shows(empty, "请输入您的问题"));
        assertFalse(empty.isFinishing());
        assertEquals(before, server().feedback.size());

        // The count suffix keeps the text unique on the shared server, so contains proves that
        // this submission arrived.
        String question = "视频无法播放怎么办？" + before;
        BackProblemActivity screen = ask(question);
        waitFor(screen::isFinishing);
        assertTrue(server().feedback.contains(question));
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredLoginReturnsToLogin() {
        StubServer.User user = loggedIn();
        // Clearing the token only on the server while the Login preferences still hold it makes
        // the next request look expired.
        user.token = null;
        BackProblemActivity screen = ask("还能提交吗？");
        waitFor(screen::isFinishing);
        assertEquals(new ComponentName(screen, LoginPageActivity.class), next(screen).getComponent());
        assertEquals("", pref(screen, "token"));
    }
}
