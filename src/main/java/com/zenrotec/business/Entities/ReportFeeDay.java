package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ReportFeeDay implements Serializable {
    public String StaffName;
    public String PayTotal; //收费合计
    public String LiquidationTotal;//清算合计
    public String HandlingTotal;//手续合计
    /**
     * Each Type_N field holds the total for payment type code N, as a string; the meaning of each
     * code is given only in these comments.
     */
    public String Type_0; //现金
    public String Type_1; //支票
    public String Type_2; //终端POS
    public String Type_3; //业主卡
    public String Type_4; //工行转账
    public String Type_5; //建行转账
    public String Type_6; //农行转账
    public String Type_7; //中行转账
    public String Type_8; //招行转账
    public String Type_9; //交行转账
    public String Type_13; //司法追交
    public String Type_14; //司法追交
    public String Type_15; //RELIEF 现金返还
    public String Type_16;//其他银行转
    public String Type__1; //无作为
}
