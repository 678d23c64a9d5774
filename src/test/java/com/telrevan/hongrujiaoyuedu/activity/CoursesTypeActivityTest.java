/*
 * Tests the subject screen that lists public and professional subjects for a home category. It
 * checks the extras each subject tap sends to CourseListActivity, both for the home entries and
 * after switching category in the title popup. It also checks that with is_full set to "0" fewer
 * subjects are listed, and that an expired token sends the user to LoginPageActivity. texts()
 * turns the laid-out rows of a list into a string for comparison.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import static org.robolectric.Shadows.shadowOf;
import org.robolectric.shadows.ShadowDialog;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class CoursesTypeActivityTest extends AppTest {

    @Test
    public void homeEntryListsSubjectsAndTapOpensItsPapers() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        // The home entry starts this screen, and its intent is reused so the test sees the same
        // extras.
        main.findViewById(R.id.ll_zhenti).performClick();
        CoursesTypeActivity types = start(CoursesTypeActivity.class, next(main));
        RecyclerView pub = types.findViewById(R.id.rv_public_course), pro = types.findViewById(R.id.rv_professional_course);
        // Both lists are read once the professional adapter has items.
        waitFor(() -> pro.getAdapter().getItemCount() > 0);
        assertEquals("[马克思主义基本原理概论, 中国近现代史纲要]", texts(pub));
        assertEquals("[现代汉语, 古代汉语]", texts(pro));
        pro.getChildAt(0).performClick();
        Intent list = next(types);
        assertEquals(new ComponentName(types, CourseListActivity.class), list.getComponent());
        assertEquals("现代汉语", list.getStringExtra("title_and_subject"));
        assertEquals("1", list.getStringExtra("nav_id"));
        // A subject from the professional list sends is_public 2.
        assertEquals(2, list.getIntExtra("is_public", 0));
    }

    @Test
    public void categoryPickedInPopupGoesWithPublicAndProfessionalSubjects() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        // tv_voice opens the same screen for another category.
        main.findViewById(R.id.tv_voice).performClick();
        CoursesTypeActivity types = start(CoursesTypeActivity.class, next(main));
        RecyclerView pub = types.findViewById(R.id.rv_public_course), pro = types.findViewById(R.id.rv_professional_course);
        waitFor(() -> pro.getAdapter().getItemCount() > 0);
        types.findViewById(R.id.ll_title).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Choosing an entry closes the popup and sets the title to the chosen category.
        popup.getContentView().findViewById(R.id.cb_zhenti).performClick();
        assertFalse(popup.isShowing());
        assertEquals("真题解析", ((TextView) types.findViewById(R.id.title)).getText().toString());
        // A dialog shows while the new category loads; waiting for it to close means the checks
        // below read the new data.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("[现代汉语, 古代汉语]", texts(pro));
        for (RecyclerView rv : new RecyclerView[]{pub, pro}) {
            rv.getChildAt(0).performClick();
            Intent list = next(types);
            // Subjects from both lists send the same type, file_type and flag for this category.
            assertEquals(3, list.getIntExtra("type", 0));
            assertEquals(1, list.getIntExtra("file_type", 0));
            assertEquals(1, list.getIntExtra("flag", 0));
        }
    }

    @Test
    public void withoutFullBankListsChargedSubjectsAndExpiredLoginGoesToLogin() {
        StubServer.User user = loggedIn();
        // With is_full set to "0" in the saved login, one subject remains in each list.
        PreferenceHelper.write(RuntimeEnvironment.getApplication(), "Login", "is_full", "0");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CoursesTypeActivity.class)
                .putExtra("title", "真题").putExtra("nav_id", "1");
        CoursesTypeActivity types = start(CoursesTypeActivity.class, intent);
        RecyclerView pro = types.findViewById(R.id.rv_professional_course);
        waitFor(() -> pro.getAdapter().getItemCount() > 0);
        assertEquals("[马克思主义基本原理概论]", texts(types.findViewById(R.id.rv_public_course)));
        assertEquals("[现代汉语]", texts(pro));
        // With the same intent and no token, the screen finishes, opens LoginPageActivity and
        // clears the saved token.
        user.token = null;
        CoursesTypeActivity expired = start(CoursesTypeActivity.class, intent);
        waitFor(expired::isFinishing);
        assertEquals(new ComponentName(expired, LoginPageActivity.class), next(expired).getComponent());
        assertEquals("", PreferenceHelper.readString(expired, "Login", "token"));
    }

    /**
     * Joins the subject names of the rows currently laid out, in order, in List.toString form such
     * as [a, b]; only attached child views are read.
     */
    static String texts(RecyclerView rv) {
        java.util.List<String> t = new java.util.ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            t.add(((TextView) rv.getChildAt(i).findViewById(R.id.tv_subject_name)).getText().toString());
        return t.toString();
    }
}
