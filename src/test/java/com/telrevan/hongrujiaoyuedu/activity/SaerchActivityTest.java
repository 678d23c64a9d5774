/*
 * Drives the search screen as a logged-in user against the stub server. A keyword search fills the
 * result list, tapping a result opens the course detail screen with that course, and a keyword
 * with no hits empties the list and shows the empty view. The second test gives the server-side
 * user a different token, then checks that a search toasts the expired login, finishes the screen,
 * opens the login screen and clears the stored token.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.CourseBean;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class SaerchActivityTest extends AppTest {

    @Test
    public void keywordListsMatchesThatOpenAndNoMatchSaysSo() {
        loggedIn();
        SaerchActivity search = start(SaerchActivity.class);
        RecyclerView list = search.findViewById(R.id.recyclerview);
        View empty = search.findViewById(R.id.tv_empty);
        ((TextView) search.findViewById(R.id.et_search)).setText("汉语");
        search.findViewById(R.id.tv_search).performClick();
        // The list is polled until it holds two rows for this keyword; the row at index 1 is the
        // one checked and clicked below.
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("古代汉语冲刺班", ((TextView) list.getChildAt(1).findViewById(R.id.tv_course_dis)).getText());
        assertEquals(View.GONE, empty.getVisibility());
        list.getChildAt(1).performClick();
        Intent next = next(search);
        assertEquals(CourseDetailActivity.class.getName(), next.getComponent().getClassName());
        // The id "2" in the parcelled course ties the clicked row to that stub course.
        assertEquals("2", next.<CourseBean>getParcelableExtra("course").getId());
        ((TextView) search.findViewById(R.id.et_search)).setText("无此课程");
        search.findViewById(R.id.tv_search).performClick();
        // The same list and empty view are reused, so a second search must both clear the old rows
        // and show tv_empty.
        waitFor(() -> list.getChildCount() == 0);
        assertEquals(View.VISIBLE, empty.getVisibility());
    }

    @Test
    public void expiredLoginClearsItAndReturnsToLogin() {
        // The app keeps the token it logged in with, while the server-side user now holds another
        // one, so the search request is refused.
        loggedIn().token = "replaced";
        SaerchActivity search = start(SaerchActivity.class);
        search.findViewById(R.id.tv_search).performClick();
        waitFor(search::isFinishing);
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginPageActivity.class.getName(), next(search).getComponent().getClassName());
        // A cleared login reads back as an empty string from the "Login" preferences.
        assertEquals("", PreferenceHelper.readString(search, "Login", "token"));
    }
}
