/*
 * Every state query goes through getActiveInfo, which returns the active NetworkInfo or null when
 * the lookup throws. A missing service or permission therefore reads as no network. getNetworkType
 * turns that info into a byte code, and getNetType turns the code into text. Several public
 * methods only forward to another method and give the same answer. The IP lookup tries the network
 * interfaces first and falls back to the Wi-Fi manager.
 */
package com.qihoo360.newssdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import org.apache.http.conn.util.InetAddressUtils;

/**
 * Network state of the device: connectivity, Wi-Fi/mobile, the 2g/3g/4g class sent as net= and
 * the IP address.
 */
public class NetworkUtils {

    /**
     * Read once when the class loads, so later changes to the SDK debug flag do not affect the
     * stack logging below.
     */
    private static final boolean debug = NewsSDK.isDebug();
    private static final String tag = NetworkUtils.class.getSimpleName();

    /**
     * The lowest byte is printed first, so bytes b0 to b3, from lowest to highest, print as
     * b0.b1.b2.b3. The & 0xFF after each shift removes sign-extended bits, so a top byte of 200
     * prints as 200 rather than a negative number.
     */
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
                    // The text form is tested because InetAddressUtils works on strings, and IPv6
                    // entries fail that test and are skipped. Interfaces are not filtered by
                    // state, so enumeration order decides which address wins.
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

    /**
     * The Wi-Fi manager is used only when the interface scan finds nothing. The result is null
     * only if the Wi-Fi lookup also throws.
     */
    public static String getIpAddress2() {
        String ip = getNetworkInterfaceIp();
        if (!TextUtils.isEmpty(ip)) {
            return ip;
        }
        return getWifiIpAddress();
    }

    // 网络类型：0 无网络或未知，1 2G，2 3G，3 4G，4 Wi-Fi
    private static final byte TYPE_NONE = 0;
    private static final byte TYPE_2G = 1;
    private static final byte TYPE_3G = 2;
    private static final byte TYPE_4G = 3;
    private static final byte TYPE_WIFI = 4;

    private static NetworkInfo getActiveInfo(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo();
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * Requires a connected network, not just an active one. isNetworkConnected and isConnected
     * return this same value.
     */
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isNetworkConnected(Context context) {
        return isNetworkAvailable(context);
    }

    public static boolean isConnected(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * Only the type of the active network is checked. isWifiConnected and isWifiAvailable return
     * this same value.
     */
    public static boolean isWifi(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isWifiConnected(Context context) {
        return isWifi(context);
    }

    public static boolean isWifiAvailable(Context context) {
        return isWifi(context);
    }

    public static boolean isMobile(Context context) {
        NetworkInfo info = getActiveInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /**
     * @return 0 无网络或未知，1 2G，2 3G，3 4G，4 Wi-Fi
     */
    public static byte getNetworkType(Context context) {
        NetworkInfo info = getActiveInfo(context);
        // No active network, a failed lookup and a network that is still connecting all give
        // TYPE_NONE.
        if (info == null || !info.isConnected()) {
            return TYPE_NONE;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return TYPE_WIFI;
        }
        // Active types other than Wi-Fi and mobile, such as Ethernet, report TYPE_NONE even when
        // connected.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return TYPE_NONE;
        }
        // IWLAN and NR are grouped with LTE as TYPE_4G. Any subtype not listed here, including
        // NETWORK_TYPE_UNKNOWN, gives TYPE_NONE.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return TYPE_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return TYPE_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
            case TelephonyManager.NETWORK_TYPE_NR:
                return TYPE_4G;
            default:
                return TYPE_NONE;
        }
    }

    /**
     * 网络类型文字："wifi"、"2g"、"3g"、"4g"，无网络或未知时为空串
     */
    public static String getNetType(Context context) {
        // Example: a connected mobile network with subtype HSPA gives TYPE_3G and then "3g".
        switch (getNetworkType(context)) {
            case TYPE_WIFI:
                return "wifi";
            case TYPE_2G:
                return "2g";
            case TYPE_3G:
                return "3g";
            case TYPE_4G:
                return "4g";
            default:
                return "";
        }
    }

    /**
     * Returns the same text as getNetType, such as "wifi" or "4g", as does getChannelId.
     */
    public static String getSsid(Context context) {
        return getNetType(context);
    }

    public static String getChannelId(Context context) {
        return getNetType(context);
    }

    /**
     * 是否不上传设备号（没有不上传的规则，始终上传）
     */
    public static boolean shouldSkipDeviceId(Context context) {
        return false;
    }
}
