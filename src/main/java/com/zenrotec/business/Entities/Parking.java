/*
 * Selectable parking entry. isSelect starts false, and setSelect autoboxes its primitive argument,
 * so it never sets the field to null.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Parking implements Serializable{


    public String Id;
    public String Name;
    public Boolean isSelect = false;

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
