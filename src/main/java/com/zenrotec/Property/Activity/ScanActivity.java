/*
 * Starts a hardware barcode scan as soon as the activity is created and logs the first decoded
 * result. The listener stops and closes the scanner after one result and logs a placeholder when
 * the barcode is null or empty. onDestroy stops, closes and unregisters the scanner as well, which
 * covers the case where no result arrived.
 */
package com.zenrotec.Property.Activity;

import android.os.Bundle;
import android.os.IScanListener;
import android.util.Log;

import com.example.iscandemo.iScanInterface;
import com.zenrotec.Property.Utils.DefaultBaseActivity;

public class ScanActivity extends DefaultBaseActivity {
    private iScanInterface iScanInterface;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getIntent();
        iScanInterface = new iScanInterface(this);
        // The listener is registered before the scanner is opened and started, so a result from
        // that scan already has a receiver.
        iScanInterface.registerScan(mIScanListener);
        iScanInterface.open();
        iScanInterface.scan_start();
    }

    private final IScanListener mIScanListener = new IScanListener() {
        @Override
        public void onScanResults(String barcode, int length, long scantime, long decodetime, String rawtext) {
            iScanInterface.scan_stop();
            iScanInterface.close();
            Log.e("scan",barcode == null || barcode.isEmpty() ? "  decode error ": barcode);
        }
    };

    @Override

    protected void onDestroy() {
        super.onDestroy();
        iScanInterface.scan_stop();
        iScanInterface.close();
        iScanInterface.unregisterScan(mIScanListener);
    }
}
