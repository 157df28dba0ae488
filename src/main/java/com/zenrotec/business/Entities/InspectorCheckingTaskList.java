/*
 * Serializable task with the InspectorCheckedTaskList fields plus QrcodeId, CommunityId and SignID
 * strings, with dates kept as text.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class InspectorCheckingTaskList implements Serializable {
    public String Id;
    public String Title;
    public String Cleaner;
    public String Place;
    public String WorkDate;
    public String WorkTime;
    public String Updated;
    public String QrcodeId;
    public String CommunityId;
    public String SignID;
    public Integer Status;
}
