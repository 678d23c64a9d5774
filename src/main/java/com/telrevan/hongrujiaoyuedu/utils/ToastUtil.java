/*
 * Shows a short toast but skips a null text; an empty string is still shown.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 短提示；没有文字（如请求失败时的空响应）时不提示
     */
    public static void showToast(Context context, String text) {
        if (text == null) {
            return;
        }
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
