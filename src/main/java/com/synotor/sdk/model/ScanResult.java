/*
 * Holds one sighting from a scan: the device, its RSSI, the raw advertisement bytes and a
 * timestamp, all set once in the constructor.
 */
package com.synotor.sdk.model;

import android.bluetooth.BluetoothDevice;

/**
 * One advertisement seen by a scan.
 */
public class ScanResult {
    private final BluetoothDevice mDevice;
    private final int mRssi;
    private final byte[] mScanRecord;
    private final long mTimestamp;

    public ScanResult(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        mDevice = device;
        mRssi = rssi;
        // The array is stored by reference, not copied.
        mScanRecord = scanRecord;
        mTimestamp = timestamp;
    }
}
