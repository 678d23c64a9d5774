/*
 * Holds a class entry's id, name and icon as strings, plus the list of majors it contains. Each
 * major is a nested MajorBean that pairs an id with a name. Values are stored exactly as given,
 * and no default list is created.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import java.util.List;

public class ClassBean {
    String class_id;
    String class_name;
    String icon;
    /**
     * Stays null until setMajor is called, so code reading getMajor has to expect null as well as
     * an empty list.
     */
    List<MajorBean> major;

    public String getClass_id() {
        return class_id;
    }

    public void setClass_id(String class_id) {
        this.class_id = class_id;
    }

    public String getClass_name() {
        return class_name;
    }

    public void setClass_name(String class_name) {
        this.class_name = class_name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public List<MajorBean> getMajor() {
        return major;
    }

    public void setMajor(List<MajorBean> major) {
        this.major = major;
    }

    public static class MajorBean {
        String major_id;
        String major_name;

        public String getMajor_id() {
            return major_id;
        }

        public void setMajor_id(String major_id) {
            this.major_id = major_id;
        }

        public String getMajor_name() {
            return major_name;
        }

        public void setMajor_name(String major_name) {
            this.major_name = major_name;
        }
    }
}
