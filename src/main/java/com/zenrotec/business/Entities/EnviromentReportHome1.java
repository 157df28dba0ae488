package com.zenrotec.business.Entities;

import java.io.Serializable;

public class EnviromentReportHome1 implements Serializable{
    public String Name;
    /**
     * Count is an Integer here, unlike the String Count in EnviromentReportHome2.
     */
    public Integer Count;
}
