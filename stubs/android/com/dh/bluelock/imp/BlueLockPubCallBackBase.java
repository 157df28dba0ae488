// Stand-in for the DH BLE lock SDK's com.dh.bluelock.imp.BlueLockPubCallBackBase (not served; a
// device SDK): the lock's results; every method does nothing until overridden.
package com.dh.bluelock.imp;

import com.dh.bluelock.object.LEDevice;

public class BlueLockPubCallBackBase {
    public void scanDeviceCallBack(LEDevice device, int rssi, int type) {
    }

    public void scanDeviceEndCallBack(int code) {
    }

    public void connectDeviceCallBack(int error, int errorCode) {
    }

    public void connectingDeviceCallBack(int errorCode) {
    }

    public void disconnectDeviceCallBack(int error, int errorCode) {
    }

    /** code 0 is opened, 1 failed, 4 wrong password, 5 time not valid, 101 general error. */
    public void openCloseDeviceCallBack(int code, int lockMode, String... args) {
    }

    public void confDeviceIdAndUnitCallBack(int status) {
    }

    public void modifyDevicePasswordCallBack(int status) {
    }

    public void confCommunityUnitCallBack(int status) {
    }

    public void delCommunityUnitCallBack(int status) {
    }

    public void setClockCallBack(int status) {
    }
}
