/*
 * Delivers payment results on the activity's main looper. PayMain posts the raw result string with
 * SDK_PAY_FLAG, and handleMessage wraps it in PayResult for call(PayResult). Messages with any
 * other code are ignored here.
 */
package com.telrevan.hongrujiaoyuedu.utils.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

/**
 * 支付结果回调，在主线程执行
 */
public abstract class CallBack extends Handler {
    static final int SDK_PAY_FLAG = 1;

    public CallBack(Activity activity) {
        super(activity.getMainLooper());
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == SDK_PAY_FLAG) {
            call(new PayResult((String) msg.obj));
        }
    }

    public abstract void call(PayResult result);

    public abstract void call(int what, Object obj);
}
