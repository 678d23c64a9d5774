/*
 * Holds one audio item as five strings: an id, test_name, a url, an image and play_num. It
 * implements Parcelable, and SoundPlayService receives a list of these in an Intent and plays the
 * url of the entry at its current index.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Voice implements Parcelable {
    String id;
    String test_name;
    String url;
    String img;
    /**
     * Kept as a string, so any counting or sorting by plays needs parsing first.
     */
    String play_num;

    public Voice() {
    }

    /**
     * Fields are read in the order writeToParcel writes them. The two methods must change
     * together, or values land in the wrong fields.
     */
    protected Voice(Parcel in) {
        id = in.readString();
        test_name = in.readString();
        url = in.readString();
        img = in.readString();
        play_num = in.readString();
    }

    public static final Creator<Voice> CREATOR = new Creator<Voice>() {
        @Override
        public Voice createFromParcel(Parcel in) {
            return new Voice(in);
        }

        @Override
        public Voice[] newArray(int size) {
            return new Voice[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(test_name);
        dest.writeString(url);
        dest.writeString(img);
        dest.writeString(play_num);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTest_name() {
        return test_name;
    }

    public void setTest_name(String test_name) {
        this.test_name = test_name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getPlay_num() {
        return play_num;
    }

    public void setPlay_num(String play_num) {
        this.play_num = play_num;
    }
}
