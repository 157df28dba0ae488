/*
 * Holds five status values as Strings under abbreviated field names.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ServicePointStatus implements Serializable {
    public String DCL;
    public String CLZ;
    public String YWC;
    public String CLJS;
    public String WX;
}
