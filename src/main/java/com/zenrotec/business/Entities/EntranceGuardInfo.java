/*
 * One entrance guard as a Serializable record: its name, id and password, the community and unit
 * ids, and three boxed numbers.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class EntranceGuardInfo implements Serializable {
    public String Name;
    public String EntranceGuardId;
    public String EntranceGuardPassword;
    public String Community_Id;
    public String UnitId;
    /**
     * BuildingNo, CommunityNo and Type are boxed and stay null when unset.
     */
    public Integer BuildingNo;
    public Integer CommunityNo;
    public Integer Type;


}
