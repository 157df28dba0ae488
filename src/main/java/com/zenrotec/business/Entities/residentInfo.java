package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * 选择电话  使用
 */
public class residentInfo implements Serializable {
    /**
     * type is boxed and may be null; known values are 1, 2 and 3.
     */
    public String Name;
    public String Tel;
    public Integer type;//1.业主电话  2.家属电话 3.租客电话
}
