/*
 * Holds one staff member linked to a reimbursement, with contact details, an image reference and
 * an approval flag.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Reimbursement_Staff_List implements Serializable{
    public String ID;
    public String CID;
    public String ReimbursementID;
    public String StaffID;
    public String StaffName;
    public String StaffTel;
    /**
     * Boxed Boolean, so it stays null when the source gives no value, which is not the same as
     * false.
     */
    public Boolean ISApproval;
    public String StaffImg;
}
