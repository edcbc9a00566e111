package com.qihoo360.newssdk.request.tt;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request3.TtRequestManager;
import com.qihoo360.newssdk.util.DensityUtils;

import java.net.URLEncoder;

public class DeviceTokenRequest extends Request {

    public String deviceId = "";
    public String openUdid = "";
    public String osName = "Android";
    public String osVersion = "";

    public int sdkVersion;
    public String deviceModel = "";
    public String country = "";
    public String screenSize = "";
    public String extra1 = "";
    public String extra2 = "";
    public String extra3 = "";
    public String extra4 = "";


    public DeviceTokenRequest(){
        try {
            osVersion = android.os.Build.VERSION.RELEASE;
            sdkVersion = android.os.Build.VERSION.SDK_INT;
            deviceModel = android.os.Build.MODEL;
            country = NewsSDK.getContext().getResources().getConfiguration().locale.getCountry();
            screenSize = DensityUtils.getScreenWidth(NewsSDK.getContext()) + "x" + DensityUtils.getScreenHeight(NewsSDK.getContext());
            openUdid = Secure.getString(NewsSDK.getContext().getContentResolver(), Secure.ANDROID_ID);
            TelephonyManager tm = (TelephonyManager) NewsSDK.getContext().getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = tm.getDeviceId();
        }catch (Exception e){

        }
    }

    @Override
    public String buildUrl() {
        String url = "http://open.snssdk.com/auth/access/device/?"
                + TtRequestManager.buildSignedQuery() + "&"
                + "openudid=" + openUdid + "&"
                + "device_model=" + URLEncoder.encode(deviceModel) + "&"
                + "os_version=" + osVersion + "&"
                + "udid=" + deviceId + "&"
                + "os=" + osName;
        if (NewsSDK.isDebug()) {
            Log.d("RequestToken", url);
        }
        return url;
    }
}
