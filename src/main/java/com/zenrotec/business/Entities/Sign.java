/*
 * Holds a signature or check-in record: a name, a created time and a type name.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class Sign implements Serializable {
    public String name;
    public String Created;
    public String TypeName;
}
