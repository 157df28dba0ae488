/*
 * Single callback that reports only the result code of a write.
 */
package com.zenrotec.goldensteward.library.connect.response;

/**
 * The end of a write: BluetoothClient.REQUEST_SUCCESS (0) or REQUEST_FAILED. Called on the main
 * thread.
 */
public interface BleWriteResponse {
    void onResponse(int code);
}
