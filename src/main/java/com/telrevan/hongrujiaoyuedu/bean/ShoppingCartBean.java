/*
 * Holds one cart entry: a cart_id, the same eight string fields a course carries, and two UI flags
 * for whether the row is checked and whether something in it is shown. It implements Parcelable,
 * but only the nine strings make the round trip through writeToParcel and the Parcel constructor.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class ShoppingCartBean implements Parcelable {
    String cart_id;
    String id;
    String title;
    String cover;
    String price;
    String num;
    String introduction;
    String schedule;
    String live;
    /**
     * This flag is not parceled, so a copy rebuilt from a Parcel always starts with itemCheck
     * false. Any selection state has to be carried some other way.
     */
    boolean itemCheck;
    /**
     * This flag is not parceled either, so it is false in any parceled copy.
     */
    boolean itemVisible;

    public ShoppingCartBean() {
    }

    /**
     * The read order mirrors writeToParcel exactly, with cart_id first and live last. Any new
     * field must be added at the same position in both methods.
     */
    protected ShoppingCartBean(Parcel in) {
        cart_id = in.readString();
        id = in.readString();
        title = in.readString();
        cover = in.readString();
        price = in.readString();
        num = in.readString();
        introduction = in.readString();
        schedule = in.readString();
        live = in.readString();
    }

    public static final Creator<ShoppingCartBean> CREATOR = new Creator<ShoppingCartBean>() {
        @Override
        public ShoppingCartBean createFromParcel(Parcel in) {
            return new ShoppingCartBean(in);
        }

        @Override
        public ShoppingCartBean[] newArray(int size) {
            return new ShoppingCartBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only strings are written, in constructor order. A value added here needs a read at the
        // same position in the constructor.
        dest.writeString(cart_id);
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(cover);
        dest.writeString(price);
        dest.writeString(num);
        dest.writeString(introduction);
        dest.writeString(schedule);
        dest.writeString(live);
    }

    public String getCart_id() {
        return cart_id;
    }

    public void setCart_id(String cart_id) {
        this.cart_id = cart_id;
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

    public boolean getItemCheck() {
        return itemCheck;
    }

    public void setItemCheck(boolean itemCheck) {
        this.itemCheck = itemCheck;
    }

    public boolean isItemVisible() {
        return itemVisible;
    }

    public void setItemVisible(boolean itemVisible) {
        this.itemVisible = itemVisible;
    }
}
