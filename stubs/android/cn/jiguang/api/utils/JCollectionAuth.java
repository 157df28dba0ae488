// Stand-in for JCore (JPush's core, not served): whether the SDK may wake other apps. Recorded only.
package cn.jiguang.api.utils;

import android.content.Context;

public class JCollectionAuth {
    static boolean sAutoWakeup = true;

    public static void enableAutoWakeup(Context context, boolean enable) {
        sAutoWakeup = enable;
    }
}
