/*
 * Holds one line of a request cart: goods id, name, warehouse, requested count and total stock. It
 * also keeps the row's count label and delete icon, so code can update the cell directly.
 */
package com.zenrotec.business.Entities;

import android.widget.ImageView;
import android.widget.TextView;

import java.io.Serializable;

public class ShenQingSpCar implements Serializable {
    public String ID;//物品id
    public String goodsName;//物品名称
    public String ckName;//仓库名称
    public int count;//数量
    public int totalCount;//总库存
    /**
     * Transient, so Java serialization and Gson both skip these views; a copy restored either way
     * has null here.
     */
    public transient TextView tvCount;
    public transient ImageView ivDelete;

    /**
     * The stored view references tie the entry to one on-screen row and stay valid only while that
     * row is shown.
     */
    public ShenQingSpCar(String ID, String goodsName, String ckName, int count, int totalCount, TextView tvCount, ImageView ivDelete) {
        this.ID = ID;
        this.goodsName = goodsName;
        this.ckName = ckName;
        this.count = count;
        this.tvCount = tvCount;
        this.ivDelete = ivDelete;
        this.totalCount = totalCount;
    }

}
