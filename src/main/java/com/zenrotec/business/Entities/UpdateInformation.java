/*
 * A serializable version reply: an int VersionCode, which is 0 when unset, and the DownloadUrl
 * text, both read through getters.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * The newest app version the server offers: its version code and where to download it.
 */
public class UpdateInformation implements Serializable {
    public int VersionCode;
    public String DownloadUrl;

    public int getVersionCode() {
        return VersionCode;
    }

    public String getDownloadUrl() {
        return DownloadUrl;
    }
}
