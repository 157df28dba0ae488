// Stand-in for the DH BLE lock SDK's com.dh.bluelock.pub.BlueLockPub (not served; a device SDK),
// over Android's Bluetooth LE API. A lock is an LE device whose advertised name is "DHLOCK"
// followed by its device id; it offers service SERVICE with one characteristic COMMAND that is
// written and notifies. Every call is one command, written as UTF-8 text
// "OP|deviceId|password|args..." (OP: OPEN, CLOCK yyyyMMddHHmmss, CONF communityNo|buildingNo|
// unitNo|sectors, UNITS n,n,..., DELUNITS from|to, PSW newPassword); the lock answers with a
// notification of one byte, the result code (0 done; for OPEN 1 failed, 4 wrong password,
// 5 time not valid). Commands run one at a time, each on its own connection, and every result
// comes to the callback on the main looper: scanDevice reports each lock once and then its end;
// a lock that can't be reached or doesn't answer within 10 s gives 1 (OPEN) or -1.
package com.dh.bluelock.pub;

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

import com.dh.bluelock.imp.BlueLockPubCallBackBase;
import com.dh.bluelock.object.LEDevice;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

public class BlueLockPub {
    public static final String NAME_PREFIX = "DHLOCK";
    public static final UUID SERVICE = UUID.fromString("0000fee0-0000-1000-8000-00805f9b34fb");
    public static final UUID COMMAND = UUID.fromString("0000fee1-0000-1000-8000-00805f9b34fb");
    private static final int TIMEOUT = 10000;
    private static final String TAG = "BlueLockPub";
    private static BlueLockPub sInstance;

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final LinkedList<Command> mQueue = new LinkedList<>();
    private Command mCurrent;
    private BlueLockPubCallBackBase mCallBack;
    private int mLockMode;
    private Scan mScan;

    private BlueLockPub(Context context) {
        mContext = context.getApplicationContext();
    }

    /** The one controller; the same object on every call. */
    public static synchronized BlueLockPub bleLockInit(Context context) {
        if (sInstance == null) sInstance = new BlueLockPub(context);
        return sInstance;
    }

    public void setResultCallBack(BlueLockPubCallBackBase callBack) {
        mCallBack = callBack;
    }

    public void removeResultCallBack(BlueLockPubCallBackBase callBack) {
        if (mCallBack == callBack) mCallBack = null;
    }

    public void setLockMode(int lockMode, String param, boolean flag) {
        mLockMode = lockMode;
    }

