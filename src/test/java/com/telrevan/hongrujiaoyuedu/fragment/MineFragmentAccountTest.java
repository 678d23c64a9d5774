/*
 * Tests the password change and log-out actions on the tab that `mineTab()` opens. Each test signs
 * in with `loggedIn()`, clicks a view on `MainActivity` and drives the dialog that appears. It
 * then waits until `pref` returns an empty `token`, since the server call finishes asynchronously.
 * Only after that does it check which screen `main` started and that `main` is finishing.
 * `confirm` fills the two dialog fields and presses the confirm button, so one dialog can be
 * submitted again after a refusal.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.LoginPageActivity;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.activity.StartPageActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MineFragmentAccountTest extends AppTest {

    @Test
    public void changedPasswordLogsOutToLoginScreen() {
        // The server-side user object is kept so its `password` field can be checked after each
        // attempt; it starts as "123456", as the assertion below shows.
        StubServer.User user = loggedIn();
        MainActivity main = mineTab();
        main.findViewById(R.id.changePsw).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("修改密码", ((TextView) dialog.findViewById(R.id.dialogTitle)).getText().toString());
        // A wrong old password must leave the server password unchanged and keep the dialog open
        // for another try.
        confirm(dialog, "654321", "abc999");
        waitFor(() -> shows(main, "原密码错误"));
        assertEquals("123456", user.password);
        assertTrue(dialog.isShowing());
        // The same dialog is submitted again, now with the right old password, so a refusal must
        // not dismiss it.
        confirm(dialog, "123456", "abc999");
        waitFor(() -> pref(main, "token").isEmpty());
        assertEquals("abc999", user.password);
        assertFalse(dialog.isShowing());
        // Besides the token, the stored mobile number is emptied as well.
        assertEquals("", pref(main, "mobile"));
        assertEquals(new ComponentName(main, LoginPageActivity.class), next(main).getComponent());
        assertTrue(main.isFinishing());
    }

    @Test
    public void loggingOutEmptiesLoginAndShowsStartPage() {
        loggedIn();
        MainActivity main = mineTab();
        main.findViewById(R.id.exit).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> pref(main, "token").isEmpty());
        assertEquals("", pref(main, "examination_major"));
        // The intent `main` started is kept so the start page can be launched with exactly that
        // intent below.
        Intent shown = next(main);
        assertEquals(new ComponentName(main, StartPageActivity.class), shown.getComponent());
        assertTrue(main.isFinishing());
        // Launched with the intent that the log-out produced, the start page must stay open rather
        // than finish at once.
        assertFalse(start(StartPageActivity.class, shown).isFinishing());
    }

    /**
     * The `number` field takes the old password and `psw` takes the new one.
     */
    private static void confirm(Dialog dialog, String oldPassword, String newPassword) {
        ((TextView) dialog.findViewById(R.id.number)).setText(oldPassword);
        ((TextView) dialog.findViewById(R.id.psw)).setText(newPassword);
        dialog.findViewById(R.id.sureBtn).performClick();
    }
}
