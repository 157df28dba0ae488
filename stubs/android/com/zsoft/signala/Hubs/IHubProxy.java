// Stand-in for SignalA's com.zsoft.signala.Hubs.IHubProxy (not served by Maven Central): one hub
// on a connection.
package com.zsoft.signala.Hubs;

import java.util.Collection;

public interface IHubProxy {
    /** Subscribes callback to the server's calls of eventName. */
    void On(String eventName, HubOnDataCallback callback);

    /** Calls the hub's method with args; the reply goes to callback. */
    void Invoke(String method, Collection<?> args, HubInvokeCallback callback);
}
