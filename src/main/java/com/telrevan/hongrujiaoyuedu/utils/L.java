/*
 * Logs at error level under a fixed tag unless one is passed in; String.valueOf prints a null
 * message as "null".
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.util.Log;

/**
 * 日志（消息可为null）
 */
public class L {
    private static final String TAG = "hrjy";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(int msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
