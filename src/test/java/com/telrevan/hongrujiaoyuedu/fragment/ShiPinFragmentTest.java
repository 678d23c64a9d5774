/*
 * Tests the tab reached through `rbtn_shiping`: paging its `RecyclerView`, refreshing it and
 * playing a video from it. `videosTab` signs in, switches to the tab and waits for the first page
 * of 10 rows. `pull` sends a synthetic drag to the `mSwipeRefresh` layout so that it loads more
 * rows or refreshes. Both tests read or change the `server()` video data, and they take the
 * server's lock whenever they change the list.
 */
package com.telrevan.hongrujiaoyuedu.fragment;

import android.content.ComponentName;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.activity.MainActivity;
import com.telrevan.hongrujiaoyuedu.activity.VideoPlay;

import org.junit.Test;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class ShiPinFragmentTest extends AppTest {

    @Test
    public void videosPageUpAndATapPlaysAndCountsTheVideo() {
        // `getOrDefault` counts a video that was never played as 0, so the later check is always
        // one more than `before`.
        int before = server().videoPlays.getOrDefault(11, 0);
        View tab = videosTab();
        RecyclerView rows = tab.findViewById(R.id.mRecyclerView);
        // Scrolling near the end and pulling upward loads the next page, which brings the first 10
        // rows up to 12.
        rows.scrollToPosition(9);
        pull(tab, -1);
        waitFor(() -> rows.getAdapter().getItemCount() == 12);
        rows.scrollToPosition(11);
        // Row 10 must first be laid out and bound before its view holder can be clicked.
        waitFor(() -> rows.findViewHolderForAdapterPosition(10) != null);
        rows.findViewHolderForAdapterPosition(10).itemView.performClick();
        Intent play = next((MainActivity) tab.getContext());
        assertEquals(new ComponentName(tab.getContext(), VideoPlay.class), play.getComponent());
        assertEquals("计算机应用导学", play.getStringExtra("title"));
        VideoPlay video = start(VideoPlay.class, play);
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.videoView));
        assertEquals(server().host() + "/media/video11.mp4", view.getVideoPath());
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        // The play count is reported to the server asynchronously after playback starts.
        waitFor(() -> server().videoPlays.getOrDefault(11, 0) == before + 1);
    }

    @Test
    public void anEmptyPullDownRefreshFinishesSoTheNextPullRefreshes() throws Exception {
        View tab = videosTab();
        RecyclerView rows = tab.findViewById(R.id.mRecyclerView);
        List<String[]> videos = server().videos;
        List<String[]> seeded;
        // The list is copied and emptied under the server's lock, so the server never sees it half
        // changed.
        synchronized (server()) {
            seeded = new ArrayList<>(videos);
            videos.clear();
        }
        try {
            pull(tab, 1);
            // An empty refresh ends with "没有更多数据"; the test then checks that a later pull still
            // refreshes.
            waitFor(() -> find(tab.getRootView(), "没有更多数据") != null);
            synchronized (server()) {
                videos.addAll(seeded);
                // Reversing the restored list puts "论文答辩须知" first, so seeing it at the top proves
                // that the second pull reloaded the list.
                Collections.reverse(videos);
            }
            pull(tab, 1);
            waitFor(() -> rows.getChildCount() > 0
                    && "论文答辩须知".equals(((TextView) rows.getChildAt(0).findViewById(R.id.tv_video_title)).getText().toString()));
        } finally {
            // The original order is restored even if an assertion fails, because other tests rely
            // on the default rows.
            synchronized (server()) {
                videos.clear();
                videos.addAll(seeded);
            }
        }
    }

    private static View videosTab() {
        loggedIn();
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.rbtn_shiping).performClick();
        View tab = main.getSupportFragmentManager().findFragmentByTag(ShiPinFragment.class.getName()).getView();
        RecyclerView rows = tab.findViewById(R.id.mRecyclerView);
        // The first page holds 10 rows, and the list must be shown before any touch events are
        // sent to it.
        waitFor(() -> rows.getAdapter().getItemCount() == 10 && rows.isShown());
        return tab;
    }

    /** Drags the list down (1) from its top or up (-1) at its end, as far as the stand-in asks for a refresh. */
    private static void pull(View tab, int direction) {
        waitFor(() -> true);
        View layout = tab.findViewById(R.id.mSwipeRefresh);
        // A pull down (1) runs from 5 px below the top to 5 px above the bottom, and a pull up
        // (-1) runs the reverse; for a height of 1000, a pull down goes from 5 to 995.
        float x = layout.getWidth() / 2f, from = direction > 0 ? 5 : layout.getHeight() - 5, to = layout.getHeight() - from;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, from, 0));
        // Four equal MOVE steps reach `to` at step 4; from 5 to 995, they land at 252.5, 500,
        // 747.5 and 995.
        for (int i = 1; i <= 4; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, from + (to - from) * i / 4, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, to, 0));
    }
}
