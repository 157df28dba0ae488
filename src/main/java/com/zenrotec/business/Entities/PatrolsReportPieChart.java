/*
 * One pie-chart slice for a patrol report: a name, an Integer count that may be null, and a color
 * string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PatrolsReportPieChart implements Serializable {
    public String Name;
    public Integer Count;
    public String Color;
}
