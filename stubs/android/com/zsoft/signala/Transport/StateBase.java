// Stand-in for SignalA's com.zsoft.signala.Transport.StateBase (not served by Maven Central): one
// state of a connection.
package com.zsoft.signala.Transport;

import com.zsoft.signala.ConnectionState;

public class StateBase {
    private final ConnectionState mState;

    public StateBase(ConnectionState state) {
        mState = state;
    }

    public ConnectionState getState() {
        return mState;
    }
}
