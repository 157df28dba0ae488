/*
 * A selectable vehicle charge type: an id and a name, plus a selection flag that starts false.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CarChargeType implements Serializable {
    /*
* 是否选中
* */
    public boolean isSelected = false;
    /*
    * Id
    * */
    public Integer id;
    /*
    * 名称
    * */
    public String name;
}
