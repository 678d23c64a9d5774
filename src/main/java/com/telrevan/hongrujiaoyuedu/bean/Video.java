/*
 * Holds one video as four strings: an id, a title, the video value and an image value. They have
 * getters and setters, and nothing is parsed or checked. Unlike Voice, it is not Parcelable.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class Video {
    String id;
    String title;
    String video;
    String img;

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

    public String getVideo() {
        return video;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }
}
