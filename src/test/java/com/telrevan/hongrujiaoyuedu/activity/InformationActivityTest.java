/*
 * Checks the message list. Two messages added to the logged-in user on the stub server appear as
 * two rows, and the second row shows its title and its day. A click opens the web view screen on a
 * detail link built from the message id and the user's mobile. A long press opens a confirmation
 * dialog whose positive button deletes the message on the server, shows a toast and leaves one
 * row.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class InformationActivityTest extends AppTest {

    /**
     * The row index is a child-view index, so this reads only rows the RecyclerView has already
     * laid out.
     */
    private static String title(RecyclerView list, int row) {
        return ((TextView) list.getChildAt(row).findViewById(R.id.tv_information_name)).getText().toString();
    }

    @Test
    public void listsMessagesOpensOneAndDeletesOne() {
        StubServer.User user = loggedIn();
        for (String title : new String[]{"报名提醒", "考试通知"}) {
            StubServer.Msg msg = new StubServer.Msg();
            // Ids follow the list size, so the two messages get ids 1 and 2; the detail link below
            // expects id=2 for the second row.
            msg.id = user.messages.size() + 1;
            msg.title = title;
            // Both messages share one ctime in seconds, and the assertion below expects it
            // rendered as year-month-day.
            msg.ctime = 1709251200;
            user.messages.add(msg);
        }
        InformationActivity screen = start(InformationActivity.class);
        RecyclerView list = screen.findViewById(R.id.recyclerview);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("考试通知", title(list, 1));
        assertEquals("2024-03-01", ((TextView) list.getChildAt(1).findViewById(R.id.tv_information_data)).getText().toString());

        list.getChildAt(1).performClick();
        Intent page = next(screen);
        assertEquals(new ComponentName(screen, BaseWebViewActivity.class), page.getComponent());
        String link = server().host() + "/index.php/app/user/MsgDetail?id=2&mobile=" + user.mobile;
        WebView web = start(BaseWebViewActivity.class, page).findViewById(R.id.webView);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());

        View row = list.getChildAt(0);
        // A long press is built by hand: press down, advance the main looper past the long-press
        // timeout plus 100 ms so the long-click fires, then lift up.
        row.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        row.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idle();
        // No started activity shows that the long press did not also count as a click.
        assertNull(next(screen));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waiting on both the adapter count and the laid-out children ensures the title read below
        // comes from the refreshed row.
        waitFor(() -> list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1);
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        assertEquals(1, user.messages.size());
        assertEquals("考试通知", title(list, 0));
    }
}
