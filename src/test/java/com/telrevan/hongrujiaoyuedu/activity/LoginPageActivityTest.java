/*
 * Checks login. From the start page, the login button opens the login screen. Correct credentials
 * make it store the server's token, uid, username, major and two flags in preferences, then start
 * the main screen. The second test feeds four invalid inputs, each expecting its own message. It
 * then tries a wrong password, which must show the server's message, start nothing and leave the
 * token empty.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

public class LoginPageActivityTest extends AppTest {

    @Test
    public void logsInFromStartPageAndStoresLoginPreferences() {
        StubServer.User user = newUser("abc123");
        StartPageActivity start = start(StartPageActivity.class);
        start.findViewById(R.id.btn_login).performClick();
        LoginPageActivity login = start(LoginPageActivity.class, next(start));
        type(login, user.mobile, "abc123");
        // The token pref is filled only once the server has answered, so it signals that the login
        // request finished.
        waitFor(() -> !pref(login, "token").isEmpty());
        assertEquals(new ComponentName(login, MainActivity.class), next(login).getComponent());
        assertEquals(user.token, pref(login, "token"));
        assertEquals(user.uid, pref(login, "uid"));
        assertEquals(user.username, pref(login, "username"));
        assertEquals("汉语言文学", pref(login, "examination_major"));
        assertEquals("1", pref(login, "is_activation"));
        assertEquals("1", pref(login, "is_full"));
    }

    @Test
    public void checksShowTheirSnackbarAndWrongPasswordShowsServersMessage() {
        StubServer.User user = newUser("abc123");
        LoginPageActivity login = start(LoginPageActivity.class);
        // Each row is mobile, password and expected message, covering an empty mobile, a
        // five-digit mobile, an empty password and a five-character password.
        String[][] cases = {{"", "abc123", "手机号不能为空"}, {"12345", "abc123", "请输入正确的手机号"},
                {user.mobile, "", "请输入密码"}, {user.mobile, "abc12", "密码不能少于6位"}};
        for (String[] c : cases) {
            type(login, c[0], c[1]);
            waitFor(() -> shows(login, c[2]));
        }
        type(login, user.mobile, "abc124");
        waitFor(() -> shows(login, "手机号或密码错误"));
        assertNull(next(login));
        assertFalse(login.isFinishing());
        assertEquals("", pref(login, "token"));
    }
}
