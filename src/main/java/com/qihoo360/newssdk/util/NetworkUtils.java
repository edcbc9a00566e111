package com.qihoo360.newssdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

public class NetworkUtils {

    private static final boolean debug = NewsSDK.isDebug();
    private static final String tag = NetworkUtils.class.getSimpleName();

    private static String intToIp(int i) {
        return (i & 0xFF) + "." +
                ((i >> 8) & 0xFF) + "." +
                ((i >> 16) & 0xFF) + "." +
                (i >> 24 & 0xFF);
    }

    /**
     * 获取wifi网络下的ip地址
     */
    private static String getWifiIpAddress() {
        try {
            WifiManager wifiManager = (WifiManager) NewsSDK.getContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiinfo = wifiManager.getConnectionInfo();
            int ipAddress = wifiinfo.getIpAddress();
            return intToIp(ipAddress);
        } catch (Throwable e) {
            // Any failure, including a missing Wi-Fi service, yields null.
            if (debug) Logger.logStackTrace(tag);
            return null;
        }
    }

    /**
     * 获取网卡上第一个非回环的IPv4地址
     */
    private static String getNetworkInterfaceIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    // Returns the first non-loopback IPv4 address in enumeration order. IPv6
                    // addresses are skipped.
                    if (!inetAddress.isLoopbackAddress() && InetAddressUtils.isIPv4Address(inetAddress.getHostAddress())) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
            return null;
        } catch (Throwable e) {
            if (debug) Logger.logStackTrace(tag);
            return null;
        }
    }

    public static String getIpAddress2() {
        String ip = getNetworkInterfaceIp();
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        return getWifiIpAddress();
    }
}
