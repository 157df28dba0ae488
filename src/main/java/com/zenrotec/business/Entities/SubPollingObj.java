/*
 * Holds one polling answer as value, id and type Strings.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class SubPollingObj implements Serializable {
    public String Values;
    public String TFTID;
    public String TFTTYPE;
}
