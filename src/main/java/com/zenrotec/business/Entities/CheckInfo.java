/*
 * One inspection entry: a name, a type name and a creation time string.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class CheckInfo  implements Serializable {
    /*
    * 名称
    * */
    public String name;
    /*
    * 类型名称
    * */
    public String TypeName;
    /*
    * 创建时间
    * */
    public String Created;
}
