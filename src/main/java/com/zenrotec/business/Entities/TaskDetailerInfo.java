/*
 * Holds one answer to a task item, ready for upload: item id, choice id, selection, text and image
 * text.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class TaskDetailerInfo implements Serializable {
    /**
     * TID : 620301  ------------------> TID
     * TFID : 缺陷和簿冊低頻！secokoe!imdui9383  ------->ID
     * Type : 0
     * SelID :   -------------------->选择id
     * Txt :     -------------->无 则为空
     * ImgTxt :   --------该字段为响应key为2多张
     */
    public int Type;      //类型
    /**
     * Holds the shared id that ties this answer to its task item.
     */
    public String TID;    //公用id
    public String TFID;   //选择题id
    public String SelID;  //选择id
    public String Txt;    //解释内容
    public String ImgTxt;

    /**
     * Sets every field, including the answer Type.
     */
    public TaskDetailerInfo(String TID, String TFID, int type, String selId, String Txt, String ImgTxt) {
        this.TID = TID;
        this.TFID = TFID;
        Type = type;
        SelID = selId;
        this.Txt = Txt;
        this.ImgTxt = ImgTxt;
    }

    /**
     * Leaves Type at its int default of 0, so answers built here count as type 0.
     */
    public TaskDetailerInfo(String TID, String TFID, String selId, String Txt, String ImgTxt) {
        this.TID = TID;
        this.TFID = TFID;
        SelID = selId;
        this.Txt = Txt;
        this.ImgTxt = ImgTxt;
    }

    /**
     * The only setter, so image text can be added after construction.
     */
    public void setImgTxt(String imgTxt) {
        ImgTxt = imgTxt;
    }

    @Override
    public String toString() {
        // Leaves Type out and puts no separators between entries, so TID "a" and TFID "b" print as
        // "TaskDetailerInfo[ TID:aTFID:b…".
        return "TaskDetailerInfo[ " +
                "TID:" + TID +
                "TFID:" + TFID +
                "SelID:" + SelID +
                "Txt:" + Txt +
                "ImgTxt:" + ImgTxt + "]";
    }
}
