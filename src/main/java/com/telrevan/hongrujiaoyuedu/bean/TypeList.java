/*
 * Holds one type entry, an id and a name as strings; the class itself holds no list.
 */
package com.telrevan.hongrujiaoyuedu.bean;

public class TypeList {
    String type_id;
    String type_name;

    public String getType_id() {
        return type_id;
    }

    public void setType_id(String type_id) {
        this.type_id = type_id;
    }

    public String getType_name() {
        return type_name;
    }

    public void setType_name(String type_name) {
        this.type_name = type_name;
    }
}
