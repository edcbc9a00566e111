package com.qihoo360.newssdk.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

/**
 * Device identifiers: the stable mid (sent as uid=/wid=), IMEI, IMSI, MAC and the IMEI SV token.
 */
public class DeviceIdUtils {

    private static String mid;

    /**
     * 设备唯一标识：ANDROID_ID + IMEI + 序列号 的MD5值，计算一次后缓存
     */
    public static String getMid(Context context) {
        if (mid == null) {
            String androidId = null;
            try {
                androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            } catch (Throwable e) {
            }
            mid = HashUtil.hash((androidId == null ? "" : androidId) + getImei(context) + Build.SERIAL);
        }
        return mid;
    }

    public static String getDeviceId(Context context) {
        return getMid(context);
    }

    public static String getWid(Context context) {
        return getMid(context);
    }

    public static String getUid(Context context) {
        return getMid(context);
    }

    /**
     * IMEI；没有READ_PHONE_STATE权限或读不到时为空串
     */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getImsi(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imsi = tm.getSubscriberId();
            return imsi == null ? "" : imsi;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getMacAddress(Context context) {
        try {
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm.getConnectionInfo();
            String mac = info == null ? null : info.getMacAddress();
            return mac == null ? "" : mac;
        } catch (Throwable e) {
            return "";
        }
    }

    /**
     * 软件版本号（IMEI SV），匿名用户的 token= 参数
     */
    public static String getImeiSvn(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String svn = tm.getDeviceSoftwareVersion();
            return svn == null ? "" : svn;
        } catch (Throwable e) {
            return "";
        }
    }

    public static String getToken(Context context) {
        return getImeiSvn(context);
    }
}
