// Stand-in for the AMap SDK's MapsInitializer (not served; the map is a hosted service): the privacy
// consent and the key are recorded for the other AMap stand-ins, nothing is sent anywhere.
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    static boolean sPrivacyContains;
    static boolean sPrivacyShow;
    static boolean sPrivacyAgree;
    static String sApiKey;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        sPrivacyContains = isContains;
        sPrivacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        sPrivacyAgree = isAgree;
    }

    public static void setApiKey(String apiKey) {
        sApiKey = apiKey;
    }
}
