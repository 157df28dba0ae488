/*
 * Per-community report row that pairs a community id and name with an Integer address count.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PollingReportCommunityDatas implements Serializable {
    public String CommunityId;
    public Integer AddressCount;
    public String CommunityName;
}
