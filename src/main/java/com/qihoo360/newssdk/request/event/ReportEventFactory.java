package com.qihoo360.newssdk.request.event;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.network.report.impl.ProtocolReportRequest;
import com.qihoo360.newssdk.network.report.impl.WifiReportRequest;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.report.UrlRequest;
import com.qihoo360.newssdk.request.report.url.DetailUrlBuilder;
import com.qihoo360.newssdk.request.report.url.DjReportParams;
import com.qihoo360.newssdk.request.report.url.EventReportParams;
import com.qihoo360.newssdk.request.report.url.FeedUrlBuilder;
import com.qihoo360.newssdk.request.report.url.ListUrlBuilder;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.url.UrlBuilder;

import java.net.URLEncoder;
import java.util.List;

/**
 * Builds the report requests sent by ReportHelper. URL events are GETs (ReportPingTask) whose URL
 * is built when the task sends it, so the timestamp and the open-SDK token are fresh; template
 * events are protobuf dot reports (SimpleNetworkTask); list events carry the items for the
 * Dj/Event/Wifi reporters. Every builder returns null for a null template or list.
 */
public class ReportEventFactory {

    // ---- scene events ----

    public static UrlRequest buildSceneEvent(String net, int scene, int subscene, int referScene, int referSubscene,
                                             String stype, String act, String key, String extra) {
        return new SceneEvent(net, scene, subscene, referScene, referSubscene, stype, act, key, null, null, null, extra);
    }

    public static UrlRequest buildSceneClickEvent(String net, int scene, int subscene, int referScene, int referSubscene,
                                                  String stype, String act, String key, String extra) {
        return new SceneEvent(net, scene, subscene, referScene, referSubscene, stype, act, key, null, null, null, extra);
    }

    public static UrlRequest buildSceneEventTagged(String net, int scene, int subscene, int referScene, int referSubscene,
                                                   String stype, String act, String key, String token, String target, String extra) {
        return new SceneEvent(net, scene, subscene, referScene, referSubscene, stype, act, key, token, null, target, extra);
    }

    /**
     * base is the report URL the caller picked (e.g. getOpenApiUrl or getClickGifUrl); it is used
     * only when it starts with "http" and the event is not "show".
     */
    public static UrlRequest buildSceneEventFull(String net, int scene, int subscene, int referScene, int referSubscene,
                                                 String stype, String act, String key, String token, String base, String target, String extra) {
        return new SceneEvent(net, scene, subscene, referScene, referSubscene, stype, act, key, token, base, target, extra);
    }

    // ---- feed news events ----

    public static UrlRequest buildNewsEvent(String net, NewsItem item, String act, String key) {
        return buildNewsEventFull(net, item, act, key, null, null, null);
    }

    public static UrlRequest buildNewsEventExt(String net, NewsItem item, String act, String key, String extra) {
        return buildNewsEventFull(net, item, act, key, null, null, extra);
    }

    public static UrlRequest buildNewsEventTagged(String net, NewsItem item, String act, String key, String base, String extra) {
        return buildNewsEventFull(net, item, act, key, null, base, extra);
    }

    public static UrlRequest buildNewsEventFull(String net, NewsItem item, String act, String key, String token, String base, String extra) {
        if (item == null) {
            return null;
        }
        return new NewsEvent(net, item, act, key, token, base, extra);
    }

    /**
     * ext is the raw value of the "ext" parameter (as ExtUrlParams.encodeList gives it).
     */
    public static UrlRequest buildNewsEventFrom(String net, String key, NewsItem item, String act, String ext) {
        if (item == null) {
            return null;
        }
        return new FeedUrlBuilder(net, key, item, act, ext);
    }

    // ---- Toutiao events ----

    public static UrlRequest buildTtNewsActionEvent(String net, com.qihoo360.newssdk.request.tt.NewsItem item, String act,
                                                    String func, String where, String extra) {
        if (item == null) {
            return null;
        }
        return new ListUrlBuilder(net, item, act, func, where, extra);
    }

    public static UrlRequest buildTtNewsEvent(String net, com.qihoo360.newssdk.request.tt.NewsItem item, String key,
                                              String token, String action, String extra) {
        if (item == null) {
            return null;
        }
        return new DetailUrlBuilder(net, item, action, key, token, extra);
    }

    // ---- protobuf dot events ----

    public static ProtocolReportRequest buildMvEvent(String net, MvTemplate template, String act) {
        return buildTemplateEvent(net, template, act);
    }

    public static ProtocolReportRequest buildAppEvent(String net, AppTemplate template, String act) {
        return buildTemplateEvent(net, template, act);
    }

    public static ProtocolReportRequest buildActivityEvent(String net, ActivityTemplate template, String act) {
        return buildTemplateEvent(net, template, act);
    }

    public static ProtocolReportRequest buildNewsTemplateEvent(String net, NewsTemplate template, String act) {
        return buildTemplateEvent(net, template, act);
    }

    public static ProtocolReportRequest buildTemplateEvent(String net, BaseTemplate template, String act) {
        if (template == null) {
            return null;
        }
        return new ProtocolReportRequest(net, template, act);
    }

