/*
 * Keeps the logged-in user's profile, push alias, cached permission data, chosen community,
 * building, unit and room, per-community coordinates and several flags in one private
 * SharedPreferences file named USER_INFORMATION. Every member is static and uses that single file,
 * so all keys share one namespace and clearUserInfo wipes all of them. Most getters read through
 * getAll() and cast the value, returning null for a missing key, while the int getters supply
 * their own defaults. Login data, the alias and permissions are saved with commit, which blocks
 * until written; the location and flag setters use apply, which updates memory at once and writes
 * in the background.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrotec.business.Entities.CacheGuidData;
import com.zenrotec.business.Entities.Communitys;
import com.zenrotec.business.Entities.LoginJpushAlias;
import com.zenrotec.business.Entities.Login_Info;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 登陆存储信息
 */

public class UserInformation {

    private static final String userInformation = "USER_INFORMATION";
    //保持登陆的状态用户信息(登录成功之后就保存)
    private static final Login_Info userInfo = new Login_Info();
    //存储的极光ID
    private static final LoginJpushAlias alias = new LoginJpushAlias();
    /**
     * Opened once, when the class is first loaded, so GSApplication.getInstance() must already
     * return the running application by then; an exception here leaves the whole class unusable.
     */
    private static final SharedPreferences sharedPreferences = GSApplication.getInstance().getSharedPreferences(userInformation, Context.MODE_PRIVATE);
    /**
     * 上传失败的数据
     */
    private static List<CacheGuidData> mUploadFailInfo = new ArrayList<>();

    /**
     * Refills the one shared Login_Info and returns it, so every caller holds the same object and
     * a later call overwrites fields they already read. CurrentCommunity receives the JSON of the
     * whole community list written by setUserInfo, and IsAuth and IsAdmin come back null when
     * never saved.
     */
    public static Login_Info getUserInfo() {
        Map<String, ?> map = sharedPreferences.getAll();

        userInfo.Id = (String) map.get("Id");
        userInfo.Name = (String) map.get("Name");
        userInfo.PCName = (String) map.get("PCName");
        userInfo.Pid = (String) map.get("Pid");
        userInfo.Tel = (String) map.get("Tel");
        userInfo.IsAuth = (Integer) map.get("IsAuth");
        userInfo.Token = (String) map.get("Token");
        userInfo.SignToken = (String) map.get("SignToken");
        userInfo.CurrentCommunity = (String) map.get("CommunityJsonStr");
        userInfo.IsAdmin = (Integer) map.get("IsAdmin");
        return userInfo;
    }

    /**
     * Null strings are stored as "" and a null IsAuth or IsAdmin as 0, so until the next clear
     * getUserInfo returns no null for those fields. The community list is stored as Gson JSON,
     * which is the text null when the list is null.
     */
    public static void setUserInfo(Login_Info info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putString("Id", info.Id == null ? "" : info.Id);
        editor.putString("Name", info.Name == null ? "" : info.Name);
        editor.putString("PCName", info.PCName == null ? "" : info.PCName);
        editor.putString("Pid", info.Pid == null ? "" : info.Pid);
        editor.putString("Tel", info.Tel == null ? "" : info.Tel);
        editor.putInt("IsAuth", info.IsAuth == null ? 0 : info.IsAuth);
        editor.putString("Token", info.Token == null ? "" : info.Token);
        editor.putString("SignToken", info.SignToken == null ? "" : info.SignToken);
        editor.putInt("IsAdmin", info.IsAdmin == null ? 0 : info.IsAdmin);
        editor.putString("CommunityJsonStr", new Gson().toJson(info.Communitys));
        Log.e("ceshijingweidu", "0存储==" + info.Communitys);
        // Each community's coordinates are also stored under its own CId as lng,lat; for lng
        // 120.15 and lat 30.28 the value is "120.15,30.28", which getLngLat later returns
        // unchanged. These keys share the file with fixed keys such as Token.
        if (info.Communitys != null) {
            for (Communitys mCommunitys : info.Communitys) {
                Log.e("ceshijingweidu", "1存储==" + mCommunitys.lng + "," + mCommunitys.lat);
                editor.putString(mCommunitys.CId, mCommunitys.lng + "," + mCommunitys.lat);
            }
        }

        // commit writes synchronously, so the profile is saved before this method returns.
        editor.commit();
    }

