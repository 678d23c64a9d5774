/*
 * Keeps one process-wide stack of the activities that callers register with addActivity. It
 * finishes them one at a time, by exact class, or all at once, and each of these paths also drops
 * them from the stack. Nothing here removes an activity that finishes on its own.
 */
package com.telrevan.hongrujiaoyuedu.utils;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

/**
 * 管理打开的Activity栈
 */
public class ActivityUtil {
    private static final ActivityUtil instance = new ActivityUtil();
    private final Stack<Activity> activityStack = new Stack<>();

    private ActivityUtil() {
    }

    public static ActivityUtil getAppManager() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    /**
     * 结束当前Activity（栈中最后一个）
     */
    public void finishActivity() {
        if (!activityStack.isEmpty()) {
            // lastElement is the activity added most recently.
            finishActivity(activityStack.lastElement());
        }
    }

    public void finishActivity(Activity activity) {
        activityStack.remove(activity);
        if (!activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * 结束所有该类的Activity
     */
    public void finishActivity(Class<?> cls) {
        // Matches are collected first because finishActivity removes from the stack, and removing
        // while iterating over it would throw ConcurrentModificationException. Subclasses of cls
        // do not match.
        List<Activity> found = new ArrayList<>();
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                found.add(activity);
            }
        }
        for (Activity activity : found) {
            finishActivity(activity);
        }
    }

    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityStack.clear();
    }

    public int getActivityCount() {
        return activityStack.size();
    }

    /**
     * 退出应用：关闭所有界面
     */
    public void AppExit(Context context) {
        // This only finishes and forgets the tracked activities; the process itself keeps running.
        finishAllActivity();
    }
}
