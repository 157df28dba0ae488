/*
 * Holds one assigned staff member with counts of tasks not started and completed. The counts are
 * Strings, though the sample shows numbers.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class StaffInfo implements Serializable {

    /**
     * StaffID : z94476944250398b1fff2e3f59f38244e9f8b6d996s
     * Name :
     * Tel :
     * NTMID : d26a588c634c43959d57aa38fb708xcd
     * NotStartedCnt : 0
     * CompletedCnt : 0
     */

    public String StaffID;
    public String Name;
    public String Tel;
    public String NTMID;
    public String NotStartedCnt;
    public String CompletedCnt;
}
