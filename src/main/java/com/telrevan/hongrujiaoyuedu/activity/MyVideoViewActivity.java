/*
 * Plays a video from the url intent extra in a VideoView with a standard MediaController.
 * initToolbar reads the extras before initViews needs url. initViews then links the controller and
 * the view in both directions and starts playback, and onDestroy pauses it.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.R;

public class MyVideoViewActivity extends BaseActivity {
    private String url;
    private VideoView videoView;
    private MediaController controller;
    private String video_id = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_video_view);
        initToolbar();
    }

    @Override
    public void initToolbar() {
        url = getIntent().getStringExtra("url");
        video_id = getIntent().getStringExtra("video_id");
        initViews();
    }

    @Override
    public void initViews() {
        super.initViews();
        videoView = $(R.id.videoView);
        controller = new MediaController(getContext());
        videoView.setVideoURI(Uri.parse(url));
        videoView.setMediaController(controller);
        // The controller needs the view as its player and the view needs the controller, so both
        // links are set before start.
        controller.setMediaPlayer(videoView);
        videoView.start();
        videoView.requestFocus();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        videoView.pause();
    }
}
