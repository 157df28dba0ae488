/*
 * Keeps one boolean flag, whether the app is opening for the first time, in a private
 * SharedPreferences file obtained once from the application instance when the class loads.
 */
package com.zenrotec.Property.Utils.SQLiteDBHelp;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrotec.Property.Utils.GSApplication;

public class SysInformation {
    private static final String sysInformation = "SYS_INFORMATION";
    private static final SharedPreferences sharedPreferences = GSApplication.getInstance().getSharedPreferences(sysInformation, Context.MODE_PRIVATE);

    /**
     * 设置是否是首次打开
     */
    public static void setFirstOpen(boolean firstOpen) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("firstOpen", firstOpen);
        // apply() updates the in-memory value at once and writes it to disk in the background.
        editor.apply();
    }

    /**
     * 获取是否是首次打开
     */
    public static boolean getFirstOpen() {
        // Returns false when the flag has never been written.
        return sharedPreferences.getBoolean("firstOpen", false);
    }



}
