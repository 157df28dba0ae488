package com.zenrotec.business.Entities;

import java.io.Serializable;

//房产信息实体
public class roomInfo implements Serializable {

    //单元
    public String SubordinateUnit;

    //用途
    public String RoomType;

    //用途
    public String UseState;

    //可使用面积
    public String UserableArea;


    //使用状态
    public String RoomStatus;
    //计费面积
    public String ChargeArea;

    //建筑面积
    public String BuildArea;
    //开始计费时间
    public String StartDate;
    //地下室面积
    public String BasementArea;

    /**
     * 备用字段暂立位置
     *
     */

//单位
    public String MemoOne;

    //区域
    public String MemoTwo;

    //功能用途
    public String MemoThree;

    //状态
    public String MemoFour;

    //车位号
    public String MemoFive;





}
