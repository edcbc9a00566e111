/*
 * Builds the GET URL for a feed item report against the open API endpoint. It adds SDK identity, a
 * timestamp, the URL-encoded item link, and the item's scene, channel, source, session and style
 * fields. The caller's func, action and network values follow. Unlike the detail and list
 * builders, this one reads the native ad NewsItem type. It also sends its extra value as a
 * separate ext parameter instead of a raw suffix. Values other than the link are appended
 * unencoded.
 */
package com.qihoo360.newssdk.request.report.url;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.request.report.UrlRequest;

import java.net.URLEncoder;

public class FeedUrlBuilder extends UrlRequest {

    private final String network;
    private final String func;
    private final NewsItem item;
    private final String action;
    private final String ext;


    /**
     * Stores the values only; getUrl reads them with current SDK state each time it runs.
     */
    public FeedUrlBuilder(String network, String func, NewsItem item, String action, String ext) {
        this.network = network;
        this.func = func;
        this.item = item;
        this.action = action;
        this.ext = ext;

    }

    @Override
    public String getUrl() {
        StringBuilder sb = new StringBuilder();
        sb.append(SdkConst.getOpenApiC2Url());
        sb.append("?uid=").append(NewsSDK.getMid());
        sb.append("&sign=").append(NewsSDK.getAppKey());

        sb.append("&version=").append(NewsSDK.getVersion());
        sb.append("&market=").append(NewsSDK.getMarket());
        sb.append("&news_sdk_version=").append(NewsSDK.getNewsSdkVersion());

        sb.append("&sdkv=").append("3");
        sb.append("&device=").append("0");
        sb.append("&t=").append(System.currentTimeMillis());
        // An encoding failure drops the url parameter but keeps the rest of the URL.
        try {
            String urlEncode = URLEncoder.encode(item.url, "utf8");
            sb.append("&url=").append(urlEncode);
        } catch (Exception e) {
        }
        sb.append("&scene=").append(item.scene);
        sb.append("&subscene=").append(item.subscene);
        sb.append("&refer_scene=").append(item.referScene);
        sb.append("&refer_subscene=").append(item.referSubscene);
        sb.append("&stype=").append(item.stype);
        sb.append("&channel=").append(item.channel);
        sb.append("&a=").append(item.aParam);
        sb.append("&c=").append(item.cParam);
        sb.append("&source=").append(item.source);
        sb.append("&sid=").append(item.sessionId);
        sb.append("&func=").append(func);
        sb.append("&s=").append(item.sParam);
        sb.append("&style=").append(item.style);
        sb.append("&type=").append(item.type);
        sb.append("&act=").append(action);
        sb.append("&net=").append(network);
        // The fixed from value is added only while PolicyConfig.hasApullTemplate is set at call
        // time.
        if (PolicyConfig.hasApullTemplate) {
            sb.append("&from=").append("toutiao");
        }
        // A null ext omits the parameter, but an empty string still adds an empty ext= pair, and
        // the value is not encoded.
        if (this.ext != null) {
            sb.append("&ext=").append(this.ext);
        }
        // Open SDK mode adds an access token fetched on each call as the last parameter.
        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token=").append(NewsApi.requestToken());
        }
        return sb.toString();
    }


}
