package com.telrevan.hongrujiaoyuedu;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telrevan.hongrujiaoyuedu.activity.BaseActivity;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import server.Shared;
import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Helpers shared by the screen tests: the stand-in server, accounts, screens and waiting for answers. */
@RunWith(AppTestRunner.class)
public abstract class AppTest {

    private static final AtomicInteger unanswered = new AtomicInteger();

    /**
     * A new Glide for each test, as a load whose answer was still queued when the last test's looper was reset
     * stays in flight, and later loads of that picture wait on it; and the shared HTTP client's pool, counting
     * the requests still in flight.
     */
    @Before
    public void freshClients() throws ReflectiveOperationException {
        Method tearDown = Glide.class.getDeclaredMethod("tearDown");
        tearDown.setAccessible(true);
        tearDown.invoke(null);
        BaseActivity.getHttpClient().setThreadPool(new ThreadPoolExecutor(0, Integer.MAX_VALUE, 60, TimeUnit.SECONDS,
                new SynchronousQueue<Runnable>()) {
            @Override
            public void execute(Runnable request) {
                unanswered.incrementAndGet();
                super.execute(request);
            }

            @Override
            protected void afterExecute(Runnable request, Throwable thrown) {
                unanswered.decrementAndGet();
            }
        });
    }

    /**
     * Runs the main looper until every request sent so far, and each that their answers send, is answered, as
     * screens load more than once on start.
     */
    protected static void answered() {
        do {
            waitFor(() -> unanswered.get() == 0);
            shadowOf(Looper.getMainLooper()).idle();
        } while (unanswered.get() > 0);
    }

    protected static StubServer server() {
        return Shared.server;
    }

    /** Runs the main looper until the condition holds, as the server's answers arrive on it. */
    protected static void waitFor(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 30000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A new registered account on the server, with an exam major and the full question bank. */
    protected static StubServer.User newUser(String password) {
        StubServer.User user = new StubServer.User();
        int n = Shared.mobiles.incrementAndGet();
        user.mobile = "1390000" + String.format("%04d", n);
        user.uid = user.mobile;
        user.password = password;
        user.username = "学员" + n;
        user.school = "第一中学";
        user.major = "中文";
        user.examination_major = "汉语言文学";
        user.is_full = "1";
        server().users.put(user.mobile, user);
        return user;
    }

    /** The Login preferences as LoginPageActivity stores them after a login with a fresh token. */
    protected static StubServer.User loggedIn() {
        StubServer.User user = newUser("123456");
        user.token = "token-" + user.mobile;
        String[][] prefs = {{"token", user.token}, {"uid", user.uid}, {"mobile", user.mobile},
                {"username", user.username}, {"school", user.school}, {"major", user.major}, {"qq", user.qq},
                {"head_img", user.head_img}, {"examination_major", user.examination_major},
                {"is_full", user.is_full}, {"is_activation", "1"}};
        for (String[] pref : prefs) {
            PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", pref[0], pref[1]);
        }
        return user;
    }

    /** The screen once the requests of its start are answered. */
    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        T started = Robolectric.buildActivity(screen, intent).setup().get();
        answered();
        return started;
    }

    protected static <T extends Activity> T start(Class<T> screen) {
        return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    protected static Intent next(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /** Types the mobile and password into the login screen and taps login. */
    protected static void type(Activity login, String mobile, String password) {
        ((TextView) login.findViewById(R.id.et_mobile)).setText(mobile);
        ((TextView) login.findViewById(R.id.et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
    }

    protected static String pref(Activity screen, String key) {
        return PreferenceHelper.readString(screen.getApplication(), "Login", key);
    }

    /** Whether a view in the screen's window (the snackbar among them) shows the text. */
    protected static boolean shows(Activity screen, String text) {
        return find(screen.getWindow().getDecorView(), text) != null;
    }

    /**
     * The last dialog still showing, other than a wait dialog, that shows the text (any, when null): the course
     * pages of MainActivity show the wait dialog again whenever their answers arrive, so it need not be the latest.
     */
    protected static Dialog dialog(String text) {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            Dialog d = shown.get(i);
            if (d.isShowing() && !(d instanceof ProgressDialog)
                    && (text == null || find(d.getWindow().getDecorView(), text) != null)) {
                return d;
            }
        }
        return null;
    }

    /** Whether the screen's wait dialog still shows. */
    protected static boolean waiting(Activity screen) {
        Dialog wait = ReflectionHelpers.getField(screen, "waitDialog");
        return wait != null && wait.isShowing();
    }

    protected static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** MainActivity with the "mine" tab shown and its first requests answered. */
    protected static MainActivity mineTab() {
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rbtn_mine).performClick();
        waitFor(() -> main.findViewById(R.id.changePsw).isShown());
        return main;
    }
}
