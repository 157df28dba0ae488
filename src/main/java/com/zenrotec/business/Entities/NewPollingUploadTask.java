/*
 * Small upload record naming a task, an NDID and a facility name. The three-argument constructor
 * sets all three, and the no-argument one leaves them null.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class NewPollingUploadTask  implements Serializable {

    public String TMID;
    public String FacilitierName;

    public NewPollingUploadTask() {
    }

    public NewPollingUploadTask(String TMID, String NDID, String facilitierName) {
        this.TMID = TMID;
        this.NDID = NDID;
        FacilitierName = facilitierName;
    }

    /**
     * Declared after the constructors yet assigned by them, since field position in the class does
     * not affect access.
     */
    public String NDID;

}
