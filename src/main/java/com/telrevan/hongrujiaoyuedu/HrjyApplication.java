package com.telrevan.hongrujiaoyuedu;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Start-up of the app: MineFragment shows the head picture through ImageLoader, which must be
 * initialised before its first use.
 */
public class HrjyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