    // ---- list events ----

    public static EventReportParams buildMvListEvent(String net, MvTemplate template, List<Ad> ads) {
        if (template == null || ads == null) {
            return null;
        }
        return new EventReportParams(ads);
    }

    public static DjReportParams buildAppListEvent(String net, AppTemplate template, List<AppItem> apps) {
        if (template == null || apps == null) {
            return null;
        }
        return new DjReportParams(net, apps);
    }

    public static WifiReportRequest buildAppReportEvent(String net, AppTemplate template, List<AppItem> apps) {
        if (template == null || apps == null) {
            return null;
        }
        return new WifiReportRequest(net, apps);
    }

    // ---- URL building ----

    /**
     * Appends "?" or "&" so that the next key=value can follow the base directly.
     */
    private static StringBuilder startQuery(String base) {
        StringBuilder sb = new StringBuilder(base);
        if (sb.indexOf("?") < 0) {
            sb.append("?");
        } else if (sb.charAt(sb.length() - 1) != '?' && sb.charAt(sb.length() - 1) != '&') {
            sb.append("&");
        }
        return sb;
    }

    private static void appendCommon(StringBuilder sb) {
        sb.append("uid=").append(NewsSDK.getMid());
        sb.append("&sign=").append(NewsSDK.getAppKey());
        sb.append("&version=").append(NewsSDK.getVersion());
        sb.append("&market=").append(NewsSDK.getMarket());
        sb.append("&news_sdk_version=").append(NewsSDK.getNewsSdkVersion());
        sb.append("&sdkv=").append("3");
        sb.append("&device=").append("0");
        sb.append("&t=").append(System.currentTimeMillis());
    }

    private static void appendTail(StringBuilder sb, String net, String act, String key, String token) {
        sb.append("&act=").append(act);
        sb.append("&net=").append(net);
        if (!TextUtils.isEmpty(key)) {
            sb.append("&func=").append(key);
        }
        if (!TextUtils.isEmpty(token)) {
            sb.append("&where=").append(token);
        }
    }

    private static void appendEnd(StringBuilder sb, String extra) {
        // extra brings its own leading "&", e.g. "&channel=xx".
        if (!TextUtils.isEmpty(extra)) {
            sb.append(extra);
        }
        // The token is fetched on every build, only in open SDK mode.
        if (NewsSDK.isOpenSdkMode()) {
            sb.append("&access_token=").append(NewsApi.requestToken());
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (Exception e) {
            return "";
        }
    }

    private static class SceneEvent extends UrlRequest {
        private final String net;
        private final int scene;
        private final int subscene;
        private final int referScene;
        private final int referSubscene;
        private final String stype;
        private final String act;
        private final String key;
        private final String token;
        private final String base;
        private final String target;
        private final String extra;

        SceneEvent(String net, int scene, int subscene, int referScene, int referSubscene, String stype, String act,
                   String key, String token, String base, String target, String extra) {
            this.net = net;
            this.scene = scene;
            this.subscene = subscene;
            this.referScene = referScene;
            this.referSubscene = referSubscene;
            this.stype = stype;
            this.act = act;
            this.key = key;
            this.token = token;
            this.base = base;
            this.target = target;
            this.extra = extra;
        }

        @Override
        public String buildUrl() {
            String url;
            if ("show".equals(act)) {
                url = SdkConst.getDispGifUrl();
            } else if (base != null && base.startsWith("http")) {
                url = base;
            } else {
                url = SdkConst.getOpenApiUrl();
            }
            StringBuilder sb = startQuery(url);
            appendCommon(sb);
            sb.append("&scene=").append(scene);
            sb.append("&subscene=").append(subscene);
            sb.append("&refer_scene=").append(referScene);
            sb.append("&refer_subscene=").append(referSubscene);
            sb.append("&stype=").append(stype);
            appendTail(sb, net, act, key, token);
            if (!TextUtils.isEmpty(target)) {
                sb.append("&url=").append(encode(target));
            }
            appendEnd(sb, extra);
            return sb.toString();
        }
    }

    private static class NewsEvent extends UrlRequest {
        private final String net;
        private final NewsItem item;
        private final String act;
        private final String key;
        private final String token;
        private final String base;
        private final String extra;

        NewsEvent(String net, NewsItem item, String act, String key, String token, String base, String extra) {
            this.net = net;
            this.item = item;
            this.act = act;
            this.key = key;
            this.token = token;
            this.base = base;
            this.extra = extra;
        }

        @Override
        public String buildUrl() {
            StringBuilder sb;
            if (base != null && base.startsWith("http")) {
                sb = startQuery(base);
            } else {
                sb = UrlBuilder.buildUrl(item, act);
            }
            appendCommon(sb);
            if (!TextUtils.isEmpty(item.url)) {
                sb.append("&url=").append(encode(item.url));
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
            sb.append("&s=").append(item.sParam);
            sb.append("&style=").append(item.style);
            sb.append("&type=").append(item.type);
            appendTail(sb, net, act, key, token);
            appendEnd(sb, extra);
            return sb.toString();
        }
    }
}
