/*
 * Snapshot of a found device's name and address, read once at construction.
 */
package com.zenrotec.goldensteward.library.search;

import android.bluetooth.BluetoothDevice;

/**
 * A device found by a search: its advertised name (may be null) and its MAC address.
 */
public class SearchResult {
    private final String name;
    private final String address;

    public SearchResult(BluetoothDevice device) {
        String n;
        // getName can throw SecurityException when the app lacks Bluetooth permission. The name
        // then becomes null, so the whole result still builds.
        try {
            n = device.getName();
        } catch (SecurityException e) {
            n = null;
        }
        name = n;
        // The address is read without a guard, so a null device throws here.
        address = device.getAddress();
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
