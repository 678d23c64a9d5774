/*
 * A MediaController with no added behaviour, built from code with only a context.
 */
package com.telrevan.hongrujiaoyuedu.widgets;

import android.content.Context;
import android.widget.MediaController;

/**
 * 视频播放控制条
 */
public class VideoController extends MediaController {

    public VideoController(Context context) {
        super(context);
    }
}
