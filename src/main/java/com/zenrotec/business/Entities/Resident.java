/*
 * Pairs a resident id with a URL string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Resident implements Serializable {
    public String RId;
    public String Url;
}
