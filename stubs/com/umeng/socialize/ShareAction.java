// Stand-in for ShareAction of the UMeng share SDK (com.umeng.socialize), written for this project: the share
// service is not rebuilt and no QQ or WeChat client exists here, so share() sends nothing and tells the
// listener, on the main thread, that the share failed.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {
    private SHARE_MEDIA platform;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withTitle(String title) {
        return this;
    }

    public ShareAction withText(String text) {
        return this;
    }

    public ShareAction withTargetUrl(String url) {
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onError(platform, new Throwable("no client for " + platform + " is installed")));
    }
}
