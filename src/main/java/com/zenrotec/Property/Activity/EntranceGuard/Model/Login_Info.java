/*
 * Serializable holder for the signed-in user's fields. The one-argument constructor sets Tel,
 * fills every other string field with an empty string, and sets IsAuth to 1, the ordinary-user
 * value.
 */
package com.zenrotec.Property.Activity.EntranceGuard.Model;

import java.io.Serializable;

public class Login_Info implements Serializable {
    public String Id;//用户Id
    public String Name;//姓名
    public String Tel;//手机号码
    public String Pid;//门禁本地唯一ID
    public Integer IsAuth;//是否管理员用户，管理员：2，普通用户：1
    public String PCName;//最后打卡的门禁名称
    public String Token;//用于校验用户的凭证
    public String CuurentCommunity;//当前小区英文名称

    public Login_Info() {
    }

    public Login_Info(String Tel) {
        Id = "";
        Name = "";
        this.Tel = Tel;
        Pid = "";
        IsAuth = 1;
        PCName = "";
        Token = "";
        CuurentCommunity = "";
    }
}
