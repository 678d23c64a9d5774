/*
 * Checks both branches of the launch screen. Without a stored login it stays open, shows the
 * register button and sends the login button to the login screen. With a stored login it opens the
 * main screen directly and finishes itself.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class StartPageActivityTest extends AppTest {

    @Test
    public void withoutTokenShowsRegisterAndLoginAndLoginOpensLoginScreen() {
        StartPageActivity start = start(StartPageActivity.class);
        // With no saved token the screen must not close itself before the buttons are used.
        assertFalse(start.isFinishing());
        assertEquals(View.VISIBLE, start.findViewById(R.id.btn_register).getVisibility());
        start.findViewById(R.id.btn_login).performClick();
        assertEquals(new ComponentName(start, LoginPageActivity.class), next(start).getComponent());
    }

    @Test
    public void withSavedTokenGoesStraightToMain() {
        loggedIn();
        StartPageActivity start = start(StartPageActivity.class);
        Intent next = next(start);
        assertEquals(new ComponentName(start, MainActivity.class), next.getComponent());
        // Finishing confirms that the launch screen closes after forwarding to the main screen.
        assertTrue(start.isFinishing());
    }
}
