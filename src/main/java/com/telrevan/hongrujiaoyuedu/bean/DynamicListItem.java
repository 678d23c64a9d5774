/*
 * Pairs a title with a link URL, both strings; ZXListAdapter reads only the title to label each
 * row.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class DynamicListItem {
    String title;
    String link_url;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getLink_url() {
        return link_url;
    }

    public void setLink_url(String link_url) {
        this.link_url = link_url;
    }
}
