package com.qihoo360.newssdk.network.report.impl;

import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.request.report.url.DjReportParams;

import java.util.List;

import org.apache.http.NameValuePair;

/**
 * The wifi report of the apps of one template: the same parameter set per app as the tf report
 * (DjReportParams), for page views and clicks.
 */
public class WifiReportRequest extends DjReportParams {

    public WifiReportRequest(String network, List<AppItem> apps) {
        super(network, apps);
    }

    public List<NameValuePair> getPvParams() {
        return getPostParams();
    }

}
