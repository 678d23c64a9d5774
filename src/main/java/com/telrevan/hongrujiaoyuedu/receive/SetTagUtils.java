/*
 * Sends JPush a one-tag set on each call: activated only for the string "1", and not_activated for
 * null or anything else. Each request carries a number from a rising counter that starts at 1.
 */
package com.telrevan.hongrujiaoyuedu.receive;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

import java.util.HashSet;
import java.util.Set;

/**
 * 按会员激活状态（"1" 已激活）设置推送标签
 */
public class SetTagUtils {
    private static int sequence;

    public static void setTag(Context context, String isActivation) {
        Set<String> tags = new HashSet<>();
        tags.add("1".equals(isActivation) ? "activated" : "not_activated");
        JPushInterface.setTags(context, ++sequence, tags);
    }
}
