/*
 * Opens a lift reader by writing a key over Bluetooth LE. Each openDoor call builds one Open,
 * which serves both as the GATT callback and as the timeout Runnable. start checks the adapter and
 * the address, arms a TIMEOUT timer and connects. onConnectionStateChange starts service
 * discovery, onServicesDiscovered writes eKey as UTF-8 to KEY_CHARACTERISTIC, and
 * onCharacteristicWrite reports the outcome. Every path ends in finish, which runs on the main
 * looper: the first result wins, and any later result is dropped.
 */
package com.synotor.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * A lift (elevator) reader and the open call. openDoor connects to the reader at devMac over
 * Bluetooth LE, finds the reader's service and writes the room's key (eKey) to its key
 * characteristic; the reader opens when it accepts the key. The result comes to the callback on
 * the main looper: 0, or one of the ERROR_ codes.
 */
public class LibDevModel {
    /** The reader could not be reached (no connection within the time). */
    public static final int ERROR_NO_DEVICE = -1;
    /** Bluetooth is off or missing, or the address is not one. */
    public static final int ERROR_BLUETOOTH = -2;
    /** The device has no reader service or key characteristic. */
    public static final int ERROR_NO_SERVICE = -3;
    /** The reader refused the key. */
    public static final int ERROR_WRITE = -4;

    /** The reader's service and the characteristic the key is written to. */
    public static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
    public static final UUID KEY_CHARACTERISTIC = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb");
    /**
     * Milliseconds from start until the attempt gives up with ERROR_NO_DEVICE, so 10000 is ten
     * seconds.
     */
    static final int TIMEOUT = 10000;
    private static final String TAG = "LibDevModel";

    /**
     * checkBluetoothAddress accepts only the colon-separated upper-case hex form, so a lower-case
     * devMac is rejected with ERROR_BLUETOOTH. devSn and devType are not read by openDoor.
     */
    public String devMac;
    public String devSn;
    public String eKey;
    public int devType;

    /**
     * Returns at once; the result reaches callback later on the main thread. Each call starts its
     * own independent attempt, with its own timer and connection.
     */
    public static void openDoor(Context context, LibDevModel device, LibInterface.ManagerCallback callback) {
        new Open(context.getApplicationContext(), device, callback).start();
    }

    /** One open: connect, discover, write the key, report once, disconnect. */
    private static class Open extends BluetoothGattCallback implements Runnable {
        /**
         * The timer and result delivery both go through this main-looper handler, so done and the
         * timer are only touched on the main thread.
         */
        private final Handler main = new Handler(Looper.getMainLooper());
        private final Context context;
        private final LibDevModel device;
        private final LibInterface.ManagerCallback callback;
        private BluetoothGatt gatt;
        /**
         * Set once a result has been delivered. It stops a second report when the timer and a GATT
         * callback race each other.
         */
        private boolean done;

        Open(Context context, LibDevModel device, LibInterface.ManagerCallback callback) {
            this.context = context;
            this.device = device;
            this.callback = callback;
        }

        void start() {
            BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
            if (adapter == null || !adapter.isEnabled() || device.devMac == null
                    || !BluetoothAdapter.checkBluetoothAddress(device.devMac)) {
                finish(ERROR_BLUETOOTH);
                return;
            }
            // The timer is armed before connecting, so a connect that never calls back still ends
            // with ERROR_NO_DEVICE after TIMEOUT ms.
            main.postDelayed(this, TIMEOUT);
            try {
                BluetoothDevice remote = adapter.getRemoteDevice(device.devMac);
                BluetoothGatt g = remote.connectGatt(context, false, this, BluetoothDevice.TRANSPORT_LE);
                // A connection callback may already have stored gatt before connectGatt returns;
                // the returned handle is kept only if none is set yet.
                if (gatt == null) gatt = g;
                // A null handle means no connection attempt was started; finish then cancels the
                // timer.
                if (g == null) finish(ERROR_NO_DEVICE);
            } catch (SecurityException e) {
                Log.e(TAG, "connect: " + e);
                finish(ERROR_BLUETOOTH);
            }
        }

        /** The time is up. */
        @Override
        public void run() {
            finish(ERROR_NO_DEVICE);
        }

        /**
         * May be called from GATT callback threads, so the work is posted to the main looper,
         * which handles the reports one at a time. Only the first report cancels the timer,
         * disconnects and closes the connection, and calls back with a null Bundle.
         */
        void finish(final int result) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    if (done) return;
                    done = true;
                    main.removeCallbacks(Open.this);
                    if (gatt != null) {
                        try {
                            gatt.disconnect();
                            gatt.close();
                        } catch (SecurityException e) {
                            Log.e(TAG, "close: " + e);
                        }
                    }
                    if (callback != null) callback.setResult(result, null);
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // The callback's handle is stored so finish can close it even if connectGatt has not
            // returned yet.
            gatt = g;
            try {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    // false means the discovery request was not started; this is reported as
                    // ERROR_NO_SERVICE.
                    if (!g.discoverServices()) finish(ERROR_NO_SERVICE);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    finish(ERROR_NO_DEVICE);
                }
            } catch (SecurityException e) {
                finish(ERROR_BLUETOOTH);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            // A failed discovery, a missing SERVICE and a missing KEY_CHARACTERISTIC all lead to
            // the same ERROR_NO_SERVICE.
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE) : null;
            BluetoothGattCharacteristic key = service == null ? null : service.getCharacteristic(KEY_CHARACTERISTIC);
            if (key == null) {
                finish(ERROR_NO_SERVICE);
                return;
            }
            // The default write type asks the reader to acknowledge, so onCharacteristicWrite
            // carries the reader's answer.
            key.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            // A null eKey is written as zero bytes. In UTF-8 a non-ASCII character takes more than
            // one byte.
            key.setValue(device.eKey == null ? new byte[0] : device.eKey.getBytes(StandardCharsets.UTF_8));
            try {
                // false means the write was not queued, so no onCharacteristicWrite will follow;
                // the failure is reported here instead.
                if (!g.writeCharacteristic(key)) finish(ERROR_WRITE);
            } catch (SecurityException e) {
                finish(ERROR_BLUETOOTH);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // Any non-success GATT status from the reader maps to ERROR_WRITE.
            finish(status == BluetoothGatt.GATT_SUCCESS ? 0 : ERROR_WRITE);
        }
    }
}
