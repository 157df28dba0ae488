/*
 * One community's environment-report entry: a name, a count and a CId.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class EnviromentReportHomeCommunity implements Serializable{

    public String Name;
    /**
     * Count is text here, so parse it before any arithmetic or numeric sort.
     */
    public String Count;
    public String CId;
}
