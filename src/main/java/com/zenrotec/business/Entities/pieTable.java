/*
 * Serializable pie chart series: a Name, an SID and its Data entries.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.List;

/**
 * 饼状图 数据
 */
public class pieTable implements Serializable {
    public String Name;
    public List<Data> Data;
    public String SID;

}
