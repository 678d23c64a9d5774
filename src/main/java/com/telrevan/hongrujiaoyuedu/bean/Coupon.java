/*
 * Holds a coupon's id, amount, status and expiry time, all as strings. It implements Parcelable so
 * it can be passed between Android components, with writeToParcel and the Parcel constructor as
 * the two halves of that round trip.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class Coupon implements Parcelable {
    String coupon_id;
    String money;
    String status;
    String expire_time;

    public Coupon() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no field
     * names, so swapping two reads would silently swap those values.
     */
    protected Coupon(Parcel in) {
        coupon_id = in.readString();
        money = in.readString();
        status = in.readString();
        expire_time = in.readString();
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Coupon objects, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<Coupon> CREATOR = new Creator<Coupon>() {
        @Override
        public Coupon createFromParcel(Parcel in) {
            return new Coupon(in);
        }

        @Override
        public Coupon[] newArray(int size) {
            return new Coupon[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(coupon_id);
        dest.writeString(money);
        dest.writeString(status);
        dest.writeString(expire_time);
    }

    public String getCoupon_id() {
        return coupon_id;
    }

    public void setCoupon_id(String coupon_id) {
        this.coupon_id = coupon_id;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getExpire_time() {
        return expire_time;
    }

    public void setExpire_time(String expire_time) {
        this.expire_time = expire_time;
    }
}
