// Stand-in for SignalA's com.zsoft.signala.ConnectionState (not served by Maven Central): the
// states a connection reports.
package com.zsoft.signala;

public enum ConnectionState {
    Disconnected, Connecting, Connected, Reconnecting, Disconnecting
}
