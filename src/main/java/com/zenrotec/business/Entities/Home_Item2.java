/*
 * Serializable holder of string, boolean and integer fields for one item; isShowRedDot defaults to
 * false and every other field starts as null.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Home_Item2 implements Serializable{
    public String ID ;
    public String PID ;
    public String NAME ;
    public String REMARK ;
    public String IMAGE ;
    public String ANDROND_CONTROLLER ;
    public Object PName ;
    public Boolean ISENABLE ;
    public Integer SORT ;
    public Boolean ISDEFAULT ;
    public String CREATEDAY ;
    public Boolean IsChecked ;
    public Boolean isShowRedDot=false;
}
