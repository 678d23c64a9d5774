/*
 * Converts dp to whole pixels with the system display density; adding 0.5 before the cast rounds
 * to the nearest pixel.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.res.Resources;

public class DeviceUtils {

    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
