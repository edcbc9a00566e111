/*
 * Builds the list-fetch URL for one scene. The constructor stores the paging and scene inputs, and
 * buildUrl picks an endpoint and appends those inputs with device and SDK values read from
 * NewsSDK, LocationRequestManager and NetStats. Three NewsSDK mode flags add optional trailing
 * parameters.
 */
package com.qihoo360.newssdk.request.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.request.LocationRequestManager;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.task.NetStats;

public class SceneListUrl extends Request {

    public final String netType;
    public final SceneCommData sceneComm;
    public final int action;
    public final String category;
    public final int count;
    /**
     * These showtime bounds are sent as newest_showtime and oldest_showtime, in plain decimal.
     */
    public final long newestShowtime;
    public final long oldestShowtime;

    public SceneListUrl(String net, SceneCommData sceneComm, int action, String category, int count, long newest,
            long oldest) {
        this.netType = net;
        this.sceneComm = sceneComm;
        this.action = action;
        this.category = category;
        this.count = count;
        this.newestShowtime = newest;
        this.oldestShowtime = oldest;
    }

    @Override
    public String buildUrl() {
        StringBuilder sb = new StringBuilder();
        // equals is called on the literal, so a null category falls to the default list URL rather
        // than throwing. Category video in open SDK mode also uses the default list URL.
        if ("video".equals(category) && !NewsSDK.isOpenSdkMode()) {
            sb.append(SdkConst.getVideoListUrl());
        } else {
            sb.append(SdkConst.getSdkListUrl());
        }
        sb.append("?uid=" + NewsSDK.getMid());
        sb.append("&sign=" + NewsSDK.getAppKey());
        sb.append("&version=" + NewsSDK.getVersion());
        sb.append("&market=" + NewsSDK.getMarket());
        sb.append("&news_sdk_version=" + NewsSDK.getNewsSdkVersion());
        // sceneComm is dereferenced here and for four more parameters, so it must not be null.
        sb.append("&stype=" + sceneComm.stype);
        sb.append("&net=" + netType);
        sb.append("&sdkv=" + 3);
        sb.append("&device=" + 0);
        sb.append("&v=" + 1);
        sb.append("&sv=" + 9);
        sb.append("&n=" + count);
        sb.append("&newest_showtime=" + newestShowtime);
        sb.append("&oldest_showtime=" + oldestShowtime);
        // String concatenation appends a null category as the text null.
        sb.append("&c=" + category);
        sb.append("&scene=" + sceneComm.scene);
        sb.append("&sub_scene=" + sceneComm.subscene);
        sb.append("&refer_scene=" + sceneComm.referScene);
        sb.append("&refer_subscene=" + sceneComm.referSubscene);
        sb.append("&action=" + action);
        sb.append("&user_mode=" + NewsSDK.getNetworkTraffic());
        sb.append("&s_enid=" + LocationRequestManager.getEnId());
        sb.append("&s_dn=" + NewsSDK.getModel());
        sb.append("&s_av=" + NewsSDK.getOsv());
        sb.append("&performance=" + NetStats.toBase64());
        sb.append("&brand=" + NewsSDK.getBrand());
        // Open SDK mode, test environment and demo mode are checked independently, so any
        // combination of access_token, engaddr=test and demo=1 can be appended, in that order.
        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token=" + NewsApi.requestToken());
        }
        if (NewsSDK.isTestEnv()) {
            sb.append("&engaddr=test");
        }
        if (NewsSDK.isDemoMode()) {
            sb.append("&demo=1");
        }
        return sb.toString();
    }

}
