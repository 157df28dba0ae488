/*
 * Statistics row that mixes types: the Ex values, success figures and CheckCount are strings,
 * while the state counts are Integer wrappers. Strings need parsing and wrappers need null checks
 * before use.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class PollingTableData implements Serializable{
    public String ExCount;
    public String ExSuccess;
    public String ExNoSuccess;
    public Integer YWC;
    public Integer JXZ;
    public Integer WWC;
    public Integer Undone;
    public Integer Completed;
    public Integer NotStarted;
    public Integer Processing;
    public String Name;
    public String Success;
    public String NoSuccess;
    public String CheckCount;
}
