// Stand-in for the DH BLE lock SDK's com.dh.bluelock.object.LEDevice (not served; a device SDK): a
// lock found by a scan. The stand-in scan finds none, so nothing creates one.
package com.dh.bluelock.object;

public class LEDevice {
    private String mDeviceId;
    private String mDevicePsw;

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDevicePsw() {
        return mDevicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        mDevicePsw = devicePsw;
    }
}
