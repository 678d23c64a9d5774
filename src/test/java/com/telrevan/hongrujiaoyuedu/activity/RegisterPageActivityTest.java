/*
 * Checks registration and password reset through the register screen. Registering a new mobile
 * asks the stub server for an SMS code and submits it with the password. The server must then hold
 * the user with that password, the mobile pref must be set, and the write-information screen must
 * open while the register screen finishes. A registered mobile is refused with the server's
 * message and keeps its old password. The forgot-password link opens the same screen in reset
 * mode, after which only the new password logs in.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;

import server.Shared;
import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class RegisterPageActivityTest extends AppTest {

    @Test
    public void registersNewMobileWithSmsCodeAndOpensWriteInformation() {
        StartPageActivity start = start(StartPageActivity.class);
        start.findViewById(R.id.btn_register).performClick();
        RegisterPageActivity register = start(RegisterPageActivity.class, next(start));
        // The shared counter is padded to four digits so each call gives a fresh mobile, e.g.
        // counter 7 gives 13712340007.
        String mobile = "1371234" + String.format("%04d", Shared.mobiles.incrementAndGet());
        submit(register, mobile, "pass01");
        waitFor(() -> server().users.containsKey(mobile));
        assertEquals("pass01", server().users.get(mobile).password);
        assertEquals(new ComponentName(register, WriteInformationActivity.class), next(register).getComponent());
        assertTrue(register.isFinishing());
        assertEquals(mobile, pref(register, "mobile"));
    }

    @Test
    public void registeredMobileIsRefusedWithServersMessage() {
        StubServer.User user = newUser("abc123");
        RegisterPageActivity register = start(RegisterPageActivity.class);
        submit(register, user.mobile, "pass02");
        waitFor(() -> shows(register, "该手机号已注册"));
        assertEquals("abc123", user.password);
        assertNull(next(register));
        assertFalse(register.isFinishing());
    }

    @Test
    public void forgotPasswordResetsItSoOnlyTheNewOneLogsIn() {
        StubServer.User user = newUser("old123");
        LoginPageActivity login = start(LoginPageActivity.class);
        login.findViewById(R.id.tv_forget_password).performClick();
        Intent reset = next(login);
        // Reset mode is marked by the register extra being false; the default of true makes this
        // fail if the extra is missing.
        assertFalse(reset.getBooleanExtra("register", true));
        RegisterPageActivity register = start(RegisterPageActivity.class, reset);
        assertEquals("重置密码", ((TextView) register.findViewById(R.id.title)).getText().toString());
        submit(register, user.mobile, "new123");
        waitFor(register::isFinishing);
        assertEquals("new123", user.password);
        // Finishing in reset mode starts no other screen.
        assertNull(next(register));

        // The earlier login screen is reused: the old password must now fail before the new one
        // succeeds.
        type(login, user.mobile, "old123");
        waitFor(() -> shows(login, "手机号或密码错误"));
        type(login, user.mobile, "new123");
        waitFor(() -> !pref(login, "token").isEmpty());
        assertEquals(new ComponentName(login, MainActivity.class), next(login).getComponent());
    }

    /** Asks for an SMS code, types the one the server sent and the password, and submits. */
    private static void submit(RegisterPageActivity register, String mobile, String password) {
        ((TextView) register.findViewById(R.id.et_mobile)).setText(mobile);
        // The code exists on the server only after this request, so the wait must come before
        // reading it.
        register.findViewById(R.id.btn_get_code).performClick();
        waitFor(() -> server().smsCodes.containsKey(mobile));
        ((TextView) register.findViewById(R.id.et_code)).setText(server().smsCodes.get(mobile));
        ((TextView) register.findViewById(R.id.et_password)).setText(password);
        register.findViewById(R.id.btn_ok).performClick();
    }
}
