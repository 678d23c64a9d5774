/*
 * Drives the exam result screen end to end. A logged-in user opens an exam and waits for its two
 * question pages, then the result screen is launched with the done, undone and right counts and
 * the elapsed time. The test checks the shown user name and values, and that the see-current-exam
 * button closes the screen with result code 2. Feeding that result back lets the exam's back
 * button close the exam, and a second result screen's home button starts the main screen and
 * finishes.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ExamFinishActivityTest extends AppTest {

    @Test
    public void showsScoreAndReturnsToTheExamOrHome() {
        StubServer.User user = loggedIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
                .putExtra("examName", "2022年10月真题").putExtra("type", "dati").putExtra("nav_id", "1")
                .putExtra("title", "马克思主义基本原理概论");
        ExamActivity exam = start(ExamActivity.class, intent);
        // Two pages means the exam data has loaded, so the result screen is started on top of a
        // ready exam.
        waitFor(() -> ((ViewPager) exam.findViewById(R.id.mViewPager)).getAdapter().getCount() == 2);
        Intent score = new Intent(exam, ExamFinishActivity.class).putExtra("yizuo_num", 1)
                .putExtra("weizuo_num", 1).putExtra("right_num", 0).putExtra("time", "42s");
        exam.startActivityForResult(score, 1);

        ExamFinishActivity finish = start(ExamFinishActivity.class, next(exam));
        assertEquals(user.username, text(finish, R.id.tv_username));
        assertEquals("1", text(finish, R.id.tv_yizuonum));
        assertEquals("1", text(finish, R.id.tv_weizuonum));
        assertEquals("0", text(finish, R.id.tv_rightnum));
        assertEquals("42s", text(finish, R.id.tv_time));
        finish.findViewById(R.id.btn_see_current_exam).performClick();
        assertTrue(finish.isFinishing());
        assertEquals(2, shadowOf(finish).getResultCode());
        // Robolectric does not hand results between activities by itself, so the result code is
        // passed back to the exam by hand with the same request intent.
        shadowOf(exam).receiveResult(score, shadowOf(finish).getResultCode(), null);
        exam.findViewById(R.id.toBack).performClick();
        assertTrue(exam.isFinishing());

        // Reusing the score intent gives the new screen the same extras.
        ExamFinishActivity again = start(ExamFinishActivity.class, score);
        again.findViewById(R.id.btn_to_shouye).performClick();
        assertEquals(new ComponentName(again, MainActivity.class), next(again).getComponent());
        assertTrue(again.isFinishing());
    }
}
