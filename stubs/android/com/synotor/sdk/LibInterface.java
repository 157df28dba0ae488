// Stand-in for the Synotor BLE SDK's com.synotor.sdk.LibInterface (not served; a device SDK).
package com.synotor.sdk;

import android.os.Bundle;

public class LibInterface {
    /** Receives the result of an operation: 0 is success, anything else an error code. */
    public interface ManagerCallback {
        void setResult(int result, Bundle bundle);
    }
}
