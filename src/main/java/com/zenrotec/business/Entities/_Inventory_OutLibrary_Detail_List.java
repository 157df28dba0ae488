package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

/**
 * The class holds a list of its own type, so entries can nest to any depth, and code that walks
 * them must recurse.
 */
public class _Inventory_OutLibrary_Detail_List implements Serializable {

public String ID;	//	string	数据Id
   public String OID;	//	string	入库单Id
    public String	AID;//		string	标准资产
    public String	CID;	//	string	小区ID
    public String	WHID	;//	string	仓库ID
    public String	WareHouseName;//		string	仓库名称
    public String	AssetName;	//	string	资产名称
    public Date	CreateDay	;//	string	数据创建时间
    public String	AssetModel;//		string	资产型号
    public String	AssetBrand;	//	string	资产品牌
    public String	AssetImgs;	//	string	图片路径
    public Integer	Status;	//	number	状态
    public Integer	AAT	;//	number	资产类型 0=物品 1=工具 2=机械
    /**
     * Integer here, while the parent detail uses a Double for OutCnt.
     */
    public Integer	OutCnt	;//	number	出库数量（加急）
    public Integer ReturnCnt;	//	number	返程数量（加急）

    public List<_Inventory_OutLibrary_Detail_List> _Inventory_OutLibrary_Detail_List;
}
