/*
 * A single-method callback that receives each Bluetooth power change as one boolean.
 */
package com.zenrotec.goldensteward.library.connect.listener;

/**
 * Told when Bluetooth is switched on (true) or off (false).
 */
public interface BluetoothStateListener {
    void onBluetoothStateChanged(boolean openOrClosed);
}
