/*
 * Holds feedback text plus app, system and user details; unlike most records here it does not
 * implement Serializable.
 */
package com.zenrotec.business.Entities;

public class FeedBack {
    public String Content;
    public String AppVersion;
    public String AppSystem;
    public String AppSystemVersion;
    public String AppType;
    public String UserId;
    public String UserName;

    public FeedBack(){

    }

    /**
     * Copies each argument into the matching field in order; since all seven are String, swapping
     * two arguments still compiles.
     */
    public FeedBack(String content, String appVersion, String appSystem, String appSystemVersion, String appType, String userId, String userName) {
        Content = content;
        AppVersion = appVersion;
        AppSystem = appSystem;
        AppSystemVersion = appSystemVersion;
        AppType = appType;
        UserId = userId;
        UserName = userName;
    }
}
