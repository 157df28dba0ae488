/*
 * Looks up the Bluetooth adapter again on every start or stop call and hands the caller's LE scan
 * callback to it. A SecurityException, such as one from a missing Bluetooth permission, is logged
 * and swallowed, so the caller is never told the scan did not run. onScanEvent only stores the
 * latest event and logs it.
 */
package com.synotor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.synotor.sdk.event.ScanEvent;

/**
 * Runs the LE scans of the SDK's scanners (scan.BleScanner) on the device's Bluetooth adapter and
 * keeps the last scan event. With Bluetooth off or missing, a scan finds nothing.
 */
public class BleManager {
    private static final String TAG = "BleManager";
    private final Context mContext;
    private ScanEvent mLastEvent;

    public BleManager(Context context) {
        // Only the application context is kept, so the manager holds no reference to the caller's
        // activity.
        mContext = context.getApplicationContext();
    }

    /**
     * Returns null when the Bluetooth service, the adapter or an enabled radio is missing, so
     * callers skip the scan call instead of failing.
     */
    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
        return adapter != null && adapter.isEnabled() ? adapter : null;
    }

    public void startLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null) adapter.startLeScan(callback);
        } catch (SecurityException e) {
            Log.e(TAG, "startLeScan: " + e);
        }
    }

    /**
     * Stopping needs the same callback object that was passed to startLeScan; if Bluetooth was
     * turned off in between, no stop call is made.
     */
    public void stopLeScan(BluetoothAdapter.LeScanCallback callback) {
        BluetoothAdapter adapter = adapter();
        try {
            if (adapter != null) adapter.stopLeScan(callback);
        } catch (SecurityException e) {
            Log.e(TAG, "stopLeScan: " + e);
        }
    }

    public void onScanEvent(ScanEvent event) {
        mLastEvent = event;
        Log.i(TAG, "scan event " + event);
    }
}
