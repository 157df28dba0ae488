// Stand-in for SignalA's com.zsoft.signala.Hubs.HubConnection (not served by Maven Central). It
// connects nowhere yet: it records the hubs and their subscriptions and reports its state.
// Start() goes Disconnected -> Connecting, reports OnError and goes back to Disconnected; Stop()
// goes to Disconnected; a hub's Invoke calls back OnError at once.
package com.zsoft.signala.Hubs;

import android.content.Context;
import android.content.OperationApplicationException;

import com.zsoft.signala.ConnectionState;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.longpolling.LongPollingTransport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class HubConnection {
    private final String mUrl;
    private final Map<String, Hub> mHubs = new LinkedHashMap<String, Hub>();
    private StateBase mState = new StateBase(ConnectionState.Disconnected);

    public HubConnection(String url, Context context, LongPollingTransport transport) {
        mUrl = url;
    }

    public abstract void OnError(Exception exception);

    public void OnStateChanged(StateBase oldState, StateBase newState) {
    }

    public StateBase getCurrentState() {
        return mState;
    }

    public String getUrl() {
        return mUrl;
    }

    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        Hub hub = mHubs.get(hubName);
        if (hub == null) {
            hub = new Hub();
            mHubs.put(hubName, hub);
        }
        return hub;
    }

    /** The event names subscribed on hubName, in the order they were subscribed. */
    public List<String> getSubscriptions(String hubName) {
        Hub hub = mHubs.get(hubName);
        return hub == null ? new ArrayList<String>() : new ArrayList<String>(hub.mSubscriptions.keySet());
    }

    public void Start() {
        setState(ConnectionState.Connecting);
        OnError(new Exception("聊天服务暂不可用: " + mUrl));
        setState(ConnectionState.Disconnected);
    }

    public void Stop() {
        setState(ConnectionState.Disconnected);
    }

    private void setState(ConnectionState state) {
        if (mState.getState() == state) return;
        StateBase old = mState;
        mState = new StateBase(state);
        OnStateChanged(old, mState);
    }

    private class Hub implements IHubProxy {
        private final Map<String, HubOnDataCallback> mSubscriptions = new LinkedHashMap<String, HubOnDataCallback>();

        @Override
        public void On(String eventName, HubOnDataCallback callback) {
            mSubscriptions.put(eventName, callback);
        }

        @Override
        public void Invoke(String method, Collection<?> args, HubInvokeCallback callback) {
            if (callback != null) callback.OnError(new Exception("未连接到聊天服务: " + method));
        }
    }
}
