/*
 * Builds the access-token request URL. It takes the current time in seconds and a 16-character
 * random string and hashes them with the app id, app key, package name and app secret. That hash
 * is sent as chc alongside device and host details from NewsSDK and Build.
 */
package com.qihoo360.newssdk.request.impl;

import android.os.Build;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.DensityUtils;

import java.net.URLEncoder;
import java.security.SecureRandom;

public class SignedRequestUrl extends Request {

    @Override
    public String buildUrl() {
        long ts = System
                .currentTimeMillis() / 1000;
        String rn = randomString(16);
        String ap = NewsSDK.getAppId();
        String sign = NewsSDK.getAppKey();
        String pn = NewsSDK.getPkgName();
        String sk = NewsSDK.getAppSecret();
        // The six values are concatenated in exactly this order before hashing, so reordering them
        // changes chc. The app secret is part of the hash input but is not appended as a
        // parameter.
        String chc = HashUtil.hash(ts + rn + ap
                + sign + pn + sk);

        // Params
        StringBuilder sb = new StringBuilder();
        // Of these parameters, only the model name passes through URLEncoder. sr is the width and
        // height joined by x, for example 1080x1920.
        sb.append(SdkConst.getAccessTokenUrl())
                .append("?ts=" + ts)// 时间戳（秒）
                .append("&rn=" + rn)// 随机字符串（字母和数字）
                .append("&ap=" + ap)
                .append("&sign=" + sign)
                .append("&pn=" + pn)// 包名
                .append("&chc=" + chc)// 签名
                .append("&dd=" + NewsSDK.getImei()) // 设备唯一标识
                .append("&ud=" + NewsSDK.getAndroidId())
                .append("&os=" + "android")// 客户端操作系统
                .append("&ov=" + Build.VERSION.RELEASE)// 客户端操作系统版本
                .append("&dm=" + URLEncoder.encode(Build.MODEL))// 设备型号
                .append("&u=" + NewsSDK.getMid())
                .append("&version=" + NewsSDK.getVersion())// 宿主
                // app版本号
                .append("&market=" + NewsSDK.getMarket())// 宿主
                // app
                // market
                .append("&sdkv=" + 3)
                .append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion())// sdk版本号
                .append("&oa=" + Build.VERSION.SDK_INT) // os api
                .append("&sr=" + DensityUtils.getScreenWidth(NewsSDK.getContext())
                        + "x" + DensityUtils.getScreenHeight(NewsSDK.getContext())) // 分辨率，以“x”分隔
                .append("&ma=" + NewsSDK.getMacAddress()) // mac地址
                .append("&ln=" + NewsSDK.getLanguage())// language
                .append("&cn=" + NewsSDK.getCarrier());// carrier

        return sb.toString();
    }

    /**
     * Draws length independent characters from the 62-character alphabet with
     * SecureRandom.nextInt(62), so each position is uniform; a length of 0 or less returns an
     * empty string.
     */
    public static String randomString(int length) {
        String base = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
        SecureRandom random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            int number = random.nextInt(base.length());
            sb.append(base.charAt(number));
        }
        return sb.toString();
    }

}
