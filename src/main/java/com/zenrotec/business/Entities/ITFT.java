/*
 * Serializable entry holding staff, type, title, dates, sort text and a list of ITF items.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class ITFT implements Serializable {
    public String ID;
    public String TID;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    public String Types;
    public String TypesName;
    public String Title;
    public Date CreateDay;
    public String Sort;
    public Date LastOptionDay;
    public String Values;

    public ITFT(){

    }

    /**
     * Types arrives as an int but is stored as its decimal string, so 3 becomes "3"; the ITF list
     * reference is stored as passed.
     */
    public ITFT(String TID,String ID, String Title, int Types, List<ITF> ITF){
        this.ID = ID;
        this.TID = TID;
        this.Title = Title;
        this.Types = String.valueOf(Types);
        this.ITF = ITF;
    }

    public List<ITF> ITF;
}
