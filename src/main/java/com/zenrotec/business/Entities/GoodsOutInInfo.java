package com.zenrotec.business.Entities;

import java.io.Serializable;

/**
 * All dates and times arrive as strings, and each ...Str field sits beside its raw value.
 * ApproveTimeStr has no raw partner.
 */
public class GoodsOutInInfo implements Serializable {
    public Integer IdentityType;//临时人员标识
    public Integer Status;
    public String RoomId;
    public String RoomNo;				//门牌号
    public String ResidentName;		//住户名称
    public String ResidentTel;			//住户联系方式
    public String Date;//访客日期
    public String DateStr;//访客日期
    public String Reasons;//访问事由
    public String Goods;

    public String PassId;//放行操作人Id
    public String PassName;//放行操作人
    public String PassTime;//放行时间
    public String PassTimeStr;//放行时间文本
    public String PassMemo;//放行备注

    public String SponsorId;//申请人ID
    public String SponsorName;//申请人Name
    public String Created;//申请时间
    public String CreatedStr;//申请时间文本

    public String ApproveId;//同意
    public String ApproveName;
    public String ApproveTimeStr;

    public String CommunityId;
    public String Id;
}
