// Stand-in for the Synotor BLE SDK's com.synotor.sdk.model.ScanResult (not served; a device SDK):
// one advertisement seen by a scan.
package com.synotor.sdk.model;

import android.bluetooth.BluetoothDevice;

public class ScanResult {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;
    private final long mTimestamp;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mRssi = rssi;
        mScanRecord = scanRecord;
        mTimestamp = timestamp;
    }
}
