/*
 * One status entry of the environment-report home: a name and its count.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class EnviromentReportHomeStatus implements Serializable{
    public String Name;
    /**
     * Count is an Integer here, unlike the String Count in EnviromentReportHomeCommunity.
     */
    public Integer Count;
}