    private BluetoothAdapter adapter() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    /** Scans for scanMillis ms (a scan still running ends first); may be called from any thread. */
    public void scanDevice(final int scanMillis) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScan != null) mScan.end();
                mScan = new Scan();
                mScan.start(scanMillis);
            }
        });
    }

    public void stopScanDevice() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mScan != null) mScan.stop();
                mScan = null;
            }
        });
    }

    private class Scan implements BluetoothAdapter.LeScanCallback, Runnable {
        private final Set<String> found = new HashSet<>();
        private BluetoothAdapter scanning;

        void start(int millis) {
            BluetoothAdapter adapter = adapter();
            try {
                if (adapter != null && adapter.isEnabled() && adapter.startLeScan(this)) scanning = adapter;
            } catch (SecurityException e) {
                Log.e(TAG, "scan: " + e);
            }
            mHandler.postDelayed(this, millis);
        }

        @Override
        public void onLeScan(final BluetoothDevice device, final int rssi, byte[] scanRecord) {
            final String name;
            try {
                name = device.getName();
            } catch (SecurityException e) {
                return;
            }
            if (name == null || !name.startsWith(NAME_PREFIX)) return;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    String id = name.substring(NAME_PREFIX.length()).trim();
                    if (mScan == Scan.this && found.add(id) && mCallBack != null) {
                        mCallBack.scanDeviceCallBack(new LEDevice(id, device.getAddress()), rssi, 0);
                    }
                }
            });
        }

        /** The time is up. */
        @Override
        public void run() {
            end();
        }

        void end() {
            stop();
            if (mScan == this) mScan = null;
            if (mCallBack != null) mCallBack.scanDeviceEndCallBack(0);
        }

        void stop() {
            mHandler.removeCallbacks(this);
            if (scanning != null) {
                try {
                    scanning.stopLeScan(this);
                } catch (SecurityException e) {
                    Log.e(TAG, "scan: " + e);
                }
                scanning = null;
            }
        }
    }

    public void oneKeyOpenDevice(LEDevice device, String deviceId, String password) {
        run(device, "OPEN", deviceId, password);
    }

    public void oneKeyDelCommunityUnit(LEDevice device, String deviceId, String password, int from, int to) {
        run(device, "DELUNITS", deviceId, password, String.valueOf(from), String.valueOf(to));
    }

    public void oneKeyConfDeviceIdAndUnit(LEDevice device, String deviceId, String password, int communityNo,
                                          int buildingNo, String unitNo, String[] sectors) {
        run(device, "CONF", deviceId, password, String.valueOf(communityNo), String.valueOf(buildingNo), unitNo,
                String.join(",", sectors));
    }

    public void oneKeyConfCommunityUnit(LEDevice device, String deviceId, String password, List<Integer> unitNos) {
        StringBuilder nos = new StringBuilder();
        for (Integer no : unitNos) nos.append(nos.length() == 0 ? "" : ",").append(no);
        run(device, "UNITS", deviceId, password, nos.toString());
    }

    public void oneKeyChangeDevPsw(LEDevice device, String deviceId, String password, String newPassword) {
        run(device, "PSW", deviceId, password, newPassword);
    }

    public void oneKeySetClock(LEDevice device, String deviceId, String password, Date time) {
        run(device, "CLOCK", deviceId, password, new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(time));
    }

    private void run(LEDevice device, String op, String... args) {
        StringBuilder text = new StringBuilder(op);
        for (String a : args) text.append('|').append(a == null ? "" : a);
        final Command c = new Command(op, device == null ? null : device.getAddress(), text.toString());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mQueue.add(c);
                next();
            }
        });
    }

    private void next() {
        if (mCurrent != null || mQueue.isEmpty()) return;
        mCurrent = mQueue.poll();
        mCurrent.start();
    }

    /** The result to the callback of the command's kind. */
    private void report(String op, int code) {
        BlueLockPubCallBackBase cb = mCallBack;
        if (cb == null) return;
        switch (op) {
            case "OPEN":
                cb.openCloseDeviceCallBack(code, mLockMode);
                break;
            case "CLOCK":
                cb.setClockCallBack(code);
                break;
            case "CONF":
                cb.confDeviceIdAndUnitCallBack(code);
                break;
            case "UNITS":
                cb.confCommunityUnitCallBack(code);
                break;
            case "DELUNITS":
                cb.delCommunityUnitCallBack(code);
                break;
            case "PSW":
                cb.modifyDevicePasswordCallBack(code);
                break;
        }
    }

    /** One command on its own connection: connect, discover, enable notifications, write, answer. */
    private class Command extends BluetoothGattCallback implements Runnable {
        final String op, address;
        final byte[] text;
        BluetoothGatt gatt;
        boolean done;

        Command(String op, String address, String text) {
            this.op = op;
            this.address = address;
            this.text = text.getBytes(StandardCharsets.UTF_8);
        }

        void start() {
            BluetoothAdapter adapter = adapter();
            if (adapter == null || !adapter.isEnabled() || address == null || !BluetoothAdapter.checkBluetoothAddress(address)) {
                finish(-1);
                return;
            }
            mHandler.postDelayed(this, TIMEOUT);
            try {
                BluetoothGatt g = adapter.getRemoteDevice(address).connectGatt(mContext, false, this, BluetoothDevice.TRANSPORT_LE);
                if (gatt == null) gatt = g;
                if (g == null) finish(-1);
            } catch (SecurityException e) {
                Log.e(TAG, "connect: " + e);
                finish(-1);
            }
        }

        /** The time is up. */
        @Override
        public void run() {
            finish(-1);
        }

        /** Ends the command (once), then the next one runs. -1: no answer. */
        void finish(final int code) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (done) return;
                    done = true;
                    mHandler.removeCallbacks(Command.this);
                    if (gatt != null) {
                        try {
                            gatt.disconnect();
                            gatt.close();
                        } catch (SecurityException e) {
                            Log.e(TAG, "close: " + e);
                        }
                    }
                    mCurrent = null;
                    report(op, code == -1 && op.equals("OPEN") ? 1 : code);
                    next();
                }
            });
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            gatt = g;
            try {
                if (status == BluetoothGatt.GATT_SUCCESS && newState == BluetoothProfile.STATE_CONNECTED) {
                    if (!g.discoverServices()) finish(-1);
                } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
                    finish(-1);
                }
            } catch (SecurityException e) {
                finish(-1);
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            BluetoothGattService service = status == BluetoothGatt.GATT_SUCCESS ? g.getService(SERVICE) : null;
            BluetoothGattCharacteristic ch = service == null ? null : service.getCharacteristic(COMMAND);
            try {
                if (ch == null || !g.setCharacteristicNotification(ch, true)) {
                    finish(-1);
                    return;
                }
                ch.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                ch.setValue(text);
                if (!g.writeCharacteristic(ch)) finish(-1);
            } catch (SecurityException e) {
                finish(-1);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic ch, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) finish(-1);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch, byte[] value) {
            if (COMMAND.equals(ch.getUuid()) && value != null && value.length > 0) finish(value[0]);
        }

        /** Before Android 13 the value comes on the characteristic. */
        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic ch) {
            onCharacteristicChanged(g, ch, ch.getValue());
        }
    }
}
