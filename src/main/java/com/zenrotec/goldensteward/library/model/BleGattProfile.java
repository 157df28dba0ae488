/*
 * Holds the service list of a connected device. The list is stored and returned exactly as passed
 * in, with no copy.
 */
package com.zenrotec.goldensteward.library.model;

import android.bluetooth.BluetoothGattService;

import java.util.List;

/**
 * The services a connected device offers.
 */
public class BleGattProfile {
    private final List<BluetoothGattService> services;

    public BleGattProfile(List<BluetoothGattService> services) {
        this.services = services;
    }

    public List<BluetoothGattService> getServices() {
        return services;
    }
}
