/*
 * Plays a list of audio items through a background service and shows its state on screen. The
 * launching intent supplies the list, the start index, the title and the category values. The
 * activity keeps the current index and URL, and sends command intents to SoundPlayService through
 * startService: play, pause, continue, seek, previous and next. The service reports back through
 * broadcasts that PlayerReceiver catches. On each one it updates the seek bar and the time labels,
 * and on a track change it also updates the title, background image and list highlight. Each play,
 * previous and next call also posts a play-count request, and a slide-up overlay list lets the
 * user pick another item.
 */
package com.telrevan.hongrujiaoyuedu.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.telrevan.hongrujiaoyuedu.R;
import com.telrevan.hongrujiaoyuedu.adapter.CourseVoiceListAdapter;
import com.telrevan.hongrujiaoyuedu.bean.Voice;
import com.telrevan.hongrujiaoyuedu.data.Url;
import com.telrevan.hongrujiaoyuedu.service.MediaUtil;
import com.telrevan.hongrujiaoyuedu.service.SoundPlayService;
import com.telrevan.hongrujiaoyuedu.utils.L;
import com.telrevan.hongrujiaoyuedu.utils.PreferenceHelper;
import com.telrevan.hongrujiaoyuedu.widgets.MarqueeTextView;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import java.util.ArrayList;

import org.apache.http.Header;

public class SoundPlayActivity extends BaseRecyclerViewActivity implements View.OnClickListener{
    private SeekBar seekBar;
    private ImageView ivPrevious,ivNext;
    private ImageView ivBg;
    private MarqueeTextView mv_title;
    private TextView tvCurrentTime;
    private TextView tvDuration;
    private ImageView ivPlayOrPause;
    public View v1;

    /**
     * Decoded once in initViews and swapped into the play/pause button. bitmapPlaying is shown
     * while audio runs, and bitmapPlay while the user has paused.
     */
    private Bitmap bitmapPlaying,bitmapPlay;

    /**
     * These two flags drive the play/pause button. Playing is (true, false) and paused by the user
     * is (false, true). Play, seek, previous and next all reset them to playing.
     */
    private boolean isPlaying;
    private boolean isPause;



    /**
     * URL of the current item, kept in step with listPosition; play and seek send it to the
     * service.
     */
    private String url;
    private String title;
    private String subject;

    /**
     * Index into voiceList of the current item. Previous and next wrap it around the ends, and
     * UPDATE_ACTION broadcasts overwrite it.
     */
    private int listPosition;
    private int currentTime;
    private int duration;
    private int secondProgress;
    /**
     * The receiver registered in initToolbar listens for UPDATE_ACTION, MUSIC_CURRENT,
     * MUSIC_DURATION and MUSIC_SECOND_PROGRESS, and repeat_none broadcasts CTL_ACTION.
     */
    public static final String CTL_ACTION = "com.wwj.action.CTL_ACTION";
    public static final String  REPEAT_ACTION= "com.wwj.action.REPEAT_ACTION";
    public static final String  SHUFFLE_ACTION= "com.wwj.action.SHUFFLE_ACTION";
    public static final String  UPDATE_ACTION= "com.wwj.action.UPDATE_ACTION";
    public static final String  MUSIC_CURRENT= "com.wwj.action.MUSIC_CURRENT";
    public static final String  MUSIC_DURATION="com.wwj.action.MUSIC_DURATION";
    public static final String  MUSIC_SECOND_PROGRESS= "com.wwj.action.MUSIC_SECOND_PROGRESS";
    public static final String  MUSIC_PLAYING="com.wwj.action.MUSIC_PLAYING";


