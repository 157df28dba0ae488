package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * Serializable; the nested detail list holds Serializable entries, so the whole object graph can
 * be serialized.
 */
public class ZiChanBean implements Serializable {

    public String ID;
    public String PAID;
    public String AID;
    public String AssetName;
    public String AssetModel;
    public String AssetBrand;
    public String AssetImgs;
    public Integer AAT;	//	string	资产类型ID
    public String CID;	//	string	小区ID
    public String CName;	//	string	小区名称
    public String WHID;	//	string	仓库ID
    public String WareHouseName;	//	string	仓库名称
    public String AssetTypeName;	//	string	资产类型名称
    public String	Number;	//	string	顺序号
    public String OID;	//	string	入库单ID
    /**
     * The field comment gives a date-time string, but this is a Date, so whatever fills it must
     * parse that string.
     */
    public Date	CreateDay;	//	string($date-time)	创建日期
    public Double	USCNT;	//	number	使用数
    public Integer	Status;//		使用状态 0=已入库 10=已使用 20=已废弃
    public String	StatusName;	//	string	使用状态名称
    public String	StaffID;	//	string	员工Id
    public String	StaffName;//		员工姓名
    public String	UseUID;//		客户Id（业主or租客）
    public String	UseUTEL;	//	string	客户电话
    public String	TODate;	//	string	出库时间
    public String	UseUName;	//	string	客户名称
    public String	UseImg;	//	string	图片路径

    /**
     * Kept as a raw JSON string and never parsed in this class.
     */
    public String _Inventory_OutLibrary_Return;	//	string	出库归还记录（JSON）
    public Integer ReturnCnt	;//number	返程数量（加急）
    public Integer OutCnt	;//number	出库数量（加急）
    /**
     * Field names are case-sensitive, so "number" and "Number" are separate fields mapped to
     * separate keys.
     */
    public Integer	number;//可出库数


    /**
     * The raw string form sits beside the parsed list below; the two are not kept in sync here.
     */
    public String _Inventory_OutLibrary_Detail_List;


    public List<_Inventory_OutLibrary_Detail> _Inventory_OutLibrary_Detail;	//	string	资产出入库明细
    public String	USEID;	//	string	使用Id
    public Integer DetailCNT;//		任务数量(仅出库记录上)
}
