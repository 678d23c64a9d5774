/*
 * Holds a major's name and an is_full value, both strings that this class stores without
 * interpreting them.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class Major {
    String major_name;
    String is_full;

    public String getMajor_name() {
        return major_name;
    }

    public void setMajor_name(String major_name) {
        this.major_name = major_name;
    }

    public String getIs_full() {
        return is_full;
    }

    public void setIs_full(String is_full) {
        this.is_full = is_full;
    }
}
