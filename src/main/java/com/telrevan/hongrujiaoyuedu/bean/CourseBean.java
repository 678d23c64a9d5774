/*
 * Holds a course as eight string fields, from id and title to schedule and live, and does not
 * parse price or num. It implements Parcelable so a course can travel in an Intent or Bundle. The
 * Parcel constructor and writeToParcel are the two halves of that round trip and must stay in step
 * field for field.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class CourseBean implements Parcelable {
    String id;
    String title;
    String cover;
    String price;
    String num;
    String introduction;
    String schedule;
    String live;

    /**
     * Lets a course be built empty and then filled through the setters.
     */
    public CourseBean() {
    }

    /**
     * The order here must match writeToParcel exactly, because a Parcel carries values without
     * names. A new field must be added at the same position in both methods.
     */
    protected CourseBean(Parcel in) {
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        price = in.readString();
        num = in.readString();
        introduction = in.readString();
        schedule = in.readString();
        live = in.readString();
    }

    public static final Creator<CourseBean> CREATOR = new Creator<CourseBean>() {
        @Override
        public CourseBean createFromParcel(Parcel in) {
            return new CourseBean(in);
        }

        @Override
        public CourseBean[] newArray(int size) {
            return new CourseBean[size];
        }
    };

    /**
     * Zero declares that the parcel holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(price);
        dest.writeString(num);
        dest.writeString(introduction);
        dest.writeString(schedule);
        dest.writeString(live);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getLive() {
        return live;
    }

    public void setLive(String live) {
        this.live = live;
    }
}