    /**
     * 根据小区ID,获取该小区存储的经纬度
     *
     * @param CIdName 小区ID
     * @return 返回经纬度
     */
    public static String getLngLat(String CIdName) {
        // Returns null when no value was saved under that CId by setUserInfo or setLatLng.
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get(CIdName);
    }

    /**
     * 退出当前用户,清除存储的登录信息
     **/
    public static void clearUserInfo() {
        // Removes every key in the file, not only the login fields. The alias, permission cache,
        // chosen location, NFC and upload flags, area type, push status and agreement state all
        // fall back to their defaults.
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 获取极光ID
     */
    public static LoginJpushAlias getAlias() {

        // Like getUserInfo, refreshes and returns one shared LoginJpushAlias instance.
        Map<String, ?> map = sharedPreferences.getAll();

        alias.JpushAlias = (String) map.get("JpushAlias");

        return alias;
    }

    /**
     * 存储极光ID
     */
    public static void setAlias(LoginJpushAlias alias) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // A null alias is saved as "", so getAlias then yields "" rather than null.
        editor.putString("JpushAlias", alias.JpushAlias == null ? "" : alias.JpushAlias);

        editor.commit();
    }

    /**
     * 缓存权限数据
     */
    public static void setACachePermissionData(String info) {
        SharedPreferences.Editor editor = sharedPreferences.edit();

        // Stored as given; a null info passed to putString acts as removing the Permission key.
        editor.putString("Permission", info);

        editor.commit();
    }

    /**
     * 获取缓存的权限数据
     */
    public static String getACachePermissionData() {

        Map<String, ?> map = sharedPreferences.getAll();

        // Null until setACachePermissionData stores a value, and again after clearUserInfo.
        return (String) map.get("Permission");
    }

    /**
     * Looks up an arbitrary key, here a mid, in the shared key space; the cast throws
     * ClassCastException if that key holds a non-string value such as the int IsAuth.
     */
    public static String getCacheGuidByMid(String mid) {

        Map<String, ?> map = sharedPreferences.getAll();

        return (String) map.get(mid);
    }

    /**
     * Reads the list saved as JSON under TAG2, which no method here writes. With no such key it
     * returns the current static list unchanged, initially empty. Otherwise it replaces that list
     * with a freshly parsed one, so a stored JSON null yields null.
     */
    public static List<CacheGuidData> getUploadFailInfo() {
        String str = sharedPreferences.getString("TAG2", null);
        if (str == null) {
            return mUploadFailInfo;
        } else {
            mUploadFailInfo = new Gson().fromJson(str, new TypeToken<List<CacheGuidData>>() {
            }.getType());
        }

        return mUploadFailInfo;
    }

