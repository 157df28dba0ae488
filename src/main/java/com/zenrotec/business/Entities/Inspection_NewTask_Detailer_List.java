/*
 * Serializable selectable row with ids, names, edition, date and status; isSelected starts false,
 * and the two filling constructors set different field sets.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class Inspection_NewTask_Detailer_List implements Serializable {
    public boolean isSelected= false;
    public String ID;
    public String TNAME;
    public String TMID;
    public String FID;
    public String FName;
    public String TEID;
    public String TEdition;
    public Date CreateDay;
    public String TPPID;
    public Integer Status;
    public String StatusName;


    /**
     * Fills eight fields; CreateDay, TPPID and StatusName stay null and isSelected stays false.
     */
    public Inspection_NewTask_Detailer_List(String ID, String TMID, String FID, String FName, String TEID, String TNAME,
                                            String TEdition,

                                            Integer Status) {
        this.ID = ID;
        this.TMID = TMID;
        this.FID = FID;
        this.FName = FName;
        this.TEID = TEID;
        this.TNAME = TNAME;
        this.TEdition = TEdition;
        this.Status = Status;
    }

    /**
     * Argument order differs from the other constructor: TNAME comes first and ID third; FID and
     * Status are left null.
     */
    public Inspection_NewTask_Detailer_List(String TNAME, String TMID, String ID, String FName, String TEID, String TEdition) {
        this.TNAME = TNAME;
        this.TMID = TMID;
        this.ID = ID;
        this.FName = FName;
        this.TEID = TEID;
        this.TEdition = TEdition;
    }

    /**
     * Leaves every field at its default.
     */
    public Inspection_NewTask_Detailer_List() {

    }
}
