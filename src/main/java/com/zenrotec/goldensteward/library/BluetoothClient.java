/*
 * Wraps Android's LE scan and GATT APIs behind response callbacks keyed by MAC address. A search
 * is one LeScanCallback per client and ends on a posted timer. connect creates a Connection,
 * stores it in the static CONNECTIONS map, and moves it through connect, service discovery and
 * retries using posted timeouts. notify, write and writeNoRsp only queue a Request on a connected
 * Connection, which runs requests strictly one at a time and starts the next when one finishes or
 * times out. GATT callbacks arrive on binder threads and are reposted to the main Handler before
 * any field is read or changed.
 */
package com.zenrotec.goldensteward.library;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.zenrotec.goldensteward.library.connect.listener.BluetoothStateListener;
import com.zenrotec.goldensteward.library.connect.options.BleConnectOptions;
import com.zenrotec.goldensteward.library.connect.response.BleConnectResponse;
import com.zenrotec.goldensteward.library.connect.response.BleNotifyResponse;
import com.zenrotec.goldensteward.library.connect.response.BleWriteResponse;
import com.zenrotec.goldensteward.library.model.BleGattProfile;
import com.zenrotec.goldensteward.library.search.SearchRequest;
import com.zenrotec.goldensteward.library.search.SearchResult;
import com.zenrotec.goldensteward.library.search.response.SearchResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * BLE client over android.bluetooth: LE search, GATT connect, notify and write by service and
 * characteristic UUID. Every response comes on the main thread, where all state is kept.
 * Connections are kept per MAC for the whole process, so any client (the screen's own or
 * ClientManager's) reaches a link another one opened. Requests to one device run one at a time,
 * in the order they were made.
 */
public class BluetoothClient {

    /**
     * The only two codes ever passed to connect, notify and write responses.
     */
    public static final int REQUEST_SUCCESS = 0;
    public static final int REQUEST_FAILED = -1;

    private static final String TAG = "BluetoothClient";
    /**
     * The standard Client Characteristic Configuration descriptor. Writing it turns notifications
     * or indications on at the device.
     */
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds a started notify or write may run before it is failed and the queue moves on.
     */
    private static final int REQUEST_TIMEOUT = 5000;
    /**
     * Created lazily by main(). It is static so every client and every Connection posts to the
     * same Handler.
     */
    private static Handler sMain;
    /**
     * Static and keyed by MAC, so it is shared by all BluetoothClient instances. It holds at most
     * one Connection per device, from connect until disconnect or end removes it.
     */
    private static final Map<String, Connection> CONNECTIONS = new HashMap<>();

    private final Context mContext;
    private final List<BluetoothStateListener> mStateListeners = new ArrayList<>();
    private BroadcastReceiver mStateReceiver;
    /**
     * The search this client is running, or null. A new search, or the end of this one, clears it.
     */
    private Search mSearch;

    /**
     * The main-thread handler, made again if the main looper was replaced (as tests may do).
     */
    private static Handler main() {
        Looper looper = Looper.getMainLooper();
        if (sMain == null || sMain.getLooper() != looper) {
            sMain = new Handler(looper);
        }
        return sMain;
    }

    public BluetoothClient(Context context) {
        // The application context is kept, so neither the client nor its receiver holds on to an
        // Activity.
        mContext = context.getApplicationContext();
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        // Null when the system offers no Bluetooth service. Every caller treats a null adapter as
        // Bluetooth being unavailable.
        return manager == null ? null : manager.getAdapter();
    }

    public boolean isBluetoothOpened() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /**
     * Switches Bluetooth on, or asks the user to where the system no longer lets apps do it.
     */
    public void openBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            return;
        }
        boolean started;
        try {
            // enable() returns false, or throws SecurityException, where apps may not switch
            // Bluetooth on themselves. Both cases fall through to the system request.
            started = adapter.enable();
        } catch (SecurityException e) {
            started = false;
        }
        if (!started) {
            // FLAG_ACTIVITY_NEW_TASK is needed because mContext is the application context, not an
            // Activity.
            mContext.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    public void registerBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.add(listener);
        // One receiver serves every listener of this client, and it is registered only when the
        // first listener arrives.
        if (mStateReceiver == null) {
            mStateReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Only the settled ON and OFF states are passed on. TURNING_ON and TURNING_OFF
                    // are ignored, as is -1, the default for a missing extra.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1);
                    if (state == BluetoothAdapter.STATE_ON || state == BluetoothAdapter.STATE_OFF) {
                        // Iterates over a copy, so a listener may unregister itself from inside
                        // its callback.
                        for (BluetoothStateListener l : new ArrayList<>(mStateListeners)) {
                            l.onBluetoothStateChanged(state == BluetoothAdapter.STATE_ON);
                        }
                    }
                }
            };
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // From API 33 a receiver must declare whether it is exported. System broadcasts still
            // reach one that is not exported.
            if (Build.VERSION.SDK_INT >= 33) {
                mContext.registerReceiver(mStateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(mStateReceiver, filter);
            }
        }
    }

    public void unregisterBluetoothStateListener(BluetoothStateListener listener) {
        mStateListeners.remove(listener);
        // The receiver is unregistered together with the last listener.
        if (mStateListeners.isEmpty() && mStateReceiver != null) {
            mContext.unregisterReceiver(mStateReceiver);
            mStateReceiver = null;
        }
    }

    /* ------------------------------------ search ------------------------------------ */

    /**
     * Scans for LE devices for the request's time, reporting each device once. A search this
     * client is still running is canceled first. With Bluetooth off nothing is found, and the
     * search still stops when its time is up.
     */
    public void search(SearchRequest request, SearchResponse response) {
        if (mSearch != null) {
            // end(false) reports onSearchCanceled to the old response before the new search
            // starts.
            mSearch.end(false);
        }
        mSearch = new Search(response);
        // A null adapter is passed on as it is; start then only sets the timer.
        mSearch.start(adapter(), request.getSearchTime());
    }

    private class Search implements BluetoothAdapter.LeScanCallback, Runnable {
        private final SearchResponse response;
        /**
         * Addresses already reported, so each device reaches onDeviceFounded at most once per
         * search however often the scan sees it.
         */
        private final Set<String> found = new HashSet<>();
        /**
         * The adapter the scan was started on, or null if it never started. end calls stopLeScan
         * only when this is set.
         */
        private BluetoothAdapter scanning;

        Search(SearchResponse response) {
            this.response = response;
        }

        void start(BluetoothAdapter adapter, int time) {
            // Reported before the scan is attempted, even when Bluetooth is off or the scan then
            // fails to start.
            response.onSearchStarted();
            if (adapter != null && adapter.isEnabled()) {
                try {
                    if (adapter.startLeScan(this)) {
                        scanning = adapter;
                    }
                } catch (SecurityException e) {
                    Log.e(TAG, "search: " + e);
                }
            }
            // The timer is posted in every case, so onSearchStopped follows after time
            // milliseconds unless a cancel comes first.
            main().postDelayed(this, time);
        }

        @Override
        public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
            // Scan results arrive on a binder thread. Posting them keeps all reads of found and
            // mSearch on the main thread.
            main().post(new Runnable() {
                @Override
                public void run() {
                    // The mSearch check drops results still in flight from a search that has been
                    // ended or replaced.
                    if (mSearch == Search.this && found.add(device.getAddress())) {
                        response.onDeviceFounded(new SearchResult(device));
                    }
                }
            });
        }

        @Override
        public void run() {
            end(true);
        }

        void end(boolean stopped) {
            // Removing the timer keeps a canceled search from also reporting onSearchStopped
            // later.
            main().removeCallbacks(this);
            if (scanning != null) {
                try {
                    scanning.stopLeScan(this);
                } catch (SecurityException e) {
                    Log.e(TAG, "search: " + e);
                }
                scanning = null;
            }
            // Only the current search clears the field, so ending an old search never wipes out a
            // newer one.
            if (mSearch == this) {
                mSearch = null;
            }
            if (stopped) {
                response.onSearchStopped();
            } else {
                response.onSearchCanceled();
            }
        }
    }

    /* ----------------------------------- connection --------------------------------- */

    /**
     * Connects to mac and discovers its services, retrying and timing out as options say. An
     * already connected device answers at once.
     */
    public void connect(String mac, BleConnectOptions options, final BleConnectResponse response) {
        final Connection old = CONNECTIONS.get(mac);
        // A profile exists only after discovery has succeeded, so this branch means the link is
        // fully set up.
        if (old != null && old.profile != null) {
            // The response is posted rather than called directly, so it always comes later on the
            // main thread, as in the other outcomes.
            main().post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_SUCCESS, old.profile);
                }
            });
            return;
        }
        if (old != null) {
            // A connect to this MAC is already under way. This response joins the waiting list and
            // is answered together with the first one.
            old.waiting.add(response);
            return;
        }
        BluetoothAdapter adapter = adapter();
        // checkBluetoothAddress accepts only the upper-case "AA:BB:CC:DD:EE:FF" form, so a
        // lower-case MAC fails here.
        if (adapter == null || !adapter.isEnabled() || !BluetoothAdapter.checkBluetoothAddress(mac)) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    response.onResponse(REQUEST_FAILED, null);
                }
            });
            return;
        }
        Connection c = new Connection(mContext, adapter.getRemoteDevice(mac),
                options != null ? options : new BleConnectOptions.Builder().build(), response);
        // Stored in the map before connecting, so a second connect call for the same MAC joins
        // this one instead of opening another link.
        CONNECTIONS.put(mac, c);
        c.connect();
    }

    /**
     * Drops the link to mac with its pending requests; nothing more is reported for them.
     */
    public void disconnect(String mac) {
        // Removed from the map before closing, so a later connect to the same MAC starts a new
        // Connection.
        Connection c = CONNECTIONS.remove(mac);
        if (c != null) {
            c.close();
        }
    }

    /**
     * Drops the requests to mac that have not started yet (of any type).
     */
    public void clearRequest(String mac, int type) {
        Connection c = CONNECTIONS.get(mac);
        if (c != null) {
            // Only queued requests are dropped. A request already sent keeps running and still
            // gets its response.
            c.queue.clear();
        }
    }

    /**
     * BluetoothProfile.STATE_DISCONNECTED (0), STATE_CONNECTING (1), STATE_CONNECTED (2) or
     * STATE_DISCONNECTING (3).
     */
    public int getConnectStatus(String mac) {
        Connection c = CONNECTIONS.get(mac);
        // A MAC with no entry in the map reports STATE_DISCONNECTED.
        return c == null ? BluetoothProfile.STATE_DISCONNECTED : c.state;
    }

    /**
     * Enables notifications of the characteristic; its values then come to response.onNotify.
     */
    public void notify(String mac, UUID service, UUID character, BleNotifyResponse response) {
        enqueue(mac, new Request(Request.NOTIFY, service, character, null, response));
    }

    public void write(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Request(Request.WRITE, service, character, value, response));
    }

    /**
     * A write without response from the device; response tells that it was sent.
     */
    public void writeNoRsp(String mac, UUID service, UUID character, byte[] value, BleWriteResponse response) {
        enqueue(mac, new Request(Request.WRITE_NO_RSP, service, character, value, response));
    }

    private static void enqueue(String mac, final Request r) {
        Connection c = CONNECTIONS.get(mac);
        // Requests are accepted only once discovery has produced a profile. Otherwise they fail,
        // posted so the response still comes asynchronously.
        if (c == null || c.profile == null) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    r.respond(REQUEST_FAILED);
                }
            });
            return;
        }
        c.queue.add(r);
        // next() starts the request only when nothing else is running; otherwise it waits until
        // finish() calls next() again.
        c.next();
    }

    private static class Request {
        static final int NOTIFY = 1, WRITE = 2, WRITE_NO_RSP = 3;
        final int type;
        final UUID service, character;
        final byte[] value;
        /**
         * Either a BleNotifyResponse or a BleWriteResponse; respond() tells the two apart.
         */
        final Object response;

        Request(int type, UUID service, UUID character, byte[] value, Object response) {
            this.type = type;
            this.service = service;
            this.character = character;
            this.value = value;
            this.response = response;
        }

        /**
         * Any other response type, including null, gets no callback.
         */
        void respond(int code) {
            if (response instanceof BleNotifyResponse) {
                ((BleNotifyResponse) response).onResponse(code);
            } else if (response instanceof BleWriteResponse) {
                ((BleWriteResponse) response).onResponse(code);
            }
        }
    }

    /**
     * One device's link. The GATT callbacks are moved onto the main thread.
     */
    private static class Connection extends BluetoothGattCallback {
        final Context context;
        final BluetoothDevice device;
        final BleConnectOptions options;
        BleConnectResponse connectResponse;
        /**
         * Responses of connect calls made while this link was still being set up. They are
         * answered after connectResponse.
         */
        final List<BleConnectResponse> waiting = new ArrayList<>();
        BluetoothGatt gatt;
        /**
         * Becomes STATE_CONNECTED when the link comes up, before discovery, so a device may report
         * connected while requests still fail because there is no profile yet.
         */
        int state = BluetoothProfile.STATE_DISCONNECTED;
        /**
         * Non-null exactly while the link is usable: it is set after discovery and cleared by end
         * and close.
         */
        BleGattProfile profile;
        /**
         * Counters compared against the retry options. discoverTries is reset for every new link.
         */
        int connectTries, discoverTries;
        /**
         * Set by end and close. Once it is set, late GATT callbacks and timers do nothing.
         */
        boolean closed;
        final LinkedList<Request> queue = new LinkedList<>();
        Request current;
        /**
         * Notification targets keyed "service/characteristic". Each characteristic has at most one
         * target; a newer notify request replaces the older one.
         */
        final Map<String, BleNotifyResponse> notifies = new HashMap<>();

        private final Runnable connectTimeout = new Runnable() {
            @Override
            public void run() {
                connectFailed();
            }
        };
        private final Runnable discoverTimeout = new Runnable() {
            @Override
            public void run() {
                discoverFailed();
            }
        };
        private final Runnable requestTimeout = new Runnable() {
            @Override
            public void run() {
                finish(REQUEST_FAILED);
            }
        };

        Connection(Context context, BluetoothDevice device, BleConnectOptions options, BleConnectResponse response) {
            this.context = context;
            this.device = device;
            this.options = options;
            this.connectResponse = response;
        }

        void connect() {
            state = BluetoothProfile.STATE_CONNECTING;
            try {
                // autoConnect false asks for a direct connection, and TRANSPORT_LE keeps dual-mode
                // devices on LE.
                gatt = device.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
            } catch (SecurityException e) {
                Log.e(TAG, "connect: " + e);
                gatt = null;
            }
            if (gatt == null) {
                // Without a GATT object the failure path runs on the next main-loop turn and uses
                // up a retry like any other failure.
                main().post(connectTimeout);
            } else {
                main().postDelayed(connectTimeout, options.getConnectTimeout());
            }
        }

        void connectFailed() {
            main().removeCallbacks(connectTimeout);
            main().removeCallbacks(discoverTimeout);
            closeGatt();
            if (closed) {
                return;
            }
            // With a retry count of 2: failures at tries 0 and 1 reconnect, and the failure at try
            // 2 ends the link, so the device gets three attempts in all.
            if (connectTries++ < options.getConnectRetry()) {
                connect();
                return;
            }
            end();
            // end() runs first, so the map no longer holds this Connection when the responses hear
            // of the failure. A response that calls connect again therefore starts a new link.
            respondConnect(REQUEST_FAILED, null);
        }

        private void respondConnect(int code, BleGattProfile p) {
            // The first caller is answered first, then the waiting ones in order. Both fields are
            // cleared before any callback runs, so a response that reconnects starts with empty
            // lists.
            List<BleConnectResponse> all = new ArrayList<>(waiting);
            all.add(0, connectResponse);
            connectResponse = null;
            waiting.clear();
            for (BleConnectResponse r : all) {
                if (r != null) {
                    r.onResponse(code, p);
                }
            }
        }

        void discover() {
            // If discoverServices returns false, the timeout path runs at once and counts as a
            // retry.
            if (gatt.discoverServices()) {
                main().postDelayed(discoverTimeout, options.getServiceDiscoverTimeout());
            } else {
                main().post(discoverTimeout);
            }
        }

        void discoverFailed() {
            main().removeCallbacks(discoverTimeout);
            if (closed || gatt == null) {
                return;
            }
            // Counted the same way as connectTries. When discovery retries run out, the whole link
            // is retried as a connect failure.
            if (discoverTries++ < options.getServiceDiscoverRetry()) {
                discover();
            } else {
                connectFailed();
            }
        }

        /**
         * Leaves the process-wide map: the link is gone and pending requests fail.
         */
        void end() {
            closed = true;
            state = BluetoothProfile.STATE_DISCONNECTED;
            profile = null;
            // Removed only if the map still points to this Connection; a newer one for the same
            // MAC is left alone.
            if (CONNECTIONS.get(device.getAddress()) == this) {
                CONNECTIONS.remove(device.getAddress());
            }
            main().removeCallbacks(requestTimeout);
            // The running request comes first, then the queued ones in order, and all of them fail
            // with REQUEST_FAILED.
            List<Request> pending = new ArrayList<>(queue);
            if (current != null) {
                pending.add(0, current);
            }
            current = null;
            queue.clear();
            for (Request r : pending) {
                r.respond(REQUEST_FAILED);
            }
        }

        /**
         * Closed by the app: nothing more is reported.
         */
        void close() {
            // Unlike end(), no response is told anything: pending callbacks are dropped, not
            // failed.
            closed = true;
            state = BluetoothProfile.STATE_DISCONNECTED;
            profile = null;
            queue.clear();
            current = null;
            connectResponse = null;
            waiting.clear();
            main().removeCallbacks(connectTimeout);
            main().removeCallbacks(discoverTimeout);
            main().removeCallbacks(requestTimeout);
            closeGatt();
        }

        private void closeGatt() {
            if (gatt != null) {
                try {
                    gatt.disconnect();
                    gatt.close();
                } catch (SecurityException e) {
                    Log.e(TAG, "close: " + e);
                }
                // Clearing gatt makes any later callback from the old object fail the g != gatt
                // checks.
                gatt = null;
            }
        }

        /* Requests, one at a time. */

        void next() {
            // Enforces one request at a time: a running request, an empty queue or a closed link
            // stops here.
            if (current != null || queue.isEmpty() || closed) {
                return;
            }
            current = queue.poll();
            BluetoothGattService service = gatt.getService(current.service);
            // An unknown service or characteristic leaves ch null and started false, so the
            // request fails on the next loop turn.
            BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(current.character);
            boolean started = false;
            try {
                if (ch != null && current.type == Request.NOTIFY) {
                    // Registered before the descriptor write, so values that arrive during the
                    // write are delivered. finish removes it if enabling fails.
                    notifies.put(key(current.service, current.character), (BleNotifyResponse) current.response);
                    if (gatt.setCharacteristicNotification(ch, true)) {
                        BluetoothGattDescriptor d = ch.getDescriptor(CLIENT_CONFIG);
                        if (d == null) {
                            // No configuration descriptor: local enabling is all there is.
                            main().post(new Runnable() {
                                @Override
                                public void run() {
                                    finish(REQUEST_SUCCESS);
                                }
                            });
                            return;
                        }
                        // Indications are chosen only for a characteristic that can indicate but
                        // not notify. When both are possible, notifications are used.
                        boolean indicate = (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0
                                && (ch.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) == 0;
                        d.setValue(indicate ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                        started = gatt.writeDescriptor(d);
                    }
                } else if (ch != null) {
                    // A WRITE_NO_RSP request still waits for onCharacteristicWrite before the next
                    // request starts.
                    ch.setWriteType(current.type == Request.WRITE_NO_RSP
                            ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                            : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                    ch.setValue(current.value);
                    started = gatt.writeCharacteristic(ch);
                }
            } catch (SecurityException e) {
                Log.e(TAG, "request: " + e);
            }
            if (started) {
                // A started request ends either through a GATT callback or through this timeout,
                // whichever comes first.
                main().postDelayed(requestTimeout, REQUEST_TIMEOUT);
            } else {
                // Posted, so respond and the next request never run inside next() on the caller's
                // stack.
                main().post(new Runnable() {
                    @Override
                    public void run() {
                        finish(REQUEST_FAILED);
                    }
                });
            }
        }

        void finish(int code) {
            main().removeCallbacks(requestTimeout);
            Request r = current;
            // A late callback or timeout after the request has already ended finds no current
            // request and is ignored.
            if (r == null) {
                return;
            }
            current = null;
            if (r.type == Request.NOTIFY && code != REQUEST_SUCCESS) {
                notifies.remove(key(r.service, r.character));
            }
            r.respond(code);
            // Each finished request starts the next one, so the queue keeps moving in order.
            next();
        }

        static String key(UUID service, UUID character) {
            // UUID.toString joined with "/" gives one map key per service and characteristic pair.
            return service + "/" + character;
        }

        /* GATT callbacks, moved onto the main thread. */

        @Override
        public void onConnectionStateChange(final BluetoothGatt g, final int status, final int newState) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    // Callbacks from a closed Connection, or from a GATT object that has since
                    // been replaced, are dropped.
                    if (closed || g != gatt) {
                        return;
                    }
                    // Discovery starts only after a successful connect. discoverTries is reset so
                    // every new link gets all its retries.
                    if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                        main().removeCallbacks(connectTimeout);
                        state = BluetoothProfile.STATE_CONNECTED;
                        discoverTries = 0;
                        discover();
                    } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                        // Before discovery, a drop is a connect failure and may be retried. After
                        // it, the link is over and all pending requests fail.
                        if (profile == null) {
                            connectFailed();
                        } else {
                            closeGatt();
                            end();
                        }
                    }
                }
            });
        }

        @Override
        public void onServicesDiscovered(final BluetoothGatt g, final int status) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    // The profile != null check ignores a second discovery result for a link that
                    // is already set up.
                    if (closed || g != gatt || profile != null) {
                        return;
                    }
                    if (status != BluetoothGatt.GATT_SUCCESS) {
                        discoverFailed();
                        return;
                    }
                    main().removeCallbacks(discoverTimeout);
                    profile = new BleGattProfile(g.getServices());
                    respondConnect(REQUEST_SUCCESS, profile);
                    next();
                }
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, final int status) {
            // Descriptor writes come from notify requests and characteristic writes from write
            // requests; either one finishes the current request.
            requestDone(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            requestDone(g, status);
        }

        private void requestDone(final BluetoothGatt g, final int status) {
            main().post(new Runnable() {
                @Override
                public void run() {
                    if (!closed && g == gatt) {
                        finish(status == BluetoothGatt.GATT_SUCCESS ? REQUEST_SUCCESS : REQUEST_FAILED);
                    }
                }
            });
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            final UUID service = ch.getService().getUuid();
            final UUID character = ch.getUuid();
            // The value is copied on the binder thread before posting, and a null value becomes an
            // empty array.
            final byte[] copy = value == null ? new byte[0] : value.clone();
            main().post(new Runnable() {
                @Override
                public void run() {
                    // Values for a characteristic with no registered notify target are dropped.
                    BleNotifyResponse r = closed ? null : notifies.get(key(service, character));
                    if (r != null) {
                        r.onNotify(service, character, copy);
                    }
                }
            });
        }

        /**
         * Before Android 13 the value comes on the characteristic.
         */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            // Delegates with the characteristic's own value, so both callback forms reach the same
            // delivery code.
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
