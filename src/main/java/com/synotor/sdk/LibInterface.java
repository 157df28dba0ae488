/*
 * Declares the single result callback that LibDevModel.openDoor invokes on the main thread.
 */
package com.synotor.sdk;

import android.os.Bundle;

/**
 * The SDK's callbacks.
 */
public class LibInterface {
    /** Receives the result of an operation: 0 is success, anything else an error code (LibDevModel). */
    public interface ManagerCallback {
        void setResult(int result, Bundle bundle);
    }
}
