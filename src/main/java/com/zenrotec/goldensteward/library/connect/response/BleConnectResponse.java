/*
 * Callback that gets the result code of a connect attempt and, when it succeeds, the discovered
 * service profile.
 */
package com.zenrotec.goldensteward.library.connect.response;

import com.zenrotec.goldensteward.library.model.BleGattProfile;

/**
 * The end of a connect: code is BluetoothClient.REQUEST_SUCCESS (0) with the device's services,
 * or REQUEST_FAILED with a null profile. Called on the main thread.
 */
public interface BleConnectResponse {
    void onResponse(int code, BleGattProfile profile);
}
