// Stand-in for the PDA scanner SDK's com.example.iscandemo.iScanInterface (not served; a device
// SDK). There is no scanner hardware: it keeps the registered listeners and whether the scanner is
// open and scanning, and no barcode ever arrives.
package com.example.iscandemo;

import android.content.Context;
import android.os.IScanListener;

import java.util.ArrayList;
import java.util.List;

public class iScanInterface {
    private final List<IScanListener> mListeners = new ArrayList<IScanListener>();
    private boolean mOpened;
    private boolean mScanning;

    public iScanInterface(Context context) {
    }

    public void registerScan(IScanListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unregisterScan(IScanListener listener) {
        mListeners.remove(listener);
    }

    public void open() {
        mOpened = true;
    }

    public void close() {
        mScanning = false;
        mOpened = false;
    }

    public void scan_start() {
        mScanning = mOpened;
    }

    public void scan_stop() {
        mScanning = false;
    }
}
