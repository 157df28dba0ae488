// Stand-in for SignalA's com.zsoft.signala.Hubs.HubInvokeCallback (not served by Maven Central):
// the reply to one hub method call.
package com.zsoft.signala.Hubs;

public abstract class HubInvokeCallback {
    public abstract void OnResult(boolean succeeded, String response);

    public abstract void OnError(Exception ex);
}
