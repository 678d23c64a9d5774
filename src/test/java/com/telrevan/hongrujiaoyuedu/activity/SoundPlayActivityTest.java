/*
 * Runs the audio lesson flow: the course list for an audio lesson type opens the player with a
 * voice list, the playback service is driven by hand with each start intent the activity sends,
 * and the main looper's clock is advanced to let playback progress. Every lesson switch, whether
 * by the previous or next button, a list row or the end of a track, is checked by title and
 * highlighted row. Switches by button or row are checked to raise the stub server's play count for
 * that lesson by exactly one. The playback position is checked across seeking, pausing, resuming
 * and a pause after next.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.bean.Voice;
import com.telrevan.hongrujiaoyuedu.service.SoundPlayService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SoundPlayActivityTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test creates the service itself rather than letting the activity's start requests reach
     * it, so serve() must feed each start intent in.
     */
    private ServiceController<SoundPlayService> service;
    /**
     * Start ids given to startCommand, raised by one per delivery so that each delivery has its
     * own id.
     */
    private int starts;

    @Test
    public void lessonPlaysThroughServiceAndEachPlayIsCountedOnce() {
        loggedIn();
        // Assertions compare against these baselines rather than against absolute counts.
        int first = plays(1), second = plays(2);
        Intent fromTypes = new Intent(app, CourseListActivity.class).putExtra("title_and_subject", "马克思主义基本原理概论")
                .putExtra("nav_id", "5").putExtra("flag", 1).putExtra("file_type", 1).putExtra("type", 1).putExtra("is_public", 1);
        CourseListActivity list = start(CourseListActivity.class, fromTypes);
        RecyclerView lessons = list.findViewById(R.id.mRecyclerView);
        // These extras select the audio list that holds two lessons.
        waitFor(() -> lessons.getAdapter().getItemCount() == 2);
        row(lessons, 1).performClick();
        Intent toPlay = next(list);
        for (Voice voice : toPlay.<Voice>getParcelableArrayListExtra("voiceList")) {
            // Each voice URL is registered as 125000 ms long with no preparation delay; 125000 ms
            // is 2 min 5 s, which the duration label shows as 02:05.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice.getUrl()), new ShadowMediaPlayer.MediaInfo(125000, 0));
        }
        SoundPlayActivity play = start(SoundPlayActivity.class, toPlay);
        service = Robolectric.buildService(SoundPlayService.class).create();
        serve();
        idle(1000);
        assertEquals("02:05", text(play, R.id.tv_duration));
        showing(play, 1, "第二章 认识论");
        counted(play);
        assertEquals(second + 1, plays(2));

        SeekBar seekBar = play.findViewById(R.id.seekbar);
        // Simulates a user drag to 60000 ms; after one more second of playback the time reads
        // 01:00 or 01:01, hence the startsWith "01:0" check.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 60000, true);
        serve();
        idle(1000);
        assertTrue(text(play, R.id.tv_current_time).startsWith("01:0"));
        play.findViewById(R.id.iv_play_or_pause).performClick();
        serve();
        String paused = text(play, R.id.tv_current_time);
        // Three seconds pass while paused, and the time must not move.
        idle(3000);
        assertEquals(paused, text(play, R.id.tv_current_time));
        play.findViewById(R.id.iv_play_or_pause).performClick();
        serve();
        idle(2000);
        assertNotEquals(paused, text(play, R.id.tv_current_time));

        play.findViewById(R.id.iv_previous).performClick();
        serve();
        showing(play, 0, "第一章 物质世界");
        counted(play);
        assertEquals(first + 1, plays(1));
        // 126000 ms is longer than the 125000 ms track, so lesson 0 completes and the player moves
        // on to lesson 1 by itself.
        idle(126000);
        showing(play, 1, "第二章 认识论");

        row(play.findViewById(R.id.mRecyclerView), 0).performClick();
        serve();
        showing(play, 0, "第一章 物质世界");
        counted(play);
        assertEquals(first + 2, plays(1));
        play.findViewById(R.id.iv_next).performClick();
        serve();
        showing(play, 1, "第二章 认识论");
        counted(play);
        assertEquals(second + 2, plays(2));

        // Pauses and then presses next. The next lesson must start playing, because otherwise the
        // play/pause tap below would resume it and the time check after three seconds would fail.
        play.findViewById(R.id.iv_play_or_pause).performClick();
        serve();
        play.findViewById(R.id.iv_next).performClick();
        serve();
        showing(play, 0, "第一章 物质世界");
        counted(play);
        idle(2000);
        play.findViewById(R.id.iv_play_or_pause).performClick();
        serve();
        String pausedAfterNext = text(play, R.id.tv_current_time);
        idle(3000);
        assertEquals(pausedAfterNext, text(play, R.id.tv_current_time));
    }

    /**
     * Hands the oldest start intent the activity has not yet delivered to the service, with a new
     * start id, then runs the main looper so the service's reaction lands before anything is
     * asserted.
     */
    private void serve() {
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, ++starts);
        idle(0);
    }

    /**
     * Advances the main looper's clock by millis and runs the tasks due in that window; with 0 it
     * runs only tasks already due.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static int plays(int lesson) {
        // A lesson the server has never counted reads as 0.
        return server().lessonPlays.getOrDefault(lesson, 0);
    }

    /**
     * Waits for the activity's latest play-count request to finish, so a server count asserted
     * afterwards includes it.
     */
    private static void counted(SoundPlayActivity play) {
        waitFor(() -> play.requestHandle.isFinished());
    }

    /**
     * Checks the title and that, of the two rows, only the row at position is drawn in main_blue.
     */
    private void showing(SoundPlayActivity play, int position, String title) {
        assertEquals(title, text(play, R.id.mv_title));
        RecyclerView lessons = play.findViewById(R.id.mRecyclerView);
        for (int i = 0; i < 2; i++) {
            int color = ((TextView) row(lessons, i).findViewById(R.id.tv_content)).getCurrentTextColor();
            assertEquals(i == position, color == app.getResources().getColor(R.color.main_blue));
        }
    }

    /**
     * Measures and lays out the list at 1080×1920 so that its view holders exist; without a layout
     * pass findViewHolderForAdapterPosition returns null.
     */
    private static View row(RecyclerView rows, int position) {
        rows.measure(0, 0);
        rows.layout(0, 0, 1080, 1920);
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }
}
