/*
 * Dp2Px ignores the context and delegates to DeviceUtils.dp2Px, which uses the system display
 * density.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;

public class Util {

    public static int Dp2Px(Context context, float dp) {
        return DeviceUtils.dp2Px(dp);
    }
}
