/*
 * Opens a video lesson from the course list and checks that the video screen plays each lesson's
 * stub URL, shows its title and highlights its catalogue row while moving with the previous and
 * next buttons and the catalogue list. Pressing previous on the first video and next on the last
 * one toasts and leaves playback where it is. Play counts follow each lesson actually opened:
 * lesson 4 at the start and from the catalogue, lesson 7 twice by buttons, and lesson 8 once, so
 * the final wait expects +2, +2 and +1.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class VideoActivityTest extends AppTest {

    @Test
    public void lessonPlaysAndPreviousNextAndCatalogueChangeIt() {
        loggedIn();
        // Baselines for lessons 4, 7 and 8, so the final wait checks increases rather than
        // absolute counts.
        int[] before = {plays(4), plays(7), plays(8)};
        Intent fromTypes = new Intent(RuntimeEnvironment.getApplication(), CourseListActivity.class)
                .putExtra("title_and_subject", "马克思主义基本原理概论").putExtra("nav_id", "5").putExtra("flag", 1)
                .putExtra("file_type", 2).putExtra("type", 4).putExtra("is_public", 1);
        CourseListActivity list = start(CourseListActivity.class, fromTypes);
        RecyclerView lessons = list.findViewById(R.id.mRecyclerView);
        // These extras select the video list that holds three lessons.
        waitFor(() -> lessons.getAdapter().getItemCount() == 3);
        // A layout pass is needed before view holders can be looked up by position.
        lessons.measure(0, 0);
        lessons.layout(0, 0, 1080, 1920);
        lessons.findViewHolderForAdapterPosition(0).itemView.performClick();
        VideoActivity video = start(VideoActivity.class, next(list));
        playing(video, 4, "第一讲 导论", 0);
        video.findViewById(R.id.img_last).performClick();
        assertEquals("当前已经是第一部视频", ShadowToast.getTextOfLatestToast());
        playing(video, 4, "第一讲 导论", 0);
        video.findViewById(R.id.img_next).performClick();
        playing(video, 7, "第二讲 唯物辩证法", 1);
        video.findViewById(R.id.img_next).performClick();
        playing(video, 8, "第三讲 认识论", 2);
        // At the last video, next only toasts, and the final tally shows it adds no play for
        // lesson 8.
        video.findViewById(R.id.img_next).performClick();
        assertEquals("当前已经是最后一部视频", ShadowToast.getTextOfLatestToast());
        video.findViewById(R.id.img_last).performClick();
        playing(video, 7, "第二讲 唯物辩证法", 1);
        ListView catalogue = video.findViewById(R.id.lv_mulu);
        // Row 0 of the catalogue jumps back to the first lesson from the second.
        catalogue.performItemClick(catalogue.getChildAt(0), 0, 0);
        playing(video, 4, "第一讲 导论", 0);
        waitFor(() -> plays(4) == before[0] + 2 && plays(7) == before[1] + 2 && plays(8) == before[2] + 1);
    }

    /**
     * Checks the stub URL of the given lesson, that playback was started, the title, and that only
     * the given catalogue row is blue.
     */
    private static void playing(VideoActivity video, int lesson, String title, int row) {
        ShadowVideoView view = shadowOf((VideoView) video.findViewById(R.id.videoView));
        // The video may be set by path or by URI, so whichever one is present is compared.
        String url = view.getVideoPath() != null ? view.getVideoPath() : view.getVideoURIString();
        assertEquals(server().host() + "/media/lesson" + lesson + ".mp4", url);
        assertEquals(ShadowVideoView.START, view.getCurrentVideoState());
        assertEquals(title, ((TextView) video.findViewById(R.id.title)).getText().toString());
        ListView catalogue = video.findViewById(R.id.lv_mulu);
        // Lays out the catalogue so that all three rows exist as children.
        catalogue.measure(0, 0);
        catalogue.layout(0, 0, 1080, 1920);
        int blue = video.getResources().getColor(R.color.main_blue);
        for (int i = 0; i < 3; i++) {
            TextView name = catalogue.getChildAt(i).findViewById(R.id.tv_directory_name);
            assertEquals(i == row, name.getCurrentTextColor() == blue);
        }
    }

    private static int plays(int lesson) {
        // A lesson the server has never counted reads as 0.
        return server().lessonPlays.getOrDefault(lesson, 0);
    }
}
