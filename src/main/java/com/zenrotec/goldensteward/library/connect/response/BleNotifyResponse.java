/*
 * Two-stage callback: one result for turning notifications on, then any number of values, each
 * tagged with its service and characteristic UUIDs.
 */
package com.zenrotec.goldensteward.library.connect.response;

import java.util.UUID;

/**
 * onResponse ends the enabling of notifications (BluetoothClient.REQUEST_SUCCESS (0) or
 * REQUEST_FAILED); onNotify then brings each value the device sends on that characteristic.
 * Called on the main thread.
 */
public interface BleNotifyResponse {
    void onResponse(int code);

    void onNotify(UUID service, UUID character, byte[] value);
}
