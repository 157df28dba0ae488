/*
 * Keeps one int, the last chosen area type, in its own private SharedPreferences file reached
 * through GSApplication.getInstance(). That instance must exist before either method is called.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 最近一次选择的地域类型。与登录信息分开存放，退出登录（清除登录信息）后登录页仍显示上次的地域。
 */
public class AreaInformation {

    private static final String AREA_INFORMATION = "AREA_INFORMATION";
    private static final String KEY_AREA_TYPE = "areaType";

    private static SharedPreferences preferences() {
        return GSApplication.getInstance().getSharedPreferences(AREA_INFORMATION, Context.MODE_PRIVATE);
    }

    public static void setAreaInformation(int areaType) {
        // apply writes to disk in the background, but the in-memory copy updates at once, so a
        // later get in the same process sees the new value.
        preferences().edit().putInt(KEY_AREA_TYPE, areaType).apply();
    }

    /**
     * 未设置过时为 1
     */
    public static int getAreaInformation() {
        return preferences().getInt(KEY_AREA_TYPE, 1);
    }
}
