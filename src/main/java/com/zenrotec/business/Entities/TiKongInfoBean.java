/*
 * Holds one scanned device: name, MAC-style id, serial, key string and type code.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;

public class TiKongInfoBean implements Serializable {
    public  String LName;////设备名称
    public  String devMac;//设备ID
    public  String devSN;//设备SN
    public  String devEkey;//数字特征
    public  Integer devType;// 设备类别

    /**
     * Starts false and marks whether this device has been seen in a scan.
     */
    public boolean isScaned = false;
}
