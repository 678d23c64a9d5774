/*
 * Owns one MediaPlayer for the service's whole life. It is driven by start commands, whose MSG
 * extra picks an action, and by a broadcast that sets the repeat mode. play() resets the player
 * and prepares it asynchronously, and the prepared listener then starts playback, applies any
 * pending seek and broadcasts the duration. A one-second task broadcasts the position while audio
 * plays, and the completion listener advances through voiceList.
 */
package com.telrevan.hongrujiaoyuedu.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.IBinder;

import com.telrevan.hongrujiaoyuedu.activity.SoundPlayActivity;
import com.telrevan.hongrujiaoyuedu.bean.Voice;
import com.telrevan.hongrujiaoyuedu.utils.L;

import java.util.ArrayList;

/**
 * 音频播放服务：按 SoundPlayActivity 发来的 MSG 播放、暂停、切换、快进，并以广播回报进度
 */
public class SoundPlayService extends Service {
    public static final int PAUSE = 1001;
    public static final int PLAY = 1002;
    public static final int CONTINUE = 1004;
    public static final int PREVIOUS = 1005;
    public static final int NEXT = 1006;
    public static final int PROGRESS_CHANGE = 1007;
    public static final int REPEAT_NONE = 3;

    private MediaPlayer mediaPlayer;
    private ArrayList<Voice> voiceList = new ArrayList<>();
    private int current;
    // SoundPlayActivity asks for no repeat before each play; its first request comes before the service exists
    private int repeatMode = REPEAT_NONE;
    private boolean prepared;
    private int seekTo;
    private ControlReceiver controlReceiver;
    private Handler handler = new Handler();
    /**
     * Re-posts itself every second whether or not audio is playing, so it runs from onCreate until
     * onDestroy removes it.
     */
    private Runnable currentTimeTask = new Runnable() {
        @Override
        public void run() {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                Intent intent = new Intent(SoundPlayActivity.MUSIC_CURRENT);
                intent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
                sendBroadcast(intent);
            }
            handler.postDelayed(this, 1000);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            mp.start();
            // Applies a seek that PROGRESS_CHANGE requested before preparation finished. Clearing
            // it afterwards means the next track starts at 0.
            if (seekTo > 0) {
                mp.seekTo(seekTo);
                seekTo = 0;
            }
            Intent intent = new Intent(SoundPlayActivity.MUSIC_DURATION);
            intent.putExtra("duration", mp.getDuration());
            sendBroadcast(intent);
        });
        mediaPlayer.setOnBufferingUpdateListener((mp, percent) -> {
            Intent intent = new Intent(SoundPlayActivity.MUSIC_SECOND_PROGRESS);
            // Converts the buffered percent to milliseconds; for example, duration 200000 and
            // percent 35 give 70000.
            intent.putExtra("secondProgress", mp.getDuration() * percent / 100);
            sendBroadcast(intent);
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            // With three entries and current at 2, any repeat mode other than REPEAT_NONE wraps to
            // 0; with REPEAT_NONE, playback simply stops.
            if (current < voiceList.size() - 1) {
                current++;
            } else if (repeatMode == REPEAT_NONE || voiceList.isEmpty()) {
                return;
            } else {
                current = 0;
            }
            play(voiceList.get(current).getUrl());
            sendUpdate();
        });
        controlReceiver = new ControlReceiver();
        registerReceiver(controlReceiver, new IntentFilter(SoundPlayActivity.CTL_ACTION));
        handler.post(currentTimeTask);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        switch (intent.getIntExtra("MSG", 0)) {
            case PAUSE:
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                }
                break;
            case PLAY:
                // The list is replaced only when the extra is present. A PLAY without it keeps the
                // previous list, while current still takes the new index.
                ArrayList<Voice> list = intent.getParcelableArrayListExtra("voiceList");
                if (list != null) {
                    voiceList = list;
                }
                current = intent.getIntExtra("listPosition", 0);
                play(intent.getStringExtra("url"));
                break;
            case CONTINUE:
                // start is called only once the player is prepared, so a CONTINUE that arrives
                // during preparation is dropped. prepared stays true across a pause, which lets
                // resume work.
                if (prepared) {
                    mediaPlayer.start();
                }
                break;
            case PREVIOUS:
            case NEXT:
                current = intent.getIntExtra("listPosition", 0);
                play(intent.getStringExtra("url"));
                sendUpdate();
                break;
            case PROGRESS_CHANGE:
                int progress = intent.getIntExtra("progress", 0);
                if (prepared) {
                    mediaPlayer.seekTo(progress);
                    mediaPlayer.start();
                } else {
                    seekTo = progress;
                }
                break;
        }
        return START_NOT_STICKY;
    }

    /**
     * 重置播放器并异步准备新的音频，准备好后开始播放
     */
    private void play(String url) {
        // Clearing prepared first keeps CONTINUE and seeks away from the player until the new
        // source is ready. If setDataSource fails, prepared stays false.
        prepared = false;
        seekTo = 0;
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            L.e(e.toString());
        }
    }

    private void sendUpdate() {
        Intent intent = new Intent(SoundPlayActivity.UPDATE_ACTION);
        intent.putExtra("current", current);
        sendBroadcast(intent);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(currentTimeTask);
        unregisterReceiver(controlReceiver);
        mediaPlayer.release();
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public class ControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra gives 0, which is not REPEAT_NONE, so the completion listener then
            // wraps from the last entry to the first.
            repeatMode = intent.getIntExtra("control", 0);
        }
    }
}
