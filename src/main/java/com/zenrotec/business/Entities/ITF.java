/*
 * Serializable option entry with ids, a creation Date and a checked flag.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class ITF implements Serializable {
    public String ID;
    public String Option;

    public String TFID;
    public Date CreateDay;
    public String TID;
    public Boolean IsChecked;

    public ITF(){

    }

    /**
     * Argument order: Option comes first and ID second, the reverse of the field order.
     */
    public ITF(String Option, String ID){
        this.ID = ID;
        this.Option = Option;
    }
}
