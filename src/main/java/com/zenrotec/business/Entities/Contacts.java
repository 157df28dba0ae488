/*
 * A frequently used contact: id, name, phone, group path, image and hidden flag, plus a selection
 * flag that starts false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * 常用联系人
 */

public class Contacts implements Serializable {

    public String Id;
    public String Name;
    public String Tel;
    public String GroupPath;
    public String ImageMid;
    public Boolean IsHide;

    public Boolean isChecked = false;

    public Contacts() {
    }

    /**
     * Leaves GroupPath null. The boolean isHide is boxed into the Boolean field.
     */
    public Contacts(String id, String name, String tel, String imageMid, boolean isHide) {
        Id = id;
        Name = name;
        Tel = tel;
        ImageMid = imageMid;
        IsHide = isHide;
    }

    /*
     * 把Contacts对象转为String的时候，返回联系人名称
     * */
    @Override
    public String toString() {
        // Anything that calls toString, such as an adapter, shows the name; a null Name gives
        // null.
        return Name;
    }

    public String getName() {
        return Name;
    }

    public String getGroupPath() {
        return GroupPath;
    }
}
