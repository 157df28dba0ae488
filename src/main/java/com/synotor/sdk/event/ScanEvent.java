/*
 * Single-value enum that BleManager.onScanEvent stores as its last event.
 */
package com.synotor.sdk.event;

/**
 * What happened to a scan.
 */
public enum ScanEvent {
    SCAN_TIMEOUT
}
