package com.qihoo360.newssdk.network.report.impl;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.request.report.UrlRequest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The wifi report of the apps of one template: one parameter set per app, the same set for
 * page views and clicks.
 */
public class WifiReportRequest extends UrlRequest {

    private final String network;
    private final List<AppItem> apps;

    public WifiReportRequest(String network, List<AppItem> apps) {
        this.network = network;
        this.apps = apps;
    }

    public List<NameValuePair> getPvParams() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        if (apps == null) {
            return params;
        }
        String ts = String.valueOf(System.currentTimeMillis());
        for (AppItem app : apps) {
            params.add(new BasicNameValuePair("app_id", app.appId));
            params.add(new BasicNameValuePair("pkgname", app.pkgName));
            params.add(new BasicNameValuePair("version_code", app.versionCode));
            params.add(new BasicNameValuePair("unique_id", app.uniqueId));
            params.add(new BasicNameValuePair("r_id", String.valueOf(app.rId)));
            params.add(new BasicNameValuePair("gray_marks", app.grayMarks));
            params.add(new BasicNameValuePair("mid", NewsSDK.getMid()));
            params.add(new BasicNameValuePair("imei", NewsSDK.getImei()));
            params.add(new BasicNameValuePair("net", network));
            params.add(new BasicNameValuePair("ts", ts));
        }
        return params;
    }

    public List<NameValuePair> getClickParams() {
        return getPvParams();
    }

}
