// Stand-in for the Synotor BLE SDK's com.synotor.sdk.TimestampQueue (not served; a device SDK): a
// first-in first-out list of times, oldest first.
package com.synotor.sdk;

import java.util.LinkedList;

public class TimestampQueue<T> extends LinkedList<T> {
    /** The oldest entry. */
    public T first() {
        return getFirst();
    }
}
