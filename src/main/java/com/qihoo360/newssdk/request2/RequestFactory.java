/*
 * Offers one static creator per Request type, so callers get a Request without naming the concrete
 * class. Each call returns a fresh object, and the factory keeps no state. Callers that need
 * type-specific methods, such as AdSpaceRequest.buildAdSpaces or ApullRequest.fetch, must cast the
 * returned Request.
 */
package com.qihoo360.newssdk.request2;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.impl.AdSpaceRequest;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.request.impl.AppRequest;
import com.qihoo360.newssdk.request.impl.CityUrlRequest;
import com.qihoo360.newssdk.request.impl.ConfigUrl;
import com.qihoo360.newssdk.request.impl.ConfigUrlRequest;
import com.qihoo360.newssdk.request.impl.DefaultUrl;
import com.qihoo360.newssdk.request.impl.EncryptedUrlRequest;
import com.qihoo360.newssdk.request.impl.HtmlUrlRequest;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.request.impl.ShortUrl;
import com.qihoo360.newssdk.request.impl.TypeRequest;
import com.qihoo360.newssdk.request.impl.UrlActionUrl;
import com.qihoo360.newssdk.request.impl.UrlListUrl;
import com.qihoo360.newssdk.request.impl.VideoDetailUrl;

import java.util.List;

import org.json.JSONObject;

public class RequestFactory {

    /**
     * for ApullRequest.
     */
    public static Request createPullRequest(String requestTag, SceneCommData sceneData, int actionType, String newsCode, JSONObject jsonObject) {
        // jsonObject becomes extraInfo. ApullRequest.buildQueryJson merges it into query_info and
        // also sends it as exts with an added extra_info entry holding newsCode.
        return new ApullRequest(requestTag, sceneData, actionType, newsCode, jsonObject);
    }

    /**
     * ConfigUrlRequest, EncryptedUrlRequest and CityUrlRequest read all their values from NewsSDK
     * inside buildUrl, so creating them early does not freeze mode flags or tokens.
     */
    public static Request createConfigRequest() {
        return new ConfigUrlRequest();
    }

    public static Request createEncryptedRequest() {
        return new EncryptedUrlRequest();
    }

    public static Request createCityRequest() {
        return new CityUrlRequest();
    }

    /**
     * for SceneListUrl.
     */
    public static Request createTimedRequest(String requestTag, SceneCommData sceneData, int actionType, String newsCode, int pageSize, long ts, long newTs) {
        return new SceneListUrl(requestTag, sceneData, actionType, newsCode, pageSize, ts, newTs);
    }

    /**
     * for VideoDetailUrl.
     */
    public static Request createPageRequest(String requestTag, SceneCommData sceneData, int actionType, String newsCode, String info, String ext, int count) {
        return new VideoDetailUrl(requestTag, sceneData, actionType, newsCode, info, ext, count);
    }

    /**
     * for TypeRequest.
     */
    public static Request createListRequest(String requestTag, SceneCommData sceneData, int actionType, String newsCode, String extra, int pageSize) {
        return new TypeRequest(requestTag, sceneData, actionType, newsCode, extra, pageSize);
    }

    public static Request createBasicRequest() {
        return new ConfigUrl();
    }

    public static Request createKeyedRequest(String action, String category, String sign, int pageSize) {
        return new UrlActionUrl(action, category, sign, pageSize);
    }

    public static Request createBatchRequest(List<String> urlList) {
        return new UrlListUrl(urlList);
    }

    /**
     * for HtmlUrlRequest.
     */
    public static Request createHtmlRequest(String requestTag, SceneCommData sceneData, int pageType, String channel, String token, String htmlContent) {
        // token may be null, in which case the built URL has no token parameter.
        return new HtmlUrlRequest(requestTag, sceneData, pageType, channel, token, htmlContent);
    }

    /**
     * for AdSpaceRequest.
     */
    public static Request createAdSpaceRequest(String requestTag, SceneCommData sceneData, int pageId, String channelName) {
        // The returned object's buildUrl gives null, so callers cast to AdSpaceRequest and use
        // buildAdSpaces or getAdSpaceIds instead.
        return new AdSpaceRequest(requestTag, sceneData, pageId, channelName);
    }

    public static Request createNamedRequest(String requestName) {
        return new AppRequest(requestName);
    }

    public static Request createSearchRequest(String query) {
        return new ShortUrl(query);
    }

    public static Request createSimpleRequest() {
        return new DefaultUrl();
    }

}
