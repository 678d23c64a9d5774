/*
 * Covers the profile form reached after registration, for a new stub user whose mobile and
 * password sit in the "Login" preferences. Filling in and submitting the form saves the fields on
 * the server user, logs in, stores the token and username, and opens the main screen. Pressing
 * back first asks for confirmation, and confirming logs in without a profile.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class WriteInformationActivityTest extends AppTest {

    @Test
    public void fillingTheProfileSavesItAndLogsInToMain() {
        StubServer.User user = newUser("pass03");
        // Blanking these fields lets the later assertion prove that the values came from the form.
        user.username = user.school = user.major = user.examination_major = "";
        // The screen logs in with this saved mobile and password once the form is done, as the
        // stored token afterwards shows.
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "mobile", user.mobile);
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "password", "pass03");
        WriteInformationActivity write = start(WriteInformationActivity.class);
        // The order matches values and the join below: et_profession fills user.major, and et_qq
        // fills user.qq.
        int[] fields = {R.id.et_name, R.id.et_school, R.id.et_profession, R.id.et_qq};
        String[] values = {"张三", "第二中学", "历史", "12345678"};
        for (int i = 0; i < fields.length; i++) {
            ((TextView) write.findViewById(fields[i])).setText(values[i]);
        }
        write.findViewById(R.id.btn_login).performClick();
        waitFor(() -> !pref(write, "token").isEmpty());
        assertEquals(new ComponentName(write, MainActivity.class), next(write).getComponent());
        assertEquals(user.token, pref(write, "token"));
        assertEquals("张三 第二中学 历史 12345678",
                String.join(" ", user.username, user.school, user.major, user.qq));
        assertEquals("张三", pref(write, "username"));
        // The saved activation flag for this user reads "0".
        assertEquals("0", pref(write, "is_activation"));
    }

    @Test
    public void backAsksFirstAndConfirmingLogsInWithoutTheProfile() {
        StubServer.User user = newUser("pass04");
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "mobile", user.mobile);
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "password", "pass04");
        WriteInformationActivity write = start(WriteInformationActivity.class);
        // A full press, down then up, is dispatched; the screen must stay open and show the
        // confirm dialog instead.
        write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        write.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(write.isFinishing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !pref(write, "token").isEmpty());
        assertEquals(new ComponentName(write, MainActivity.class), next(write).getComponent());
    }
}
