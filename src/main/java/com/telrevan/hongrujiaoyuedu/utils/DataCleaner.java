/*
 * Reports and clears the app's cache by adding up the internal cache directory and the external
 * one when the device offers it. getTotalCacheSize walks both trees with getFolderSize and turns
 * the byte total into a short label with getFormatSize. clearAllCache walks the same two roots
 * with deleteContents.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存大小与清除（内部和外部缓存目录）
 */
public class DataCleaner {

    public static String getTotalCacheSize(Context context) throws Exception {
        long size = getFolderSize(context.getCacheDir());
        File external = context.getExternalCacheDir();
        // The external cache directory may be null, so it is counted only when present.
        if (external != null) {
            size += getFolderSize(external);
        }
        return getFormatSize(size);
    }

    public static void clearAllCache(Context context) {
        deleteContents(context.getCacheDir());
        File external = context.getExternalCacheDir();
        if (external != null) {
            deleteContents(external);
        }
    }

    private static long getFolderSize(File file) {
        long size = 0;
        // listFiles gives null for a plain file or an unreadable path, which then counts as zero
        // bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    private static void deleteContents(File dir) {
        File[] files = dir.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children go first because File.delete fails on a non-empty directory; the two
                // roots themselves are kept.
                if (f.isDirectory()) {
                    deleteContents(f);
                }
                f.delete();
            }
        }
    }

    /**
     * 不足1K时为"0K"
     */
    private static String getFormatSize(long size) {
        // For example, 1536 bytes gives 1.5 and prints "1.50KB", and 3145728 bytes passes the loop
        // once and prints "3.00MB". Sizes of 1024 GB or more stay in GB because the loop stops at
        // the last unit.
        double value = size / 1024.0;
        if (value < 1) {
            return "0K";
        }
        String[] units = {"KB", "MB", "GB"};
        int i = 0;
        while (value >= 1024 && i < units.length - 1) {
            value /= 1024;
            i++;
        }
        return new BigDecimal(value).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[i];
    }
}
