/*
 * Drives the standalone video player through its VideoView listeners. The prepared listener hides
 * the loading view, the completion listener shows a "finished" dialog whose positive button
 * restarts playback, and an error ends with a single showing dialog whose positive button finishes
 * the screen.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class VideoPlayTest extends AppTest {

    @Test
    public void completionOffersReplayAndAnErrorShowsOneBoxThatCloses() {
        Intent fromVideos = new Intent(RuntimeEnvironment.getApplication(), VideoPlay.class)
                .putExtra("title", "自考报名指南").putExtra("video_id", "1").putExtra("url", server().host() + "/media/video1.mp4");
        VideoPlay play = start(VideoPlay.class, fromVideos);
        VideoView view = play.findViewById(R.id.videoView);
        ShadowVideoView video = shadowOf(view);
        // The listeners get a null player; the checks look only at the activity's views and
        // dialogs.
        video.getOnPreparedListener().onPrepared(null);
        assertEquals(View.GONE, play.findViewById(R.id.LoadingView).getVisibility());

        video.getOnCompletionListener().onCompletion(null);
        AlertDialog box = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("播放完毕", shadowOf(box).getMessage().toString());
        // Pausing first means that the START state checked below can only come from the dialog's
        // replay button.
        view.pause();
        box.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !box.isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // as VideoView does: an error its listener leaves unhandled ends the playback as well
        if (!video.getOnErrorListener().onError(null, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0)) {
            video.getOnCompletionListener().onCompletion(null);
        }
        // Counts only dialogs still showing. If the error path raised both its own box and the
        // completion box, the count would be 2 and fail; the earlier completion box was already
        // dismissed.
        int showing = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            showing += dialog.isShowing() ? 1 : 0;
        }
        assertEquals(1, showing);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("无法播放此视频", shadowOf(error).getMessage().toString());
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The error box's positive button closes the player.
        waitFor(play::isFinishing);
    }
}
