/*
 * Starts the test server on the port given as the first argument, or 8080, and runs this class's
 * single test under JUnitCore. It then stops the server and exits with 0 on success and 1
 * otherwise. The test builds StartPageActivity through Robolectric and walks the window's view
 * tree, printing each visible TextView that has text.
 */
package com.telrevan.hongrujiaoyuedu;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.activity.StartPageActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import server.Shared;

/**
 * The README's start command: the stand-in server on 127.0.0.1:&lt;port&gt;, then the app from its
 * launcher activity under Robolectric, printing what the first screen shows.
 */
@RunWith(AppTestRunner.class)
public class Launch {

    public static void main(String[] args) {
        // The server starts before JUnit runs, so it is up before any activity is built.
        Shared.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server: " + Shared.server.host());
        boolean ok = JUnitCore.runClasses(Launch.class).wasSuccessful();
        Shared.server.stop();
        System.exit(ok ? 0 : 1);
    }

    @Test
    public void firstScreen() {
        StartPageActivity screen = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        System.out.println("first screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A view that is not visible hides its whole subtree, so the walk stops here.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
