// Stand-in for the Synotor BLE SDK's com.synotor.sdk.BleManager (not served; a device SDK). There
// is no BLE radio here: it keeps the scan callbacks it is asked to run and the last scan event;
// no device is ever reported.
package com.synotor.sdk;

import android.bluetooth.BluetoothAdapter;

import com.synotor.sdk.event.ScanEvent;

import java.util.ArrayList;
import java.util.List;

public class BleManager {
    private final List<BluetoothAdapter.LeScanCallback> mScans = new ArrayList<BluetoothAdapter.LeScanCallback>();
    private ScanEvent mLastEvent;

    public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        if (!mScans.contains(callback)) mScans.add(callback);
    }

    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        mScans.remove(callback);
    }

    public void onScanEvent(ScanEvent event) {
        mLastEvent = event;
    }
}
