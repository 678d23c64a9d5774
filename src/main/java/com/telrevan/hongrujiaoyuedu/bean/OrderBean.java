/*
 * Holds an order's id, number, creation time, paid amount and type as strings, plus a list of
 * charge lines. Each charge line is a nested ChargeBean with a status, title and price. The class
 * implements neither Parcelable nor Serializable, so it cannot go into an Intent as is.
 */
package com.telrevan.hongrujiaoyuedu.bean;

import java.util.List;

public class OrderBean {
    String order_id;
    String order_no;
    String ctime;
    String pay_money;
    String type;
    /**
     * Stays null until setCharge is called. Amounts here and in ChargeBean are strings, and
     * nothing sums them or checks them against pay_money.
     */
    List<ChargeBean> charge;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getOrder_no() {
        return order_no;
    }

    public void setOrder_no(String order_no) {
        this.order_no = order_no;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getPay_money() {
        return pay_money;
    }

    public void setPay_money(String pay_money) {
        this.pay_money = pay_money;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<ChargeBean> getCharge() {
        return charge;
    }

    public void setCharge(List<ChargeBean> charge) {
        this.charge = charge;
    }

    /**
     * Being static, it can be created without an enclosing OrderBean.
     */
    public static class ChargeBean {
        String status;
        String title;
        String price;

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }
    }
}
