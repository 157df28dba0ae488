/*
 * Lazily creates one BluetoothClient on the first call and returns that same instance afterwards;
 * synchronized so two concurrent first calls cannot create two clients.
 */
package com.zenrotec.Property.Utils;

import com.zenrotec.goldensteward.library.BluetoothClient;

/**
 * 全应用共用的一个蓝牙客户端（门禁开门、配置设备时连接、通知、写入、断开都经它），
 * 第一次取用时以 Application 为 Context 建立。
 */
public class ClientManager {

    private static BluetoothClient mClient;

    private ClientManager() {
    }

    public static synchronized BluetoothClient getClient() {
        if (mClient == null) {
            mClient = new BluetoothClient(GSApplication.getInstance());
        }
        return mClient;
    }
}
