/*
 * Checks that the video screen starts playing the URL passed in its intent: the VideoView shadow
 * must hold that URI and be in the start state.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.Intent;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.AppTest;
import com.telrevan.hongrujiaoyuedu.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class MyVideoViewActivityTest extends AppTest {

    @Test
    public void playsTheGivenUrl() {
        String url = server().host() + "/media/video2.mp4";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyVideoViewActivity.class)
                .putExtra("url", url).putExtra("video_id", "2");
        // video_id is passed alongside the URL, though only the URL and play state are checked.
        MyVideoViewActivity activity = start(MyVideoViewActivity.class, intent);
        ShadowVideoView video = shadowOf((VideoView) activity.findViewById(R.id.videoView));
        assertEquals(url, video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
    }
}
