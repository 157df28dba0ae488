/*
 * One row of a cleaner exception list: schedule, content, place, creation time, id, status, title
 * and image references.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class CleanerExceptionList implements Serializable {
    /*
    * 时间
    * */
    public String WorkDate;
    /*
    * 时间
    * */
    public String WorkTime;
    /*
    * 内容
    * */
    public String Content;
    /*
    * 地点
    * */
    public String Place;
    /*
    * 创建时间
    * */
    public String Created;
    /*
    * Id
    * */
    public String Id;
    /*
    * Status
    * */
    public Integer Status;
    /*
    * Image
    * */
    public List<String> Image;
    /*
    * Title
    * */
    public String Title;
}
