/*
 * Holds one message as an id, title, time, link and a read flag, and implements Parcelable so
 * messages can be passed between components. is_read is the only int field, so it uses the int
 * Parcel calls while every other field uses the string calls.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Msg implements Parcelable {
    String id;
    String title;
    String ctime;
    /**
     * Defaults to 0 when it is never set or parceled in.
     */
    int is_read;
    String link;

    public Msg() {
    }

    /**
     * Reads in the same order writeToParcel writes, including the int in fourth place. A mismatch
     * would misread every field after it.
     */
    protected Msg(Parcel in) {
        id = in.readString();
        title = in.readString();
        ctime = in.readString();
        is_read = in.readInt();
        link = in.readString();
    }

    public static final Creator<Msg> CREATOR = new Creator<Msg>() {
        @Override
        public Msg createFromParcel(Parcel in) {
            return new Msg(in);
        }

        @Override
        public Msg[] newArray(int size) {
            return new Msg[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(ctime);
        dest.writeInt(is_read);
        dest.writeString(link);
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

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
