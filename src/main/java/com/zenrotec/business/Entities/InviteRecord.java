/*
 * Serializable visitor invitation: sponsor and invitee contacts, driving flag and car number,
 * reason, status, room, in and out times, and the ids and names of the staff who handled entry and
 * exit.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class InviteRecord implements Serializable {
    public String SponsorId;
    public String SponsorName;
    public String SponsorTel;
    public String InviterName;
    public String InviterTel;
    public Boolean IsDriving;
    public String CarNo;
    public String Reasons;
    public Integer Status;
    public String RoomId;
    public String RoomNo;
    /**
     * Each time is held twice, as raw text and as a Str display text; both are plain strings and
     * nothing here converts one into the other.
     */
    public String TimeIn;
    public String TimeInStr;
    public String TimeOut;
    public String TimeOutStr;
    public String Date;
    public String DateStr;
    public String Created;
    public String CreatedStr;
    public String CommunityId;
    public String Id;
    public Integer IdentityType;//临时人员标识

    public String PassInName;
    public String PassOutName;
    public String PassOutId;
    public String PassInId;

    public String Memo;
    public String MemoOut;
}
