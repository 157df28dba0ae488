/*
 * Walks the device's network interfaces in the order the system lists them and returns the first
 * IPv4 address on an interface that is up and not loopback.
 */
package com.zenrotec.Property.Utils;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * 本机当前的 IP 地址（收费时上报给服务器）
 */
public class IpAddressInfo {

    private final Context mContext;

    public IpAddressInfo(Context context) {
        mContext = context;
    }

    /**
     * 第一个已启用网卡的 IPv4 地址（不含回环）；没有网络时为 "0.0.0.0"
     */
    public String getIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Because down and loopback interfaces are skipped, a device with only the
                // loopback interface up gets the fallback address.
                if (!networkInterface.isUp() || networkInterface.isLoopback()) {
                    continue;
                }
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            e.printStackTrace();
        }
        return "0.0.0.0";
    }
}
