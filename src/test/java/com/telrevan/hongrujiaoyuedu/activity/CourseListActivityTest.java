/*
 * Checks the paper list for one subject. The list is reached by tapping the first public subject
 * in CoursesTypeActivity, so the intent is the one that screen really sends. One test opens a
 * paper in ExamActivity and checks the extras passed on. The other drops the user's token after
 * building the intent and expects the list to finish and open LoginPageActivity.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertEquals;

public class CourseListActivityTest extends AppTest {

    @Test
    public void listsPapersOfSubjectAndTapOpensExam() {
        loggedIn();
        CourseListActivity list = start(CourseListActivity.class, fromSubjects());
        RecyclerView rv = list.findViewById(R.id.mRecyclerView);
        // The list becomes visible once it has loaded, so the test waits for both visibility and
        // the two papers.
        waitFor(() -> rv.getVisibility() == View.VISIBLE && rv.getChildCount() == 2);
        assertEquals("2022年10月真题", ((TextView) rv.getChildAt(1).findViewById(R.id.tv_exam_name)).getText().toString());
        rv.getChildAt(1).performClick();
        Intent exam = next(list);
        assertEquals(new ComponentName(list, ExamActivity.class), exam.getComponent());
        assertEquals("2022年10月真题", exam.getStringExtra("examName"));
        assertEquals("马克思主义基本原理概论", exam.getStringExtra("title"));
        // The subject name and nav_id are carried through from the subjects screen.
        assertEquals("1", exam.getStringExtra("nav_id"));
        assertEquals("dati", exam.getStringExtra("type"));
    }

    @Test
    public void expiredLoginGoesToLogin() {
        StubServer.User user = loggedIn();
        Intent intent = fromSubjects();
        // The token is dropped only after fromSubjects has used it, so the subjects screen still
        // loads and only the list request meets an expired login.
        user.token = null;
        CourseListActivity list = start(CourseListActivity.class, intent);
        waitFor(list::isFinishing);
        assertEquals(new ComponentName(list, LoginPageActivity.class), next(list).getComponent());
    }

    /** The intent of a tap on the first public subject of the home "真题" entry. */
    private static Intent fromSubjects() {
        Intent home = new Intent(RuntimeEnvironment.getApplication(), CoursesTypeActivity.class)
                .putExtra("title", "真题").putExtra("nav_id", "1");
        CoursesTypeActivity types = start(CoursesTypeActivity.class, home);
        RecyclerView pub = types.findViewById(R.id.rv_public_course);
        waitFor(() -> pub.getChildCount() > 0);
        pub.getChildAt(0).performClick();
        return next(types);
    }
}
