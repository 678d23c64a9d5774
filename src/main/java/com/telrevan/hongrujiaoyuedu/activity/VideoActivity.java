/*
 * Plays one video from a list passed in the launching intent, using its own seek bar, time labels,
 * previous/next buttons, catalog list and portrait/landscape full-screen switch in place of the
 * stock media controls. The static position indexes voiceList and is shared by the buttons, the
 * catalog click and setVideoViewParams. Every video switch goes through setVideoViewParams to load
 * the new path, highlight the catalog row and report the play. A self-reposting REFRESH_UI message
 * on handler updates the time labels and seek bar every 500 ms, and the paths that stop or pause
 * playback remove it first. MediaPlayer callbacks hide the loading view once prepared and show
 * dialogs on completion or error.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatSeekBar;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.VideoView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.VideoDirectoryListViewAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Voice;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.utils.DeviceUtils;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.utils.ToastUtil;
import com.telrevan.hongrujiaoyuedu.widgets.MessageBox;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.List;

import org.apache.http.Header;

public class VideoActivity extends BaseActivity implements
		MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
		MediaPlayer.OnPreparedListener {
	/**
	 * Message code for handler; CANCEL_IMG goes to mHandler, so the two codes never share one
	 * queue.
	 */
	private static final int REFRESH_UI = 1;
	/**
	 * Static, so it is shared by every instance and outlives the activity; it is the index into
	 * voiceList of the video playing now.
	 */
	public static int position;
	private static final int CANCEL_IMG = 0;
	private RelativeLayout toback, btn_last, btn_next, videoViewLayout;
	private VideoView videoView;
	private AppCompatTextView tvCourentTime, tvTotalTime, title;
	private AppCompatSeekBar seekBar;
	private LinearLayout llCatalog;
	private ListView lv_mulu;
	/**
	 * Set by onError so that onCompletion does not offer a replay for a video that failed.
	 */
	private boolean error = false;
	private Voice video;
	private List<Voice> voiceList, videoList;
	private VideoDirectoryListViewAdapter adapter;
	private LinearLayout llLastOrNextLayout, llPlayTool, loadingView;
	private AppCompatImageView imgPauseOrPlay, imgFullScreen;
	private RelativeLayout rlPauseOrPlay, rlToolBar;
	private FrameLayout flLoadingView;
	private int listPosition;
	/**
	 * Pixel size read once in initToolbar, in the orientation the activity started in. Full screen
	 * swaps the two values, so they are expected to be portrait values.
	 */
	private int screen_width, screen_height;
	/**
	 * Flipped only inside setVideoViewScale, which reads it to choose which way to switch.
	 */
	private boolean isFullScreen = false;
	private String url;
	/**
	 * Both default to 1 when the intent lacks them and are sent unchanged with every play report.
	 */
	private int type, type_file;
	private String subject;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video2);
		initToolbar();
	}

	@Override
	public void initToolbar() {
		video = this.getIntent().getExtras().getParcelable("videoList");
		position = this.getIntent().getIntExtra("position", 0);
		type = this.getIntent().getIntExtra("type", 1);
		type_file = this.getIntent().getIntExtra("type_file", 1);
		subject = this.getIntent().getStringExtra("subject");
		voiceList = this.getIntent().getExtras()
				.getParcelableArrayList("videoList");
		// The starting path comes from the list entry at position; an absent list or a position
		// outside it throws here, before any view is set up.
		url = voiceList.get(position).getUrl();
		screen_width = this.getResources().getDisplayMetrics().widthPixels;
		screen_height = this.getResources().getDisplayMetrics().heightPixels;
		initViews();
	}

	@Override
	public void initViews() {
		videoViewLayout = $(R.id.rl_video_view);
		llCatalog = $(R.id.ll_catalog);
		toback = $(R.id.rl_back);
		title = $(R.id.title);
		tvCourentTime = $(R.id.tv_current_time);
		tvTotalTime = $(R.id.tv_total_time);
		seekBar = $(R.id.seekbar);
		llCatalog = $(R.id.ll_catalog);
		lv_mulu = $(R.id.lv_mulu);
		btn_last = $(R.id.img_last);
		btn_next = $(R.id.img_next);
		llLastOrNextLayout = $(R.id.ll_layout);
		imgPauseOrPlay = $(R.id.img_pause_play);
		rlPauseOrPlay = $(R.id.rl_pause_play);
		// The play/pause icon starts hidden and only appears around a tap on the play area.
		imgPauseOrPlay.setVisibility(View.GONE);
		imgFullScreen = $(R.id.iv_full_screen);
		rlToolBar = $(R.id.rl_toolbar);
		llPlayTool = $(R.id.ll_play_tool);
		flLoadingView = $(R.id.fl_loading_view);
		loadingView = (LinearLayout) findViewById(R.id.LoadingView);
		title.setText(voiceList.get(position).getTest_name());
		initVideoView();
		iniMuLu();
		initListener();
	}

	private void initListener() {
		// Enters full screen: landscape orientation, the video area resized through
		// setVideoViewScale (which swaps width and height because the sizes were measured in
		// portrait), previous/next shown, catalog and this button hidden, and window flags
		// switched to full screen.
		imgFullScreen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				setVideoViewScale(screen_width, screen_height);
				llLastOrNextLayout.setVisibility(View.VISIBLE);
				llCatalog.setVisibility(View.GONE);
				imgFullScreen.setVisibility(View.INVISIBLE);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
		btn_last.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// At index 0 only a toast is shown. Otherwise playback and the refresh loop stop
				// before position moves, so that setVideoViewParams starts a single new refresh
				// loop.
				if (position == 0) {
					ToastUtil.showToast(mContext, "当前已经是第一部视频");
				} else {
					videoView.stopPlayback();
					handler.removeMessages(REFRESH_UI);
					position--;
					ToastUtil.showToast(mContext,
							"即将播放：" + voiceList.get(position).getTest_name());
					setVideoViewParams(voiceList.get(position).getUrl(),
							voiceList.get(position).getTest_name(), voiceList.get(position).getId());
				}

			}
		});
		btn_next.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Mirrors the previous button, bounded at the last index of voiceList.
				if (position == voiceList.size() - 1) {
					ToastUtil.showToast(mContext, "当前已经是最后一部视频");
				} else {
					videoView.stopPlayback();
					handler.removeMessages(REFRESH_UI);
					position++;
					setVideoViewParams(voiceList.get(position).getUrl(),
							voiceList.get(position).getTest_name(), voiceList.get(position).getId());
					ToastUtil.showToast(mContext,
							"即将播放：" + voiceList.get(position).getTest_name());
				}

			}
		});
		toback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// In full screen this undoes the full-screen click step by step, passing the
				// portrait width and a 276 dp inline height; outside full screen it closes the
				// activity.
				if (isFullScreen) {
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					setVideoViewScale(screen_width, DeviceUtils.dp2Px(276f));
					llLastOrNextLayout.setVisibility(View.GONE);
					llCatalog.setVisibility(View.VISIBLE);
					imgFullScreen.setVisibility(View.VISIBLE);
					getWindow().clearFlags(
							WindowManager.LayoutParams.FLAG_FULLSCREEN);
					getWindow().addFlags(
							WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
				} else {
					finish();
				}
			}
		});
		rlPauseOrPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles playback. Resuming shows the icon, asks mHandler to hide it after one
				// second, and restarts the refresh loop that pausing removed.
				if (videoView.isPlaying()) {
					imgPauseOrPlay.setVisibility(View.VISIBLE);
					imgPauseOrPlay.setImageResource(R.drawable.btn_pause);
					videoView.pause();
					handler.removeMessages(REFRESH_UI);
				} else {
					imgPauseOrPlay.setVisibility(View.VISIBLE);
					imgPauseOrPlay.setImageResource(R.drawable.btn_play);
					mHandler.sendEmptyMessageDelayed(CANCEL_IMG, 1 * 1000);
					videoView.start();
					handler.sendEmptyMessage(REFRESH_UI);
				}
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Fires for user drags and for the handler's setProgress calls, so the
				// current-time label follows both. Progress is in milliseconds because the max is
				// set to the duration.
				UpdateTextViewWithTimeFormat(tvCourentTime, progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// 拖动时停止刷新UI
				handler.removeMessages(REFRESH_UI);
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				// The seek happens only on release, in milliseconds; then the refresh loop that
				// onStartTrackingTouch removed resumes.
				int courentTime = seekBar.getProgress();
				videoView.seekTo(courentTime);
				handler.sendEmptyMessage(REFRESH_UI);
			}
		});
		lv_mulu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The parameter named position shadows the static field, so the field is written
				// explicitly; the rest of this method reads the parameter, which holds the same
				// value.
				VideoActivity.position = position;
				title.setText(voiceList.get(position).getTest_name());
				videoView.stopPlayback();
				handler.removeMessages(REFRESH_UI);
				ToastUtil.showToast(mContext,
						"即将播放：" + voiceList.get(position).getTest_name());
				setVideoViewParams(voiceList.get(position).getUrl(), voiceList.get(position).getTest_name(), voiceList.get(position).getId());
				adapter.setTextColor(position);
			}
		});
	}

	/**
	 * Shared switch routine: it retitles, highlights the catalog row at the current position,
	 * loads and starts the new path, shows the loading view until onPrepared hides it, starts the
	 * refresh loop and reports the play. Callers stop playback and remove REFRESH_UI before
	 * calling it.
	 */
	private void setVideoViewParams(String url, String title, String video_id) {
		this.title.setText(title);
		adapter.setTextColor(position);
		videoView.setVideoPath(url);
		videoView.start();
		loadingView.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(REFRESH_UI);
		requestPlayNum(title);
	}

	/**
	 * Posts a play report for test_name with the login token and examination major from the
	 * "Login" preferences, plus type, subject and file_type. The response is only logged and a
	 * failure is ignored, so playback never waits on it.
	 */
	private void requestPlayNum(String test_name) {
		RequestParams params = new RequestParams();
		params.put("token",
                PreferenceHelper.readString(mContext, "Login", "token"));
		params.put("type", type);
		params.put("major",
                PreferenceHelper.readString(mContext, "Login",
                        "examination_major"));
		params.put("subject", subject);
		params.put("test_name", test_name);
		params.put("file_type", type_file);
		Post(Url.TESTQUESTIONS, params,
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

	/**
	 * Switches between the two layouts and flips isFullScreen. Leaving full screen uses width and
	 * height as given; entering swaps them for landscape. Example: a portrait 1080×1920 screen
	 * entering full screen gives a 1920-wide, 1080-high area, and the VideoView is 1080 minus 31
	 * dp and 72 dp high to leave room for the bars.
	 */
	private void setVideoViewScale(int width, int height) {
		if (isFullScreen) {
			// 设置画面显示区域的大小
			ViewGroup.LayoutParams layoutParams = videoViewLayout
					.getLayoutParams();
			layoutParams.width = width;
			layoutParams.height = height;
			videoViewLayout.setLayoutParams(layoutParams);
			// 设置VideoView控件的大小，
			ViewGroup.LayoutParams params = videoView.getLayoutParams();
			params.width = width;
			params.height = height - DeviceUtils.dp2Px(31f)
					- DeviceUtils.dp2Px(72f);
			videoView.setLayoutParams(params);
			isFullScreen = false;
			RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) rlToolBar
					.getLayoutParams();
			toolBarParams.width = screen_width;
			toolBarParams.height = DeviceUtils.dp2Px(72f);
			rlToolBar.setPadding(0, DeviceUtils.dp2Px(25f), 0, 0);
			rlToolBar.setLayoutParams(toolBarParams);
		} else {
			// 设置画面显示区域的大小，全屏
			ViewGroup.LayoutParams lp = videoViewLayout.getLayoutParams();
			lp.width = height;
			lp.height = width;
			videoViewLayout.setLayoutParams(lp);
			// 设置VideoView控件的大小，全屏
			ViewGroup.LayoutParams params = videoView.getLayoutParams();
			params.width = height;
			params.height = width - DeviceUtils.dp2Px(31f)
					- DeviceUtils.dp2Px(72f);
			videoView.setLayoutParams(params);
			RelativeLayout.LayoutParams toolBarParams = (RelativeLayout.LayoutParams) rlToolBar
					.getLayoutParams();
			toolBarParams.width = height;
			// The full-screen toolbar is 47 dp tall with no padding, against 72 dp plus 25 dp top
			// padding inline.
			toolBarParams.height = DeviceUtils.dp2Px(47f);
			rlToolBar.setPadding(0, 0, 0, 0);
			rlToolBar.setLayoutParams(toolBarParams);
			isFullScreen = true;
		}
	}

	/**
	 * Binds the catalog to the same voiceList used for playback and passes the starting position
	 * to the adapter.
	 */
	private void iniMuLu() {
		llCatalog = $(R.id.ll_catalog);
		lv_mulu = $(R.id.lv_mulu);
		adapter = new VideoDirectoryListViewAdapter(getContext(), voiceList,
				position);
		lv_mulu.setAdapter(adapter);
	}

	// 以时:分:秒格式显示毫秒时间

	public void UpdateTextViewWithTimeFormat(AppCompatTextView view, int millisecond) {
		// Negative input, such as the duration before a video is prepared, leaves the label
		// unchanged. Example: 3725000 ms is 3725 s, giving 1 h, 2 min and 5 s, shown as
		// "01:02:05"; 65000 ms has no hours and shows "01:05".
		if (millisecond >= 0) {
			// 秒
			int second = millisecond / 1000;
			// 小时
			int hh = second / 3600;
			// 分钟
			int mm = second % 3600 / 60;
			// 秒
			int ss = second % 60;
			String strTemp = null;
			if (0 != hh) {
				strTemp = String.format("%02d:%02d:%02d", hh, mm, ss);
			} else {
				strTemp = String.format("%02d:%02d", mm, ss);
			}
			view.setText(strTemp);
		}
	}

	/**
	 * Hides the play icon one second after a resume; it handles only CANCEL_IMG.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CANCEL_IMG:
				imgPauseOrPlay.setVisibility(View.GONE);
				break;
			}
		}
	};
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case REFRESH_UI: {
				// 让handler每隔500ms循环调用自己，更新UI
				int courentTime = videoView.getCurrentPosition();
				int totalTime = videoView.getDuration();
				UpdateTextViewWithTimeFormat(tvCourentTime, courentTime);
				UpdateTextViewWithTimeFormat(tvTotalTime, totalTime);
				// The max is reset on every tick, so a newly loaded video's duration takes effect
				// without other code.
				seekBar.setMax(totalTime);
				seekBar.setProgress(courentTime);
				handler.sendEmptyMessageDelayed(REFRESH_UI, 500);
				break;
			}
			default:
				break;
			}
		}
	};

	/**
	 * Loads the starting url and attaches a MediaController that is emptied of views, hidden and
	 * disabled, so the stock controls never show and the custom bar drives playback. Playback
	 * starts at once with the loading view shown until onPrepared hides it.
	 */
	private void initVideoView() {
		videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		videoView.setVideoURI(Uri.parse(url));
		mediaController.setMediaPlayer(videoView);
		mediaController.removeAllViews();
		mediaController.setVisibility(View.INVISIBLE);
		mediaController.setEnabled(false);
		videoView.setEnabled(false);
		videoView.setMediaController(mediaController);
		videoView.requestFocus();
		videoView.start();
		loadingView.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(REFRESH_UI);
		videoView.setOnCompletionListener(this);
		videoView.setOnErrorListener(this);
		videoView.setOnPreparedListener(this);
		requestPlayNum(voiceList.get(position).getTest_name());
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 暂停播放并停止刷新UI
		videoView.pause();
		handler.removeMessages(REFRESH_UI);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		handler.removeMessages(REFRESH_UI);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// Shown only when no error was recorded. Replay restarts the finished video from the
		// beginning; close ends the activity.
		if (!error) {
			new MessageBox(mContext).setCancelable(false)
					.setTitle(getString(R.string.tishi))
					.setMessage(getString(R.string.play_finish))
					.setButton1(getString(R.string.replay), new MessageBox.onClickListener() {
						public void onClick(MessageBox msgbox) {
							msgbox.dismiss();
							videoView.start();
						}
					}).setButton2(getString(R.string.close), new MessageBox.onClickListener() {
				public void onClick(MessageBox msgbox) {
					mContext.finish();
				}
			}).show();
			error = false;
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		// Records the error for onCompletion and shows a non-cancelable dialog whose only button
		// closes the activity. Returning true marks the error as handled, so the player does not
		// also report completion.
		error = true;
		new MessageBox(mContext).setCancelable(false)
				.setTitle(getString(R.string.tishi))
				.setMessage(getString(R.string.wufabofang))
				.setButton1(getString(R.string.sure), new MessageBox.onClickListener() {
					public void onClick(MessageBox msgbox) {
						msgbox.dismiss();
						finish();
					}
				}).show();
		return true;
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		loadingView.setVisibility(View.GONE);
	}
	
}
