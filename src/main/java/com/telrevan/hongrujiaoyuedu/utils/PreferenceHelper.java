/*
 * Reads, writes and clears string entries in a named private SharedPreferences file, so callers
 * pass only the file name and key.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;

public class PreferenceHelper {

    /**
     * 读取字符串，没有时返回""
     */
    public static String readString(Context context, String file, String key) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void write(Context context, String file, String key, String value) {
        // apply updates memory at once and disk in the background, so a read straight after sees
        // the new value.
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * 清空整个文件
     */
    public static void clean(Context context, String file) {
        context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
