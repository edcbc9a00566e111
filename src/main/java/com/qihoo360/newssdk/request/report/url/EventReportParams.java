package com.qihoo360.newssdk.request.report.url;

import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.request.report.UrlRequest;

import java.util.List;

/**
 * The ads whose event-track notify URLs are to be fired for one event.
 */
public class EventReportParams extends UrlRequest {

    private final List<Ad> ads;

    public EventReportParams(List<Ad> ads) {
        this.ads = ads;
    }

    public List<Ad> getAds() {
        return ads;
    }

}
