/*
 * Static, non-final base URLs for the backend services; since they are mutable, any code can
 * repoint them at runtime.
 */
package com.zenrotec.business.Entities;

public class HttpIPSet {
    public static  String apiHost="https://api.property.example/";//生产地址

    //文章
    public static  String pgoldwgHost="https://p.property.example/";//生产地址

    //公共平台-通信-工单
    public static String mCommunicationUrl = "https://p.property.example/";

    //物业APP地址
    public static String WYAPIHost = "HTTPS://WYAPI.PROPERTY.EXAMPLE/";
}
