// Stand-in for the DH BLE lock SDK's com.dh.bluelock.pub.BlueLockPub (not served; a device SDK).
// There is no lock hardware: a scan finds no lock and reports its end (scanDeviceEndCallBack(0))
// on the main looper once the scan time has passed; opening reports failure
// (openCloseDeviceCallBack(1, 0)); the configuration calls need a scanned lock and do nothing.
package com.dh.bluelock.pub;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.util.Date;
import java.util.List;

public class BlueLockPub {
    private static BlueLockPub sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private BlueLockPubCallBackBase mCallBack;
    private int mLockMode;
    private final Runnable mScanEnd = new Runnable() {
        @Override
        public void run() {
            if (mCallBack != null) mCallBack.scanDeviceEndCallBack(0);
        }
    };

    private BlueLockPub() {
    }

    /** The one controller; the same object on every call. */
    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (sInstance == null) sInstance = new BlueLockPub();
        return sInstance;
    }

    public void setResultCallBack(BlueLockPubCallBackBase callBack) {
        mCallBack = callBack;
    }

    public void removeResultCallBack(BlueLockPubCallBackBase callBack) {
        if (mCallBack == callBack) mCallBack = null;
    }

    public void setLockMode(int lockMode, String param, boolean flag) {
        mLockMode = lockMode;
    }

    public void scanDevice(int scanMillis) {
        mHandler.removeCallbacks(mScanEnd);
        mHandler.postDelayed(mScanEnd, scanMillis);
    }

    public void stopScanDevice() {
        mHandler.removeCallbacks(mScanEnd);
    }

    public void oneKeyOpenDevice(LEDevice device, String deviceId, String password) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mCallBack != null) mCallBack.openCloseDeviceCallBack(1, mLockMode);
            }
        });
    }

    public void oneKeyDelCommunityUnit(LEDevice device, String deviceId, String password, int from, int to) {
    }

    public void oneKeyConfDeviceIdAndUnit(LEDevice device, String deviceId, String password, int communityNo,
                                          int buildingNo, String unitNo, String[] sectors) {
    }

    public void oneKeyConfCommunityUnit(LEDevice device, String deviceId, String password, List<Integer> unitNos) {
    }

    public void oneKeyChangeDevPsw(LEDevice device, String deviceId, String password, String newPassword) {
    }

    public void oneKeySetClock(LEDevice device, String deviceId, String password, Date time) {
    }
}
