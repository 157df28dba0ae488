/*
 * Name and Integer count for one entry of a report pie chart, with no behaviour.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PollingReportPieChartDetails implements Serializable{
    public String Name;
    public Integer Count;
}
