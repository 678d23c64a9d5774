/*
 * Formats a millisecond count as zero-padded minutes and seconds, e.g. 125000 gives 02:05.
 */
package com.telrevan.hongrujiaoyuedu.service;

public class MediaUtil {

    /**
     * 毫秒转为"分:秒"（mm:ss）
     */
    public static String formatTime(int millis) {
        int seconds = millis / 1000;
        return String.format("%02d:%02d", seconds / 60, seconds % 60);
    }
}
