// Stand-in for the DH BLE lock SDK's com.dh.bluelock.object.LEDevice (not served; a device SDK): a
// lock found by BlueLockPub's scan, with its device id and Bluetooth address.
package com.dh.bluelock.object;

public class LEDevice {
    private final String mDeviceId;
    private final String mAddress;
    private String mDevicePsw;

    public LEDevice(String deviceId, String address) {
        mDeviceId = deviceId;
        mAddress = address;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getDevicePsw() {
        return mDevicePsw;
    }

    public void setDevicePsw(String devicePsw) {
        mDevicePsw = devicePsw;
    }

    @Override
    public String toString() {
        return mDeviceId;
    }
}
