/*
 * Serializable device record; InsertDevice posts every field except Created.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Model;

import java.io.Serializable;
import java.util.Date;

public class RFCardDevice implements Serializable {
    public String CommunityId;
    public Date Created;
    public String DeviceId;
    public String DevicePWD;
    public Integer Selector;
}
