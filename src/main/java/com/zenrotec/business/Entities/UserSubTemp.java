package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

public class UserSubTemp implements Serializable {

    /**
     * ID : 6e1936b1cdcc4606b039460cfeb91347
     * TID : e8eb7d1f942948a69224de15bd170b74
     * Types : M
     * TypesName : 序号1，业户    离开公司了8.5   第二个序号- - -- - -第三个是：业户/导购   =========   第四个是：离开公司一半啦8.6
     * Sort : 1
     * StaffName :
     * StaffTel :
     * CreateDay : /Date(1533543003370+0800)/
     * Title : A标题标题标题标题==============    序号1，业户把瓦匠离开公司了8.5
     * Values :
     * LastOptionDay : 序号3 数量3333334444   单位：件      序号3，业户/导购药物计量第三个字段，4444这里测试8.6====       ===========   序号3，业户/导购专业技能    有技术      分类：2#0246（您现在参加的）高铁 汇川 ===S没有无上无水牛新字是头
     * ITF : [{"ID":"8217117bbf744f0581d9fc676e81f40c","TID":"6e1936b1cdcc4606b039460cfeb91347","Title":"","Img":""}]
     */

    public String ID;
    public String TID;
    /**
     * Types is a one-letter code string; the samples show M, S and N.
     */
    public String Types;
    public String TypesName;
    /**
     * Sort is a string, so comparing it as text puts "10" before "2".
     */
    public String Sort;
    public String StaffName;
    public String StaffTel;
    /**
     * CreateDay is a String, so the /Date(...)/ text is kept as raw text, unlike the Date fields
     * elsewhere.
     */
    public String CreateDay;
    public String Title;
    public String Values;
    public String LastOptionDay;
    public List<ITF> ITF;
}
