/*
 * Holds a button's visibility, checked flag and price as a plain mutable bean.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class CheckBttonBean {
    private boolean isVisible;

    /**
     * Boxed, unlike the primitive constructor parameter, so it starts non-null; after
     * setCheck(null), getCheck returns null, and unboxing that throws.
     */
    private Boolean isCheck;

    private int price;

    public CheckBttonBean(boolean isVisible, boolean isCheck,int price) {
        this.isVisible = isVisible;
        this.isCheck = isCheck;
        this.price = price;
    }

    public boolean isVisible() {
        return isVisible;
    }

    public void setVisible(boolean visible) {
        isVisible = visible;
    }

    public Boolean getCheck() {
        return isCheck;
    }

    public void setCheck(Boolean check) {
        isCheck = check;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }
}