    /**
     * 本地存储当前小区ID
     *
     * @param CId id
     */
    public static void setCommunityId(String CId) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CommunityID", CId);
        // apply updates the in-memory values at once, so getCommunityId sees the new ID even
        // before the background write finishes.
        editor.apply();
    }

    /**
     * Null when no community has been chosen since the file was last cleared.
     */
    public static String getCommunityId() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("CommunityID");

    }

    /**
     * 本地存储当前小区名称
     *
     * @param CName 小区名称
     */
    public static void setCommunityName(String CName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("CommunityName", CName);
        editor.apply();
    }

    public static String getCommunityName() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("CommunityName");

    }

    /**
     * 本地存储当前楼栋名称
     *
     * @param BuildingName 楼号
     */
    public static void setBuildingName(String BuildingName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BuildingName", BuildingName);
        editor.apply();
    }

    public static String getBuildingName() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("BuildingName");
    }


    /**
     * 本地存储当前楼号的ID
     *
     * @param BuildingID 楼号ID
     */
    public static void setBuildingId(String BuildingID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("BuildingID", BuildingID);
        editor.apply();
    }

    public static String getBuildingId() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("BuildingID");

    }

    /**
     * 本地存储当前单元名称
     *
     * @param UnitName 单元名称
     */
    public static void setUnitName(String UnitName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UnitName", UnitName);
        editor.apply();
    }

    public static String getUnitName() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("UnitName");

    }


    /**
     * 本地存储当前单元ID
     *
     * @param UnitID 单元ID
     */
    public static void setUnitId(String UnitID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("UnitID", UnitID);
        editor.apply();
    }

    public static String getUnitId() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("UnitID");

    }

    /**
     * 本地存储当前房号
     *
     * @param RoomName 房号
     */
    public static void setRoomName(String RoomName) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RoomName", RoomName);
        editor.apply();

    }

    public static String getRoomName() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("RoomName");

    }

    /**
     * 本地存储当前房号ID
     *
     * @param RoomID 房号ID
     */
    public static void setRoomId(String RoomID) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("RoomID", RoomID);
        editor.apply();
    }

    public static String getRoomId() {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get("RoomID");

    }

    /**
     * 存储地址经纬度
     */
    public static void setLatLng(String key, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Writes under the caller's key in the same namespace that getLngLat reads. A key equal to
        // a community ID therefore replaces the coordinates setUserInfo stored for that community.
        editor.putString(key, value);
        editor.apply();
    }

    public static String getLatLng(String key) {
        Map<String, ?> map = sharedPreferences.getAll();
        return (String) map.get(key);
    }


    /**
     * 存储巡更上传类型标记
     */
    public static void setPollingUploadType(boolean isTrue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The polling flag is kept under the plain key name key.
        editor.putBoolean("key", isTrue);
        editor.apply();
    }

    public static boolean getPollingUploadType() {
        Map<String, ?> map = sharedPreferences.getAll();
        // A missing flag means false; a present value is unboxed from Boolean.
        if (map.get("key") == null) {
            return false;
        } else
            return (boolean) map.get("key");

    }


    /**
     * 存储巡检上传类型标记
     */
    public static void setPatrolUploadType(boolean isTrue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PatrolType", isTrue);
        editor.apply();
    }

    public static boolean getPatrolUploadType() {
        Map<String, ?> map = sharedPreferences.getAll();
        if (map.get("PatrolType") == null) {
            return false;
        } else
            return (boolean) map.get("PatrolType");
    }

    /**
     * 巡更搜索NFC界面
     */
    public static void setPollingNfc(boolean isTrue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PollingNfc", isTrue);
        editor.apply();
    }

    public static boolean getPollingNfc() {
        Map<String, ?> map = sharedPreferences.getAll();
        if (map.get("PollingNfc") == null) {
            return false;
        } else
            return (boolean) map.get("PollingNfc");
    }


    /**
     * 巡检搜索NFC界面
     */
    public static void setPatrolNfc(boolean isTrue) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PatrolNfc", isTrue);
        editor.apply();
    }

    public static boolean getPatrolNfc() {
        Map<String, ?> map = sharedPreferences.getAll();
        if (map.get("PatrolNfc") == null) {
            return false;
        } else
            return (boolean) map.get("PatrolNfc");
    }

    /**
     * 区域类型
     */
    public static void setAreaType(int type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("areaType", type);
        editor.apply();
    }

    public static int getAreaType() {
        // Defaults to 1 when no area type was saved.
        return sharedPreferences.getInt("areaType", 1);
    }

    /**
     * 推送服务的操作提示
     */
    public static void setPushStatus(int type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("pushStatus", type);
        editor.apply();
    }

    public static int getPushStatus() {
        // Returns -1 until setPushStatus stores a value.
        return sharedPreferences.getInt("pushStatus", -1);
    }

    /**
     * 是否同意政策
     *
     * @param type 同意状态
     */
    public static void setAgree(int type) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("isAgree", type);
        editor.apply();
    }

    public static int getAgree() {
        // Returns 0 until setAgree stores a value, including after clearUserInfo.
        return sharedPreferences.getInt("isAgree", 0);
    }

}
