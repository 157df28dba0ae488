/*
 * Holds one community's day-report entry: id, name and a total count, all as Strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ReportFeeDayJson implements Serializable {
    public String cname;
    public String cid;
    public String totalCount;

    /**
     * The parameter order (cid, cname, totalCount) differs from the field order, so callers must
     * pass the id before the name.
     */
    public ReportFeeDayJson(String cid, String cname, String totalCount) {
        this.cid = cid;
        this.cname = cname;
        this.totalCount = totalCount;
    }
}
