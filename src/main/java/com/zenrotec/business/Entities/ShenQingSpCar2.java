package com.zenrotec.business.Entities;

import java.io.Serializable;

public class ShenQingSpCar2 implements Serializable {
    /**
     * IsDec : true
     * ID : a6fb37cf9c0e49d7b3072217fd867de3
     * goodsName : 测试数据
     * ckName : 他
     * count : 1
     * totalCount : 0
     */

    public boolean IsDec;
    public String ID;//物品id
    public String goodsName;//物品名称
    public String ckName;//仓库名称
    /**
     * count and totalCount are strings here, unlike the int fields of ShenQingSpCar; convert when
     * moving between the two.
     */
    public String count;//数量
    public String totalCount;//总库存

    public ShenQingSpCar2(boolean IsDec, String ID, String goodsName, String ckName, String count, String totalCount) {
        this.IsDec = IsDec;
        this.ID = ID;
        this.goodsName = goodsName;
        this.ckName = ckName;
        this.count = count;
        this.totalCount = totalCount;
    }
}
