// Stand-in for SignalA's com.zsoft.signala.Hubs.HubConnection (not served by Maven Central): a small
// SignalR-style client over plain JSON and HTTP long polling, speaking the protocol of the
// stand-in's hub (stubs/backend OrdersApi), all under the connection's URL:
// - POST signalr/connect (hubs: the proxies' names, comma-separated): Obj is the ConnectionId;
// - POST signalr/send (connectionId, hub, method, args: a JSON array): calls a hub method, Obj its
//   result;
// - GET signalr/poll?connectionId= : waits for the server's calls to the client, Obj
//   [{"H": hub, "M": event, "A": [args]}], and is asked again at once;
// - POST signalr/disconnect (connectionId).
// Replies are {"Status", "Obj", "Message"}. Start() goes Connecting, then Connected once the server
// gives an id (Disconnected and OnError when it can't); Stop() goes Disconnected and ends the
// polling. State changes, OnError, On callbacks and Invoke replies run on the main looper.
package com.zsoft.signala.Hubs;

import android.content.Context;
import android.content.OperationApplicationException;
import android.os.Handler;
import android.os.Looper;

import com.zsoft.signala.ConnectionState;
import com.zsoft.signala.Transport.StateBase;
import com.zsoft.signala.longpolling.LongPollingTransport;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class HubConnection {
    private final String mUrl;
    private final Map<String, Hub> mHubs = new LinkedHashMap<String, Hub>();
    private final Handler mMain = new Handler(Looper.getMainLooper());
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "signala-send");
        t.setDaemon(true);
        return t;
    });
    private volatile StateBase mState = new StateBase(ConnectionState.Disconnected);
    private volatile String mConnectionId;

    public HubConnection(String url, Context context, LongPollingTransport transport) {
        // context and transport are ignored; SignalA sends through the transport it is given.
        mUrl = url.endsWith("/") ? url : url + "/";
    }

    public abstract void OnError(Exception exception);

    public void OnStateChanged(StateBase oldState, StateBase newState) {
    }

    public StateBase getCurrentState() {
        return mState;
    }

    public IHubProxy CreateHubProxy(String hubName) throws OperationApplicationException {
        // Never throws, even after Start(); SignalA refuses new proxies once the connection has
        // started. A hub added later is missing from the connect request.
        Hub hub = mHubs.get(hubName);
        if (hub == null) {
            hub = new Hub(hubName);
            mHubs.put(hubName, hub);
        }
        return hub;
    }

    public void Start() {
        if (mState.getState() != ConnectionState.Disconnected) return;
        setState(ConnectionState.Connecting);
        final String hubs = String.join(",", mHubs.keySet());
        mSender.execute(() -> {
            try {
                final String id = call("POST", "signalr/connect", "hubs=" + enc(hubs)).getString("Obj");
                mMain.post(() -> {
                    if (mState.getState() != ConnectionState.Connecting) return;
                    mConnectionId = id;
                    setState(ConnectionState.Connected);
                    Thread poller = new Thread(() -> poll(id), "signala-poll");
                    poller.setDaemon(true);
                    poller.start();
                });
            } catch (final Exception e) {
                failed(null, e);
            }
        });
    }

    public void Stop() {
        final String id = mConnectionId;
        mConnectionId = null;
        setState(ConnectionState.Disconnected);
        if (id != null) {
            mSender.execute(() -> {
                try {
                    call("POST", "signalr/disconnect", "connectionId=" + enc(id));
                } catch (Exception ignored) {
                    // The server forgets the connection anyway.
                }
            });
        }
    }

    /** Asks the server for its calls to this connection until it stops or fails. */
    private void poll(String id) {
        while (id.equals(mConnectionId)) {
            try {
                JSONArray calls = call("GET", "signalr/poll?connectionId=" + enc(id), null).getJSONArray("Obj");
                for (int i = 0; i < calls.length(); i++) {
                    final JSONObject c = calls.getJSONObject(i);
                    final Hub hub = mHubs.get(c.getString("H"));
                    final HubOnDataCallback callback = hub == null ? null : hub.mSubscriptions.get(c.getString("M"));
                    if (callback == null) continue;
                    final JSONArray args = c.getJSONArray("A");
                    mMain.post(() -> {
                        if (id.equals(mConnectionId)) callback.OnReceived(args);
                    });
                }
            } catch (Exception e) {
                failed(id, e);
                return;
            }
        }
    }

    /** Reports a failure of the connection (id null: while connecting) and drops it. */
    private void failed(final String id, final Exception e) {
        mMain.post(() -> {
            boolean current = id == null ? mState.getState() == ConnectionState.Connecting : id.equals(mConnectionId);
            if (!current) return;
            mConnectionId = null;
            OnError(e);
            setState(ConnectionState.Disconnected);
        });
    }

    private void setState(ConnectionState state) {
        if (mState.getState() == state) return;
        StateBase old = mState;
        mState = new StateBase(state);
        OnStateChanged(old, mState);
    }

    /** One request to the hub; a reply with Status false throws its Message. */
    private JSONObject call(String method, String path, String form) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(mUrl + path).openConnection();
        http.setConnectTimeout(10000);
        http.setReadTimeout(40000);
        http.setRequestMethod(method);
        if (form != null) {
            http.setDoOutput(true);
            http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            try (OutputStream out = http.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        int code = http.getResponseCode();
        if (code != 200) throw new IOException("HTTP " + code + " " + path);
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = http.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) body.write(buf, 0, n);
        }
        JSONObject reply = new JSONObject(new String(body.toByteArray(), StandardCharsets.UTF_8));
        if (!reply.getBoolean("Status")) throw new Exception(reply.optString("Message"));
        return reply;
    }

    private static String enc(String s) throws IOException {
        return URLEncoder.encode(s, "UTF-8");
    }

    private class Hub implements IHubProxy {
        private final String mName;
        private final Map<String, HubOnDataCallback> mSubscriptions = new LinkedHashMap<String, HubOnDataCallback>();

        Hub(String name) {
            mName = name;
        }

        @Override
        public void On(String eventName, HubOnDataCallback callback) {
            mSubscriptions.put(eventName, callback);
        }

        @Override
        public void Invoke(final String method, Collection<?> args, final HubInvokeCallback callback) {
            final String id = mConnectionId;
            final JSONArray list = new JSONArray();
            // Each argument goes as its string form, numbers included; SignalA puts the objects
            // themselves into the JSON array.
            for (Object a : args) list.put(a == null ? JSONObject.NULL : String.valueOf(a));
            mSender.execute(() -> {
                Exception error;
                try {
                    if (id == null) throw new IOException("未连接到聊天服务: " + method);
                    final JSONObject reply = call("POST", "signalr/send", "connectionId=" + enc(id) + "&hub=" + enc(mName)
                            + "&method=" + enc(method) + "&args=" + enc(list.toString()));
                    if (callback != null) mMain.post(() -> callback.OnResult(true, reply.optString("Obj")));
                    return;
                } catch (Exception e) {
                    error = e;
                }
                final Exception e = error;
                if (callback != null) mMain.post(() -> callback.OnError(e));
            });
        }
    }
}
