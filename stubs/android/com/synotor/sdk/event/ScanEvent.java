// Stand-in for the Synotor BLE SDK's com.synotor.sdk.event.ScanEvent (not served; a device SDK):
// what happened to a scan.
package com.synotor.sdk.event;

public enum ScanEvent {
    SCAN_TIMEOUT
}
