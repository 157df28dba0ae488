/*
 * Serializable login profile: staff identity, tokens, admin flag, current community and community
 * list. The getters for the String fields return an empty string instead of null, and
 * getCommunitys returns a fresh empty list when none is set, so callers can read them without null
 * checks. The Integer getters for IsAuth and IsAdmin still return null when unset. Setters store
 * values as given, and toString prints every field.
 */
package com.zenrotec.business.Entities;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Login_Info implements Serializable {
    /*
    Id	string	员工ID
    Name	string	员工姓名
    Tel	string	员工电话
    Pid	string	所属资源管理
    IsAuth	number	是否需要重新认证
    PCName	string	所属资源管理名称
    Token	string	开门详细密钥
    SignToken	string	签到(工程巡更密钥)
    IsAdmin	number	是否管理员
    CurrentCommunity	string	默认小区id
    Communitys  object[]    小区
     */
    public String Id;
    public String Name;
    public String Tel;
    public String Pid;
    public Integer IsAuth;
    public String PCName;

    public String Token;//开门权限
    public String SignToken;

    public Integer IsAdmin;
    public String CurrentCommunity;

    public List<Communitys> Communitys;

    /**
     * Strings are wrapped in quotes, so a null string prints as 'null' with quotes, while the
     * numbers and the list print bare.
     */
    @Override
    public String toString() {
        return "Login_Info{" +
                "Id='" + Id + '\'' +
                ", Name='" + Name + '\'' +
                ", Tel='" + Tel + '\'' +
                ", Pid='" + Pid + '\'' +
                ", IsAuth=" + IsAuth +
                ", PCName='" + PCName + '\'' +
                ", Token='" + Token + '\'' +
                ", SignToken='" + SignToken + '\'' +
                ", IsAdmin=" + IsAdmin +
                ", CurrentCommunity='" + CurrentCommunity + '\'' +
                ", Communitys=" + Communitys +
                '}';
    }

    public Login_Info(){
    }

    /**
     * Sets every field from its argument; the list is stored as given, so later changes to it show
     * through Communitys.
     */
    public Login_Info( String id, String name, String tel, String pid, Integer isAuth, String PCName, String token, String signToken, Integer isAdmin, String currentCommunity, List<Communitys> Communitys) {
        Id = id;
        Name = name;
        Tel = tel;
        Pid = pid;
        IsAuth = isAuth;
        this.PCName  = PCName;
        Token = token;
        SignToken = signToken;
        IsAdmin = isAdmin;
        CurrentCommunity = currentCommunity;
        this.Communitys = Communitys;
    }

    /**
     * Null maps to an empty string; the same pattern repeats in the other String getters.
     */
    public String getId() {
        return Id == null ? "" : Id;
    }

    public void setId(String id) {
        Id = id;
    }

    public String getName() {
        return Name == null ? "" : Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getTel() {
        return Tel == null ? "" : Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getPid() {
        return Pid == null ? "" : Pid;
    }

    public void setPid(String pid) {
        Pid = pid;
    }

    /**
     * No null substitute here: an unset IsAuth comes back as null, and unboxing it to int would
     * throw.
     */
    public Integer getIsAuth() {
        return IsAuth;
    }

    public void setIsAuth(Integer isAuth) {
        IsAuth = isAuth;
    }

    public String getPCName() {
        return PCName == null ? "" : PCName;
    }

    public void setPCName(String PCName) {
        this.PCName = PCName;
    }

    public String getToken() {
        return Token == null ? "" : Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    public String getSignToken() {
        return SignToken == null ? "" : SignToken;
    }

    public void setSignToken(String signToken) {
        SignToken = signToken;
    }

    public Integer getIsAdmin() {
        return IsAdmin;
    }

    public void setIsAdmin(Integer isAdmin) {
        IsAdmin = isAdmin;
    }

    public String getCurrentCommunity() {
        return CurrentCommunity == null ? "" : CurrentCommunity;
    }

    public void setCurrentCommunity(String currentCommunity) {
        CurrentCommunity = currentCommunity;
    }

    /**
     * Returns a new empty ArrayList when unset; adding to it does not set the field, so items
     * added there are lost.
     */
    public List<Communitys> getCommunitys() {
        return Communitys == null ? new ArrayList<>() : Communitys;
    }

    /**
     * Stores the reference as given; null is allowed, and getCommunitys covers that case.
     */
    public void setCommunitys(List<Communitys> communitys) {
        Communitys = communitys;
    }
}
