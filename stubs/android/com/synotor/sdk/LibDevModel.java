// Stand-in for the Synotor BLE SDK's com.synotor.sdk.LibDevModel (not served; a device SDK): an
// elevator/door controller and the open-door call. There is no device to reach: openDoor reports
// ERROR_NO_DEVICE to the callback on the main looper.
package com.synotor.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LibDevModel {
    /** The stand-in's result code: no device could be reached. */
    public static final int ERROR_NO_DEVICE = -1;

    public String devMac;
    public String devSn;
    public String eKey;
    public int devType;

    public static void openDoor(Context context, LibDevModel device, final LibInterface.ManagerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.setResult(ERROR_NO_DEVICE, null);
            }
        });
    }
}
