/*
 * Plays a single video whose path, title and id come from the launching intent, in a full-screen
 * window with no title that keeps the screen on. Playback uses the stock MediaController, and a
 * touch on the video toggles an overlay toolbar that hides itself after three seconds. A
 * play-count request is posted as playback starts. The loading view stays until the player is
 * prepared, and dialogs handle completion and errors.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.widgets.MessageBox;
import com.telrevan.hongrujiaoyuedu.widgets.RatioFrameLayout;
import com.telrevan.hongrujiaoyuedu.widgets.VideoController;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import org.apache.http.Header;

public class VideoPlay extends BaseActivity implements
		MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnPreparedListener {

	private VideoView mVideoView;
	private int mVideoRotation;
	private boolean playing;
	private boolean needResume;
	private VideoController mediaController;
	private ViewGroup.LayoutParams mVideoViewLayoutParams;
	private ListView lv_mulu;
	private View loadingView;
	private RatioFrameLayout toolBar;
	private String url;
	private MediaController mMediaController;
	private String video_id = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features and flags are set before setContentView, which the platform requires for
		// requestWindowFeature.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		rootView = getLayoutInflater().inflate(R.layout.activity_video, null);
		setContentView(rootView);
		initToolbar();
	}

	@Override
	public void initToolbar() {
		setTitle(getIntent().getStringExtra("title"));
		url = getIntent().getStringExtra("url");
		video_id = getIntent().getStringExtra("video_id");
		initViews();
	}

	@Override
	public void initViews() {
		super.initViews();

		toolBar = $(R.id.rfl_toolbar);
		mVideoView = $(R.id.videoView);
		mVideoView.setVideoPath(url);
		mMediaController = new MediaController(this);
		mVideoView.setMediaController(mMediaController);
		// Makes the video fill its RelativeLayout parent on every side; the params type expects
		// that parent to be a RelativeLayout.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mVideoView.setLayoutParams(params);
		final Handler handler = new Handler();
		mVideoView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Each touch flips the toolbar, and when it becomes visible a hide is posted for
				// three seconds later. Earlier posted hides are not cancelled, so a toolbar shown
				// again soon after may vanish sooner. Returning false still passes the touch to
				// the VideoView, which shows its controller.
				toolBar.setVisibility(toolBar.getVisibility() == View.GONE ? View.VISIBLE
						: View.GONE);
				if (toolBar.getVisibility() == View.VISIBLE) {
					handler.postDelayed(new Runnable() {
						public void run() {
							toolBar.setVisibility(View.GONE);
						}
					}, 3000);
				}
				return false;
			}
		});
		loadingView = findViewById(R.id.LoadingView);
		loadingView.setVisibility(View.VISIBLE);
		mVideoView.setOnErrorListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setOnPreparedListener(this);
		// Called before preparation completes; the VideoView begins playing once prepared, and
		// onPrepared then removes the loading view.
		mVideoView.start();
		requestSeeNum(video_id);
	}

	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mVideoView.stopPlayback();
	}

	/**
	 * Posts the video id to the play-count endpoint; the response is only logged and failures are
	 * ignored.
	 */
	private void requestSeeNum(String video_id) {
		RequestParams params = new RequestParams();
		params.put("id", video_id);
		Post(Url.VIDEOPLAYCOUNT, params,
				new TextHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							String responseString, Throwable throwable) {

					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							String responseString) {
						L.e(responseString);
					}
				});
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Returning true marks the error as handled, so completion is not reported as well; the
		// only button closes the activity.
		new MessageBox(mContext).setCancelable(false)
				.setTitle(getString(R.string.tishi))
				.setMessage(getString(R.string.wufabofang))
				.setButton1(getString(R.string.sure), new MessageBox.onClickListener() {
					public void onClick(MessageBox msgbox) {
						mContext.finish();
					}
				}).show();
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Replay restarts the finished video from the beginning; close ends the activity.
		new MessageBox(mContext).setCancelable(false)
				.setTitle(getString(R.string.tishi))
				.setMessage(getString(R.string.play_finish))
				.setButton1(getString(R.string.replay), new MessageBox.onClickListener() {
					public void onClick(MessageBox msgbox) {
						msgbox.dismiss();
						mVideoView.start();
					}
				}).setButton2(getString(R.string.close), new MessageBox.onClickListener() {
					public void onClick(MessageBox msgbox) {
						mContext.finish();
					}
				}).show();
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
	}
}
