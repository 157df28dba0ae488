// Stand-in for the PDA scanner SDK's com.example.iscandemo.iScanInterface (not served; a device
// SDK). There is no scanner hardware here: the scanner's firmware is taken to announce each decoded
// barcode with the broadcast ACTION_DECODE ("android.intent.ACTION_DECODE_DATA", the barcode in the
// extra "barcode_string"). While the scanner is open and scanning, this object listens for it and
// hands each barcode to the registered listeners, as the SDK does; a tester sends that broadcast.
package com.example.iscandemo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IScanListener;

import java.util.ArrayList;
import java.util.List;

public class iScanInterface {
    private static final String ACTION_DECODE = "android.intent.ACTION_DECODE_DATA";
    private static final String EXTRA_BARCODE = "barcode_string";

    private final Context mContext;
    private final List<IScanListener> mListeners = new ArrayList<IScanListener>();
    private boolean mOpened;
    private boolean mScanning;
    private long mScanStart;

    private final BroadcastReceiver mDecoded = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!mScanning) return;
            String barcode = intent.getStringExtra(EXTRA_BARCODE);
            long now = System.currentTimeMillis();
            for (IScanListener l : new ArrayList<IScanListener>(mListeners)) {
                l.onScanResults(barcode, barcode == null ? 0 : barcode.length(), mScanStart, now - mScanStart, barcode);
            }
        }
    };

    public iScanInterface(Context context) {
        mContext = context.getApplicationContext();
    }

    public void registerScan(IScanListener listener) {
        if (!mListeners.contains(listener)) mListeners.add(listener);
    }

    public void unregisterScan(IScanListener listener) {
        mListeners.remove(listener);
    }

    public void open() {
        if (mOpened) return;
        mOpened = true;
        IntentFilter filter = new IntentFilter(ACTION_DECODE);
        if (Build.VERSION.SDK_INT >= 33) {
            mContext.registerReceiver(mDecoded, filter, Context.RECEIVER_EXPORTED);
        } else {
            mContext.registerReceiver(mDecoded, filter);
        }
    }

    public void close() {
        mScanning = false;
        if (!mOpened) return;
        mOpened = false;
        mContext.unregisterReceiver(mDecoded);
    }

    public void scan_start() {
        mScanning = mOpened;
        mScanStart = System.currentTimeMillis();
    }

    public void scan_stop() {
        mScanning = false;
    }
}