    private PlayerReceiver playerReceiver;
    private AsyncTask task;
    private ArrayList<Voice> voiceList;
    private CourseVoiceListAdapter adapter;
    private FrameLayout flList;
    private LinearLayout llTime;
    private int flag = 1;
    /**
     * Sent as "type" and "file_type" in the play-count request; both default to 1 when the intent
     * lacks them.
     */
    private int type = 1;
    private int type_file = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sound_play);
        // initToolbar also reads the intent, builds the views and starts playback, so all setup
        // flows from this one call.
        initToolbar();
    }

    @Override
    public void initToolbar() {
        // The extras must be read before initViews, because initViews builds the adapter from
        // voiceList and its reload call plays using listPosition and url.
        title = getIntent().getStringExtra("title");
        mv_title = $(R.id.mv_title);
        mv_title.setText(title);
        listPosition = getIntent().getIntExtra("position", 0);
        type = getIntent().getIntExtra("type",1);
        type_file = getIntent().getIntExtra("type_file",1);
        subject = getIntent().getStringExtra("subject");
        voiceList = getIntent().getExtras().getParcelableArrayList("voiceList");
        // "position" must be a valid index into voiceList; for example, position 2 with a two-item
        // list throws here.
        url = voiceList.get(listPosition).getUrl();
        initViews();
        // Registered only after the views exist, since every handled broadcast writes to the seek
        // bar or the labels.
        playerReceiver = new PlayerReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(UPDATE_ACTION);
        filter.addAction(MUSIC_CURRENT);
        filter.addAction(MUSIC_DURATION);
        filter.addAction(MUSIC_SECOND_PROGRESS);
        registerReceiver(playerReceiver,filter);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivBg = $(R.id.iv_bg);
        flList = $(R.id.fl_list);
        seekBar = $(R.id.seekbar);
        llTime = $(R.id.ll_time);
        tvCurrentTime = $(R.id.tv_current_time);
        tvDuration = $(R.id.tv_duration);
        ivPlayOrPause = $(R.id.iv_play_or_pause);
        ivPrevious = $(R.id.iv_previous);
        ivNext = $(R.id.iv_next);
        // 让seekbar左右没有当块的黑框,自适应了
        seekBar.setPadding(0, 0, 0, 0);
        // Opens the overlay when the RecyclerView is not on screen and closes it otherwise.
        $(R.id.iv_list).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                musicListToggle(!mRecyclerView.isShown());
            }
        });

        Glide.with(this).load(R.mipmap.horses_1149442_340).into(ivBg);
        ivPlayOrPause.setOnClickListener(this);
        ivPrevious.setOnClickListener(this);
        ivNext.setOnClickListener(this);
        // 正在播放
        isPlaying = true;
        // Starts in the playing state because reload, called at the end of this method, starts
        // playback at once.
        isPause = false;
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags seek. setProgress calls from PlayerReceiver also fire this
                // listener with fromUser false, and seeking on those would send the service's own
                // position straight back to it.
                if (fromUser) {
                    audioTrackChange(progress);
                }
            }
        });

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        adapter = new CourseVoiceListAdapter(this,voiceList);
        mRecyclerView.setAdapter(adapter);

        mRecyclerView.setHasFixedSize(true);//让RecyclerView避免重绘
        // Picking an item closes the overlay, then sets index and URL before play so the service
        // receives the chosen item.
        adapter.setOnItemClickLitener(new CourseVoiceListAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                musicListToggle(false);
                listPosition = position;
                url = voiceList.get(position).getUrl();
                play();
                adapter.setTextColor(position);
            }
            @Override
            public void onItemLongClick(View view, int position) {
            }
        });

        // Refreshing is cancelled at once, so pulling the list down reloads nothing.
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                mSwipeRefresh.setRefreshing(false);
            }
        });

        bitmapPlaying = BitmapFactory.decodeResource(getResources(),R.mipmap.iconfont_shipin_3);
        bitmapPlay = BitmapFactory.decodeResource(getResources(),R.mipmap.iconfont_shipin_4);
        // reload starts playback and showWaitDialog shows the wait dialog. The MUSIC_DURATION
        // broadcast closes the dialog once the service reports a length.
        reload();
        showWaitDialog();
    }

    @Override
    public void reload() {
        loadSuccess();
        play();
    }

    /**
     * Opens (show true) or closes the overlay with 10 ms animations. The list slides by its
     * measured height while the backdrop alpha runs between 0 and 77.
     */
    private void musicListToggle(boolean show) {
        if (!show) {
            // 隐藏

            flList.setBackgroundColor(0x4D000000);
            AnimatorSet animatorSet = new AnimatorSet();
            // Alpha runs from 77 down to 0. 77 is the 0x4D of the colour just set, so the fade
            // starts without a jump.
            ValueAnimator backgroundAnim = ValueAnimator.ofInt(77, 0);
            backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    // Builds an ARGB string from the animated alpha: 77 formats as "4d", giving
                    // "#4d000000", and 0 gives "#00000000". "%02x" keeps the alpha at two digits,
                    // so the string always has eight hex digits.
                    flList.setBackgroundColor(Color.parseColor("#"+String.format("%02x",animation.getAnimatedValue())+"000000"));
                }
            });
            backgroundAnim.setDuration(10);

            // Slides the list down by its own measured height, out of view below its resting
            // place.
            ValueAnimator translationAnim = ObjectAnimator.ofFloat(mRecyclerView, "translationY", 0.0F, mRecyclerView.getMeasuredHeight());
            translationAnim.setDuration(10);
            animatorSet.playTogether(backgroundAnim,translationAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flList.clearAnimation();
                    // The list is removed and the seek bar and time row come back only once the
                    // slide ends, so they never show under the moving list.
                    flList.setVisibility(View.GONE);
                    flList.setBackgroundColor(Color.TRANSPARENT);
                    seekBar.setVisibility(View.VISIBLE);
                    llTime.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();

        }else {
            // 显示
            seekBar.setVisibility(View.GONE);
            llTime.setVisibility(View.GONE);
            flList.setVisibility(View.VISIBLE);
            flList.setBackgroundColor(Color.TRANSPARENT);
            // Offsets the list first so the slide starts off screen. If the view has not been
            // measured yet the height is 0, and the list appears without sliding.
            mRecyclerView.setTranslationY(mRecyclerView.getMeasuredHeight());


            AnimatorSet animatorSet = new AnimatorSet();
            // Mirror of the hide branch: alpha rises from 0 to 77 while the list moves up to
            // translation 0.
            ValueAnimator backgroundAnim = ValueAnimator.ofInt(0, 77);
            backgroundAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    flList.setBackgroundColor(Color.parseColor("#"+String.format("%02x",animation.getAnimatedValue())+"000000"));
                }
            });
            backgroundAnim.setDuration(10);

            ValueAnimator translationAnim = ObjectAnimator.ofFloat(mRecyclerView, "translationY", mRecyclerView.getMeasuredHeight(), 0);
            translationAnim.setDuration(10);
            animatorSet.playTogether(backgroundAnim,translationAnim);
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    flList.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.start();
        }

    }

    @Override
    public void onClick(View v) {
        // Only the play/pause branch fills this intent; previous and next build their own.
        Intent intent = new Intent(this,SoundPlayService.class);
        switch (v.getId()){
            case R.id.iv_previous:
                // 上一首
                previous_music();
                break;
            case R.id.iv_play_or_pause:
                // 如果正在播放,设置为播放图片,并且停止播放
                if (isPlaying) {
                    // Pausing shows the play image and sends PAUSE. The flags move to the paused
                    // state so the next tap sends CONTINUE.
                    ivPlayOrPause.setImageBitmap(bitmapPlay);
                    intent.setAction("com.wwj.media.MUSIC_SERVICE");
                    intent.putExtra("MSG",SoundPlayService.PAUSE);
                    startService(intent);
                    isPlaying = false;
                    isPause = true;

                } else {
                    // Resumes only after a user pause; if neither flag is set, the tap does
                    // nothing.
                    if (isPause){
                            // 如果暂停了就继续播放
                        ivPlayOrPause.setImageBitmap(bitmapPlaying);
                        intent.setAction("com.wwj.media.MUSIC_SERVICE");
                        intent.putExtra("MSG",SoundPlayService.CONTINUE);
                        startService(intent);
                        isPause = false;
                        isPlaying = true;

                    }
                }
                break;
            case R.id.iv_next:
                // 下一首
                next_music();
                break;
        }
    }

    private void requestPlayNum() {
        // 统计播放次数
        RequestParams params = new RequestParams();
        // Token and major come from the "Login" preferences. test_name is read from the title
        // view, so callers must set that view to the new item first. The response is only logged,
        // and a failure is ignored.
        params.put("token", PreferenceHelper.readString(mContext,"Login","token"));
        params.put("type",type);
        params.put("major",PreferenceHelper.readString(mContext,"Login","examination_major"));
        params.put("subject",subject);
        params.put("test_name",mv_title.getText().toString().trim());
        params.put("file_type",type_file);
        Post(Url.TESTQUESTIONS, params, new TextHttpResponseHandler() {
            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                L.e(responseString);
            }
        });
    }

    /**
     * 音频快进和快退
     */
    public void audioTrackChange(int progress) {
        // Any seek also counts as resuming: the button and flags switch to playing, and the
        // service gets the current url and index with PROGRESS_CHANGE and the target progress.
        ivPlayOrPause.setImageBitmap(bitmapPlaying);
        isPause = false;
        isPlaying = true;

        Intent intent = new Intent(this,SoundPlayService.class);
        intent.setAction("com.wwj.media.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("MSG", SoundPlayService.PROGRESS_CHANGE);
        intent.putExtra("progress", progress);
        startService(intent);

    }

    /**
     * 停止重复播放
     */
    public void repeat_none() {
        // Sent as a broadcast rather than a service intent; play sends it before every start.
        Intent intent = new Intent(CTL_ACTION);
        intent.putExtra("control", SoundPlayService.REPEAT_NONE);
        sendBroadcast(intent);
    }

    /**
     * 上一首
     */
    public void previous_music() {
        // Shows the wait dialog and resets to playing; the MUSIC_DURATION broadcast for the new
        // item closes the dialog.
        showWaitDialog();
        isPlaying = true;
        isPause = false;
        ivPlayOrPause.setImageBitmap(bitmapPlaying);
        listPosition = listPosition - 1;
        // Wraps backwards: with 5 items, index 0 becomes -1 and then 4.
        if (listPosition < 0) {
            listPosition = voiceList.size() - 1;
        }
        Voice mp3Info = voiceList.get(listPosition);
        mv_title.setText(mp3Info.getTest_name());
        Glide.with(this).load(Url.HOST + voiceList.get(listPosition).getImg()).into(ivBg);
        // Title, background and url are updated before the intent is sent, so the screen and the
        // service refer to the same item.
        url = mp3Info.getUrl();
        Intent intent = new Intent(this,SoundPlayService.class);
        intent.setAction("com.wwj.media.MUSIC_SERVICE");
        // Only url and index go with PREVIOUS; the full list reaches the service only through
        // play.
        intent.putExtra("url", mp3Info.getUrl());
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("MSG", SoundPlayService.PREVIOUS);
        startService(intent);
        // Called after the title view holds the new name, which requestPlayNum reads as test_name.
        requestPlayNum();
        adapter.setTextColor(listPosition);
    }

    /**
     * 下一首
     */
    public void next_music() {
        showWaitDialog();
        isPlaying = true;
        isPause = false;
        ivPlayOrPause.setImageBitmap(bitmapPlaying);
        listPosition = listPosition + 1;
        // Wraps forwards: with 5 items, index 4 becomes 5, which is past size - 1, so it resets to
        // 0.
        if (listPosition > voiceList.size() - 1) {
            listPosition = 0;
        }
        Voice mp3Info = voiceList.get(listPosition);
        mv_title.setText(mp3Info.getTest_name());
        Glide.with(this).load(Url.HOST + voiceList.get(listPosition).getImg()).into(ivBg);
        url = mp3Info.getUrl();

        Intent intent = new Intent(this,SoundPlayService.class);
        intent.setAction("com.wwj.media.MUSIC_SERVICE");
        intent.putExtra("url", mp3Info.getUrl());
        intent.putExtra("listPosition", listPosition);
        // Same message shape as previous_music, with NEXT as the command.
        intent.putExtra("MSG", SoundPlayService.NEXT);
        startService(intent);
        requestPlayNum();
        adapter.setTextColor(listPosition);
    }
    /**
     * 播放音频并更新ui
     */
    public void play() {
        // Plays the item at listPosition and url, so callers set both first. Unlike previous and
        // next, it passes the whole voiceList along with PLAY.
        showWaitDialog();
        isPlaying = true;
        isPause = false;
        // Clears repeat mode through the CTL_ACTION broadcast before the new start.
        repeat_none();
        ivPlayOrPause.setImageBitmap(bitmapPlaying);
        Glide.with(this).load(Url.HOST + voiceList.get(listPosition).getImg()).into(ivBg);
        // The title must be set before requestPlayNum below, which reads it.
        mv_title.setText(voiceList.get(listPosition).getTest_name());
        Intent intent = new Intent(this,SoundPlayService.class);
        intent.setAction("com.wwj.media.MUSIC_SERVICE");
        intent.putExtra("url", url);
        intent.putParcelableArrayListExtra("voiceList", voiceList);
        intent.putExtra("listPosition", listPosition);
        intent.putExtra("MSG", SoundPlayService.PLAY);
        startService(intent);
        requestPlayNum();
        adapter.setTextColor(listPosition);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver added in initToolbar, then stops the service, so playback ends
        // when this screen is destroyed.
        unregisterReceiver(playerReceiver);
        Intent intent = new Intent(this,SoundPlayService.class);
        stopService(intent);
    }
    /**
     * Turns the service's broadcasts into view updates. Each action carries one int extra, with -1
     * as the fallback when it is absent.
     */
    public class PlayerReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 音乐正在播放
            if (action.equals(MUSIC_CURRENT)) {
                // One value feeds both the label and the seek bar, so it must be on the same scale
                // as the duration that set the bar's max.
                currentTime = intent.getIntExtra("currentTime", -1);
                tvCurrentTime.setText(MediaUtil.formatTime(currentTime));
                seekBar.setProgress(currentTime);
            } else if (action.equals(MUSIC_SECOND_PROGRESS)) {
            // 缓冲进度
                try {
                    // Buffered amount, drawn as the bar's secondary progress on the duration
                    // scale.
                    secondProgress = intent.getIntExtra("secondProgress", -1);
                    seekBar.setSecondaryProgress(secondProgress);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (action.equals(MUSIC_DURATION)) {
                duration = intent.getIntExtra("duration", -1);
                // The duration becomes the seek bar's max, so current time and buffered progress
                // are shown as fractions of it.
                seekBar.setMax(duration);
                tvDuration.setText(MediaUtil.formatTime(duration));
                // A reported duration marks the end of loading and closes the dialog opened by
                // play, previous or next.
                if (waitDialog != null){
                    dismissWaitDialog();
                }
            } else if (action.equals(UPDATE_ACTION)) {
                int current = intent.getIntExtra("current", -1);
                // Accepts the index only when it lies inside the list. A missing extra gives -1
                // and is ignored, and current 3 with a three-item list is skipped too.
                if (current >= 0 && voiceList != null && current < voiceList.size()) {
                    listPosition = current;
                    url = voiceList.get(listPosition).getUrl();
                    // 更新音频曲目
                    mv_title.setText(voiceList.get(listPosition).getTest_name());
                    Glide.with(SoundPlayActivity.this).load(Url.HOST + voiceList.get(listPosition).getImg()).into(ivBg);
                    adapter.setTextColor(listPosition);

                }
                if (listPosition == 0) {

                }

            }

        }
    }
}
