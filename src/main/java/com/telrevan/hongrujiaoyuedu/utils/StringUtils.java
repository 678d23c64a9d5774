/*
 * Small string checks plus a formatter that turns milliseconds into text with the default locale
 * and time zone.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }

    /**
     * 是否为手机号（11位，1开头）
     */
    public static boolean isPhone(String str) {
        // matches needs the whole string to fit: "13912345678" passes, while a 12-digit number or
        // one starting with 12 fails.
        return str != null && str.matches("1[3-9]\\d{9}");
    }

    /**
     * 毫秒转为指定格式的时间
     */
    public static String stringToTime(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }
}
