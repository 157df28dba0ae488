package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;

public class ShenQingCK implements Serializable {

    /**
     * ID : 4ae6d79b3639488c91df3f8aa5a28231
     * StaffID : 7f8fc95f6a8f4b8586f825d6400819f5
     * CID : 2c91a78f7012e86a017032a3bbb75f55
     * Code : 202007300831591187
     * Name : 年度印花税手续费申请
     * Addreass : 中国意大利
     * Remark :
     * CreateDay : /Date(1596064119230+0800)/
     * StaffName :
     */

    public String ID;
    public String StaffID;
    public String CID;
    public String Code;
    public String Name;
    /**
     * The spelling Addreass matches the key in the sample above, so keep it.
     */
    public String Addreass;
    public String Remark;
    /**
     * Arrives in the same /Date(...)/ form as in ShenQingBean.
     */
    public Date CreateDay;
    public String StaffName;
}
