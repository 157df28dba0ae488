/*
 * Province entry with an id and a name. toString returns only the name, so it returns null when
 * Name is unset.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * desc   : 省份实体类
 */
public class Province implements Serializable{

    public String Id;
    public String Name;

    @Override
    public String toString() {
        return Name;
    }
}
