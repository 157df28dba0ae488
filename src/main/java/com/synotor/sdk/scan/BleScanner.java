/*
 * Abstract BLE scan driver that registers itself with a BleManager as the legacy LeScanCallback
 * and leaves result handling to subclasses through onDeviceFound and onScanFinished. startScan
 * asks the controller to start scanning when enabled and to stop when disabled, and on API 24+ it
 * throttles starts using the timestamps in scanTimes. An optional timeout posted on the main
 * looper ends the scan, reports SCAN_TIMEOUT and calls onScanFinished; cancelPendingCallbacks
 * removes it. Raw results from onLeScan are re-posted to the main looper and wrapped in a
 * ScanResult stamped with the time of that delivery.
 */
package com.synotor.sdk.scan;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.synotor.sdk.BleManager;
import com.synotor.sdk.TimestampQueue;
import com.synotor.sdk.event.ScanEvent;
import com.synotor.sdk.model.ScanResult;

public abstract class BleScanner implements BluetoothAdapter.LeScanCallback {
    protected Handler timeoutHandler = new Handler(Looper.getMainLooper());
    protected Handler callbackHandler = new Handler(Looper.getMainLooper());
    protected BleManager scanController;
    /**
     * Delay in milliseconds for the timeout runnable; zero or negative, including the default -1,
     * means no timeout is scheduled.
     */
    protected int timeout = -1;
    protected boolean enabled = true;
    /**
     * Set when a scan is requested and cleared by the timeout or by a disabled startScan; while it
     * is true, startScan returns 0 without doing anything.
     */
    protected boolean scanning = false;
    public TimestampQueue<Long> scanTimes;

    public BleScanner setTimeout(int timeout) {
        this.timeout = timeout;
        return this;
    }

    public BleScanner setController(BleManager controller) {
        this.scanController = controller;
        return this;
    }

    public BleScanner setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public abstract void onScanFinished();

    public abstract void onDeviceFound(ScanResult result);

    public int startScan() {
        if (this.enabled) {
            if (this.scanning) {
                return 0;
            }

            // on API 24+ allow at most five scan starts within 30 seconds
            if (Build.VERSION.SDK_INT >= 24) {
                if (this.scanTimes == null) {
                    this.scanTimes = new TimestampQueue<>();
                }

                // Example: with five starts stored and the first at 1000 ms, a start at 20000 ms
                // gives elapsed 19000 and is refused with -112. A start at 32000 ms is recorded
                // and the first entry dropped, so the count stays at five.
                if (this.scanTimes.size() >= 5) {
                    Long scanStart = System.currentTimeMillis();
                    Long elapsed = (scanStart - this.scanTimes.first());
                    if (elapsed < 30000L) {
                        return -112;
                    }

                    this.scanTimes.add(scanStart);
                    this.scanTimes.removeFirst();
                } else {
                    this.scanTimes.add(System.currentTimeMillis());
                }
            }

            if (this.timeout > 0) {
                this.timeoutHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on the main looper after timeout ms; the flag is cleared before
                        // onScanFinished, so a subclass can call startScan again from there.
                        BleScanner.this.scanning = false;
                        if (BleScanner.this.scanController != null) {
                            BleScanner.this.scanController.onScanEvent(ScanEvent.SCAN_TIMEOUT);
                            BleScanner.this.scanController.stopLeScan(BleScanner.this);
                        }

                        BleScanner.this.onScanFinished();
                    }
                }, this.timeout);
            }

            this.scanning = true;
            if (this.scanController != null) {
                this.scanController.startLeScan(this);
            }
        } else {
            this.scanning = false;
            if (this.scanController != null) {
                this.scanController.stopLeScan(this);
            }
        }

        return 0;
    }

    public BleScanner cancelPendingCallbacks() {
        this.timeoutHandler.removeCallbacksAndMessages(null);
        return this;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        this.callbackHandler.post(new Runnable() {
            @Override
            public void run() {
                BleScanner.this.onDeviceFound(new ScanResult(device, rssi, scanRecord, System.currentTimeMillis()));
            }
        });
    }
}
