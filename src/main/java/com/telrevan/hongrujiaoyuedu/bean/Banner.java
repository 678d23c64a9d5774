/*
 * Holds one banner as three plain strings: an image, a link URL and a title. Each has a getter and
 * setter, and nothing is checked or converted.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class Banner {
    String img;
    String link_url;
    String title;

    public String getImg() {
        return img;
    }

    public void setImg(String img) {
        this.img = img;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
