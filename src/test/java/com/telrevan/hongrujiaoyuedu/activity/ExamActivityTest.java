/*
 * Tests ExamActivity against StubServer: paging through a paper, answering, the answer-card
 * drawer, the countdown, submission, the back key, and the favourites and error-set modes. Helpers
 * find views by position: bar takes a child of bottom_bar, page finds a built ViewPager page by
 * its numbered title, option takes a child of a page's answer group, and grid takes the drawer
 * grid for one question kind. Most helpers idle the main looper first so pending layout and
 * handler work is done before views are read. intent builds a subject-1 paper with type dati, and
 * exam waits until the first page is built.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

public class ExamActivityTest extends AppTest {

    @Test
    public void examKeepsAnswersJumpsByNumberCountsDownAndSubmits() {
        StubServer.User user = loggedIn();
        // In this paper, positions 0 and 1 are single choice, 2 is multiple choice and 3 is
        // written.
        ExamActivity exam = exam("2023年4月真题");
        assertEquals("单选题", text(exam, R.id.question_kind));
        option(exam, 0, 1).performClick();
        // The fourth bar button moves to the next question.
        bar(exam, 3).performClick();
        option(exam, 1, 1).performClick();
        bar(exam, 3).performClick();
        assertEquals("多选题", text(exam, R.id.question_kind));
        // Ticks the first three options of the multiple-choice question; after the jump back,
        // option 2 is expected ticked and option 3 not.
        for (int i = 0; i < 3; i++) option(exam, 2, i).performClick();
        bar(exam, 3).performClick();
        EditText written = page(exam, 3).findViewById(R.id.et_answer);
        written.setText("实践是认识的来源");
        written.requestFocus();

        String time = text(exam, R.id.tv_time_countdown);
        // Three idle seconds from a 90-minute start give 89分57秒, so the pattern accepts any
        // 89分5x秒.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertNotEquals(time, text(exam, R.id.tv_time_countdown));
        assertTrue(text(exam, R.id.tv_time_countdown).matches("89分5\\d秒"));

        // tv_right opens the answer-card drawer.
        exam.findViewById(R.id.tv_right).performClick();
        GridView multi = grid(exam, 1);
        // The multiple-choice grid's first cell has id 3, and tapping it jumps to pager position
        // 2.
        assertEquals(3, multi.getItemIdAtPosition(0));
        multi.performItemClick(multi.getChildAt(0), 0, multi.getItemIdAtPosition(0));
        assertEquals(2, pager(exam).getCurrentItem());
        assertTrue(((CompoundButton) option(exam, 2, 2)).isChecked());
        assertFalse(((CompoundButton) option(exam, 2, 3)).isChecked());
        GridView single = grid(exam, 0);
        // Tapping the single-choice grid's first cell returns to the first question, whose chosen
        // option is still ticked.
        single.performItemClick(single.getChildAt(0), 0, 1);
        idle();
        assertEquals("单选题", text(exam, R.id.question_kind));
        assertTrue(((CompoundButton) option(exam, 0, 1)).isChecked());

        // bar 1 submits, and confirming the dialog starts ExamFinishActivity with the counts.
        bar(exam, 1).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(exam).peekNextStartedActivity() != null);
        Intent finish = next(exam);
        assertEquals(new ComponentName(exam, ExamFinishActivity.class), finish.getComponent());
        // All four questions count as done and two as right; only question 1 is added to the
        // user's error set.
        assertEquals(4, finish.getIntExtra("yizuo_num", -1));
        assertEquals(0, finish.getIntExtra("weizuo_num", -1));
        assertEquals(2, finish.getIntExtra("right_num", -1));
        assertTrue(finish.getStringExtra("time").matches("\\d+s"));
        assertEquals(Arrays.asList(1), Arrays.asList(user.errors.toArray()));
        idle();
        // After submitting, the drawer marks question 1 with the error border and question 2 with
        // the correct one.
        assertEquals(R.drawable.grid_border_error, cell(grid(exam, 0), 0));
        assertEquals(R.drawable.grid_border_dui, cell(grid(exam, 0), 1));
    }

    @Test
    public void backKeyLeavesTheExamOnlyWhenConfirmedAndTheClocksStop() {
        loggedIn();
        // A controller is kept so the activity can be paused, stopped and destroyed after it
        // finishes.
        ActivityController<ExamActivity> controller = Robolectric.buildActivity(ExamActivity.class, intent("2022年10月真题")).setup();
        ExamActivity exam = controller.get();
        waitFor(() -> pager(exam).getAdapter().getCount() > 0 && page(exam, 0) != null);
        // A full back press only opens the confirmation dialog; the activity finishes only after
        // the positive button.
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        exam.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(exam.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(exam.isFinishing());
        // After destroy, the countdown text must stop changing and the Timer must be cancelled.
        controller.pause().stop().destroy();
        String time = text(exam, R.id.tv_time_countdown);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(time, text(exam, R.id.tv_time_countdown));
        // A cancelled java.util.Timer throws IllegalStateException from schedule, so reaching fail
        // means it was not cancelled.
        Timer timer = ReflectionHelpers.getField(exam, "timer");
        try {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the exam's timer still runs");
        } catch (IllegalStateException cancelled) {
        }
    }

    @Test
    public void aPaperTheServerRefusesIsToldAndLeft() {
        loggedIn();
        // The server has no paper under this name.
        ExamActivity exam = start(ExamActivity.class, intent("2099年4月真题"));
        waitFor(exam::isFinishing);
        assertEquals("试卷不存在", ShadowToast.getTextOfLatestToast());
        assertFalse(waiting(exam));
    }

    @Test
    public void writtenQuestionLoadsItsAnswerPage() throws Exception {
        loggedIn();
        ExamActivity exam = exam("2022年10月真题");
        // Moves to the second question, then bar 2 shows its answer area.
        bar(exam, 3).performClick();
        bar(exam, 2).performClick();
        idle();
        View answer = page(exam, 1).findViewById(R.id.answer_lay);
        assertEquals(View.VISIBLE, answer.getVisibility());
        String url = shadowOf((android.webkit.WebView) answer.findViewById(R.id.mAnswerShow)).getLastLoadedUrl();
        // The answer WebView loads from the server's own host with the question id, so the page
        // can be fetched directly below.
        assertEquals(server().host() + "/index.php/app/topic/Answer?id=6", url);
        // With \A as the delimiter, next() returns the whole response body.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(url).openStream(), "UTF-8")) {
            assertTrue(in.useDelimiter("\\A").next().contains("生产力决定生产关系"));
        }
    }

    @Test
    public void favouriteButtonAddsAndRemovesAndHomeEntryListsFavourites() {
        StubServer.User user = loggedIn();
        ExamActivity exam = exam("2023年4月真题");
        View fab = exam.findViewById(R.id.fab_favourite);
        // Each tap toggles the favourite on the server, and the icon resource tells the two states
        // apart.
        fab.performClick();
        waitFor(() -> icon(exam) == R.mipmap.btn_yishouchang);
        assertTrue(user.favourites.contains(1));
        fab.performClick();
        waitFor(() -> icon(exam) == R.mipmap.btn_1_05shouchang);
        assertTrue(user.favourites.isEmpty());
        fab.performClick();
        waitFor(() -> icon(exam) == R.mipmap.btn_yishouchang);
        // Two steps forward land on question 3, which is not a favourite, so the icon shows the
        // unmarked state.
        bar(exam, 3).performClick();
        bar(exam, 3).performClick();
        assertEquals(R.mipmap.btn_1_05shouchang, icon(exam));
        fab.performClick();
        waitFor(() -> icon(exam) == R.mipmap.btn_yishouchang);
        // Questions 1 and 3 are now favourites, in that order.
        assertEquals(Arrays.asList(1, 3), Arrays.asList(user.favourites.toArray()));

        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_favourites).performClick();
        ExamActivity favourites = start(ExamActivity.class, next(main));
        // The favourites list opens the two favourited questions without the submit button or the
        // countdown.
        waitFor(() -> pager(favourites).getAdapter().getCount() == 2 && page(favourites, 0) != null);
        assertEquals(View.GONE, bar(favourites, 1).getVisibility());
        assertEquals(View.GONE, favourites.findViewById(R.id.rl_countDown).getVisibility());
        assertEquals(R.mipmap.btn_yishouchang, icon(favourites));
        // bar 2 shows the answer, which covers the page with the shade and disables the options.
        bar(favourites, 2).performClick();
        assertEquals(View.VISIBLE, page(favourites, 0).findViewById(R.id.shade).getVisibility());
        assertFalse(option(favourites, 0, 0).isEnabled());
        String shown = ((TextView) page(favourites, 0).findViewById(R.id.question_title)).getText().toString();
        // Removing the shown question from favourites leaves one on the server, and its text
        // differs from the shown title.
        favourites.findViewById(R.id.fab_favourite).performClick();
        waitFor(() -> icon(favourites) == R.mipmap.btn_1_05shouchang);
        assertEquals(1, user.favourites.size());
        assertFalse(shown.endsWith(server().questions.get(user.favourites.iterator().next()).timu));
    }

    @Test
    public void errorSetListsWrongAnswersAndDropsThoseNowRight() {
        StubServer.User user = loggedIn();
        // Questions 1 and 2 are in the error set before the screen opens.
        user.errors.add(1);
        user.errors.add(2);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.ll_errorsubject).performClick();
        ExamActivity errors = start(ExamActivity.class, next(main));
        waitFor(() -> pager(errors).getAdapter().getCount() == 2 && page(errors, 0) != null);
        assertEquals(View.GONE, bar(errors, 1).getVisibility());
        assertTrue(text(errors, R.id.title).contains("错题"));
        // Choosing option 0 on question 1 answers it correctly, so leaving with toBack drops it
        // from the set and leaves only 2.
        option(errors, 0, 0).performClick();
        errors.findViewById(R.id.toBack).performClick();
        waitFor(errors::isFinishing);
        assertEquals(Arrays.asList(2), Arrays.asList(user.errors.toArray()));
    }

    private static int icon(ExamActivity exam) {
        idle();
        // Reads which resource the button's drawable was created from, which tells a favourite
        // apart from a non-favourite.
        return shadowOf(((ImageView) exam.findViewById(R.id.fab_favourite)).getDrawable()).getCreatedFromResId();
    }

    private static Intent intent(String paper) {
        return new Intent(RuntimeEnvironment.getApplication(), ExamActivity.class)
                .putExtra("examName", paper).putExtra("type", "dati").putExtra("nav_id", "1")
                .putExtra("title", "马克思主义基本原理概论");
    }

    private static ExamActivity exam(String paper) {
        ExamActivity exam = start(ExamActivity.class, intent(paper));
        waitFor(() -> pager(exam).getAdapter().getCount() > 0 && page(exam, 0) != null);
        return exam;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ViewPager pager(ExamActivity exam) {
        return exam.findViewById(R.id.mViewPager);
    }

    /**
     * Child i of bottom_bar; the tests use 1 to submit, 2 to show the answer and 3 to go to the
     * next question.
     */
    private static View bar(ExamActivity exam, int i) {
        View v = ((LinearLayout) exam.findViewById(R.id.bottom_bar)).getChildAt(i);
        idle();
        return v;
    }

    /** The built page of a question, found by its "n. " title. */
    private static View page(ExamActivity exam, int position) {
        // ViewPager keeps only nearby pages as children and in no fixed order, so a page is
        // matched by its "n. " title; the result is null when that page is not built.
        idle();
        ViewPager pager = pager(exam);
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView title = pager.getChildAt(i).findViewById(R.id.question_title);
            if (title.getText().toString().startsWith((position + 1) + ". ")) return pager.getChildAt(i);
        }
        return null;
    }

    private static View option(ExamActivity exam, int position, int option) {
        return ((ViewGroup) page(exam, position).findViewById(R.id.group)).getChildAt(option);
    }

    /**
     * Child kind of right_drawer holds the grid for one question kind: 0 is single choice and 1 is
     * multiple choice in these papers.
     */
    private static GridView grid(ExamActivity exam, int kind) {
        idle();
        return ((ViewGroup) exam.findViewById(R.id.right_drawer)).getChildAt(kind).findViewById(R.id.kind_content_list);
    }

    /**
     * Returns the resource id of a cell's background, such as grid_border_error for a wrong
     * answer.
     */
    private static int cell(GridView grid, int position) {
        return shadowOf(grid.getChildAt(position).findViewById(android.R.id.text1).getBackground()).getCreatedFromResId();
    }
}
