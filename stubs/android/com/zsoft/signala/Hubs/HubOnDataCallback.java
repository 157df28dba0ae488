// Stand-in for SignalA's com.zsoft.signala.Hubs.HubOnDataCallback (not served by Maven Central):
// receives the arguments of one server-side call to the client.
package com.zsoft.signala.Hubs;

import org.json.JSONArray;

public abstract class HubOnDataCallback {
    public abstract void OnReceived(JSONArray args);
}
