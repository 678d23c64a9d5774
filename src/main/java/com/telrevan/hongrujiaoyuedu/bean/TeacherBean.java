/*
 * Holds a teacher's name, a content text and an image value, all strings with plain getters and
 * setters and no validation.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class TeacherBean {
    String teacher_name;
    String content;
    String img;

    public String getTeacher_name() {
        return teacher_name;
    }

    public void setTeacher_name(String teacher_name) {
        this.teacher_name = teacher_name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
