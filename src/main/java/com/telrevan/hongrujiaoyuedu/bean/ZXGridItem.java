/*
 * Pairs a display name string with an int resId, using plain getters and setters.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class ZXGridItem {
    String name;
    int resId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }
}
