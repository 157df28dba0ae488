/*
 * Holds counts of tasks per state for a supervisor, as Strings even though the sample shows
 * numbers.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class SupervisorStatus implements Serializable {
    /**
     * UndoneCnt : 0
     * ProcessingCnt : 2
     * CompletedCnt : 1
     * NotStartedCnt : 7
     */

    public String UndoneCnt;
    public String ProcessingCnt;
    public String CompletedCnt;
    public String NotStartedCnt;
}
