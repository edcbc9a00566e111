package com.qihoo360.newssdk.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.ImageTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.core.template.helper.ListLinker;
import com.qihoo360.newssdk.core.template.helper.ReportTypeResolver;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.impl.ApullRequest;
import com.qihoo360.newssdk.request.impl.AppRequest;
import com.qihoo360.newssdk.request.impl.HtmlUrlRequest;
import com.qihoo360.newssdk.request.impl.SceneListUrl;
import com.qihoo360.newssdk.request.impl.TypeRequest;
import com.qihoo360.newssdk.request.impl.VideoDetailUrl;
import com.qihoo360.newssdk.util.HashUtil;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeedTemplateTest {

    private static final String LIST = "{\"errno\":0,\"sid\":\"sid1\",\"data\":{\"res\":["
            + "{\"s\":\"t\",\"i\":\"a|b|c\",\"u\":\"http://n/1\",\"r\":\"http://r/1\",\"title\":\"T1\",\"source\":\"S1\","
            + "\"summary\":\"sum\",\"newsId\":\"n1\",\"contentId\":\"c1\",\"jumpType\":\"t\",\"playUrl\":\"http://p/1\","
            + "\"extraJson\":{\"from\":\"1\"},\"ext\":\"{\\\"totalTimeStr\\\":\\\"01:00\\\"}\"},"
            + "{\"s\":\"t\",\"style\":\"2\",\"r\":\"http://r/2\"},"
            + "{\"s\":\"y\",\"u\":\"http://n/3\",\"r\":\"http://r/3\"}]}}";

    private static SceneCommData scene() {
        SceneCommData sd = new SceneCommData();
        sd.scene = 1;
        sd.subscene = 2;
        sd.referScene = 3;
        sd.stype = "portal";
        return sd;
    }

    private static List<BaseTemplate> parseFeed(String channel) {
        SceneListUrl request = new SceneListUrl("wifi", scene(), 1, channel, 10, 0, 0);
        return TemplateFactory.parseResList(null, 100, 200, request, LIST);
    }

    @Test
    public void listItemsTakeResolvedTypeLinkPositionSidAndAliases() throws Exception {
        List<BaseTemplate> list = parseFeed("video");

        // the style-2 "t" item resolves to -1 and is dropped
        assertEquals(2, list.size());
        NewsItem first = (NewsItem) list.get(0);
        NewsItem video = (NewsItem) list.get(1);
        assertEquals(1203, first.type);
        assertEquals(3, first.templateType);
        assertEquals(HashUtil.hash("http://r/1"), first.uniqueId);
        assertEquals(1221, video.type);
        assertEquals(HashUtil.hash("http://n/3"), video.uniqueId);
        assertEquals(0, first.position);
        assertEquals(2, video.position);
        assertEquals("sid1", video.sessionId);
        assertEquals(1, first.scene);
        assertEquals(3, first.referScene);
        assertEquals(1, first.action);
        assertEquals("video", first.channel);

        assertEquals("t", first.sParam);
        assertEquals("a|b|c", first.imageUrls);
        assertEquals("http://n/1", first.url);
        assertEquals("http://r/1", first.rawUrl);
        assertEquals("S1", first.sourceName);
        assertEquals("sum", first.desc);
        assertEquals("sid1", first.flags);
        assertEquals("sid1", first.extra);
        assertEquals("a|b|c", first.images);
        assertEquals("http://p/1", first.videoUrl);
        assertEquals("n1", first.newsKey);
        assertEquals("c1", first.extraId);
        assertEquals("t", first.ignoreFlag);
        assertEquals(1203, first.newsType);
        assertEquals("1", first.displayConfig.optString("from"));
        assertEquals("01:00", new JSONObject(first.getDurationInfo()).optString("totalTimeStr"));
    }

    @Test
    public void jsonRoundTripKeepsWrittenState() {
        NewsItem item = (NewsItem) parseFeed("news").get(0);
        item.readState = 1;
        item.likesCount = "5";
        item.nativeRelativeMedia = "{\"tt\":3}";
        item.jumpData = "{\"jump\":1}";
        item.refreshTime = 42L;
        item.interestState = "true";
        item.forceHideIgnoreButton = true;
        item.clickReported = true;

        BaseTemplate back = TemplateFactory.deserialize(item.toJsonString());

        NewsItem copy = (NewsItem) back;
        assertEquals(item.uniqueId, copy.uniqueId);
        assertEquals(1203, copy.type);
        assertEquals(1203, copy.sourceType);
        assertEquals("sid1", copy.sessionId);
        assertEquals("a|b|c", copy.firstImageUrl);
        assertEquals("T1", copy.title);
        assertEquals(1, copy.readState);
        assertEquals("5", copy.likesCount);
        assertEquals("{\"tt\":3}", copy.nativeRelativeMedia);
        assertEquals("{\"jump\":1}", copy.jumpData);
        assertEquals(42L, copy.refreshTime);
        assertEquals("true", copy.interestState);
        assertTrue(copy.forceHideIgnoreButton);
        assertTrue(copy.clickReported);
        assertEquals("1", copy.extraJson.optString("from"));
        assertEquals(item.getExtraString(), copy.getExtraString());
    }

    @Test
    public void deserializeDispatchesOnTemplateType() {
        SceneCommData sd = scene();
        List<BaseTemplate> images = TemplateFactory.parseAppList(null, 1, 2, new AppRequest("http://list"),
                "{\"errno\":0,\"data\":[{\"url\":\"http://g/1\",\"extra_url\":\"http://d/1\",\"img\":\"http://i/1\",\"title\":\"G\"}]}");
        List<BaseTemplate> relates = TemplateFactory.parseTypeList(null, 1, 2,
                new TypeRequest("", sd, 0, "news", "http://relate?", 5),
                "{\"errno\":0,\"data\":[{\"url\":\"http://a/1\",\"title\":\"A\",\"img\":\"http://i/2\",\"news_id\":\"9\",\"display_type\":61}]}");
        List<BaseTemplate> videos = TemplateFactory.parseVideoList(null, 1, 2,
                new VideoDetailUrl("", sd, 0, "video", "http://v", null, 5),
                "{\"errno\":0,\"data\":{\"video\":[{\"values\":[{\"title\":\"V\",\"relateUrl\":\"http://v/1\","
                        + "\"videoInfo\":{\"duration\":\"02:00\",\"playCount\":7}}]}]}}");

        ImageTemplate image = (ImageTemplate) TemplateFactory.deserialize(images.get(0).toJsonString());
        assertEquals(1220, image.type);
        assertEquals("http://g/1", image.clickUrl);
        assertEquals("http://d/1", image.extraUrl);
        RelateNewsData relate = (RelateNewsData) TemplateFactory.deserialize(relates.get(0).toJsonString());
        assertEquals(61, relate.displayType);
        assertEquals(HashUtil.hash("http://a/1"), relate.uniqueId);
        assertEquals(1, relate.scene);
        RelateVideoItem video = (RelateVideoItem) TemplateFactory.deserialize(videos.get(0).toJsonString());
        assertEquals("02:00", video.videoInfo.duration);
        assertEquals(7L, video.videoInfo.playCount);
        assertEquals(4, video.templateType);
        assertNull(TemplateFactory.deserialize("{\"tt\":2}"));
    }

    @Test
    public void anApkUrlWithAnUnderscoreAfterItsApkKeepsTheJsonVersionCode() {
        String url = "http://cdn.example/app_105.apk?from=news_feed";
        List<BaseTemplate> list = TemplateFactory.createFromJson(null, 1, 2, new ApullRequest("", scene(), 0, "keji", null),
                "{\"style\":[{\"type\":8,\"seq_id\":1,\"app_list\":[{\"r_id\":11,\"pkgname\":\"com.example.app\","
                        + "\"version_code\":\"3\",\"file_url\":\"" + url + "\"}]}],"
                        + "\"mv_style\":[{\"type\":505,\"seq_id\":2,\"mv_list\":[{\"r_id\":2,\"version_code\":\"7\","
                        + "\"interaction_object\":{\"url\":\"" + url + "\"}}]}]}");

        assertNotNull(list);
        assertEquals(2, list.size());
        assertEquals("3", ((AppTemplate) list.get(0)).apps.get(0).versionCode);
        assertEquals("7", ((MvTemplate) list.get(1)).mvList.get(0).versionCode);
    }

    @Test
    public void aNullFollowedMediumIsDroppedAndTheOthersKept() {
        List<BaseTemplate> list = TemplateFactory.parseSortedList(null, 1, 2, new HtmlUrlRequest("", scene(), 0, "media", "", ""),
                "{\"errno\":0,\"data\":[null,{\"name\":\"A\",\"pdate\":\"1\",\"url\":\"http://m/a\"},"
                        + "{\"name\":\"B\",\"pdate\":\"2\",\"url\":\"http://m/b\"}]}");

        assertNotNull(list);
        // the newest medium goes into the header, the others follow
        assertEquals(2, list.size());
        assertEquals(1219, list.get(0).type);
        assertEquals("B", AlbumTemplate.parse(((AlbumTemplate) list.get(0)).nativeRelativeMedia).name);
        assertEquals("A", ((AlbumTemplate) list.get(1)).name);
    }

    @Test
    public void linkerHandsThePreviousItemToIntexploreNews() {
        NewsItem plain = new NewsItem();
        plain.sParam = "t";
        plain.title = "before";
        NewsItem explore = new NewsItem();
        explore.sParam = "intexplore_news";
        List<BaseTemplate> list = new java.util.ArrayList<BaseTemplate>();
        list.add(plain);
        list.add(explore);

        ListLinker.linkAdjacent(list);

        assertEquals(1, list.size());
        assertSame(explore, list.get(0));
        assertEquals("before", ((NewsItem) NewsItem.parse(explore.nativeRelativeMedia)).title);
    }

    @Test
    public void resolverBranches() throws Exception {
        assertEquals(1201, type("{\"s\":\"t\"}", null));
        assertEquals(1202, type("{\"s\":\"t\",\"i\":\"a\"}", null));
        assertEquals(1204, type("{\"s\":\"t\",\"style\":\"1\",\"i\":\"a|b|c\"}", null));
        assertEquals(-1, type("{\"s\":\"p\"}", null));
        assertEquals(1226, type("{\"s\":\"p\",\"style\":\"9\"}", null));
        assertEquals(1221, type("{\"s\":\"y\",\"style\":\"1\"}", "video"));
        assertEquals(1209, type("{\"s\":\"y\",\"style\":\"1\"}", "news"));
        assertEquals(1215, type("{\"s\":\"q\",\"sgif\":\"x\"}", null));
        assertEquals(1216, type("{\"s\":\"q\"}", null));
        assertEquals(1228, type("{\"s\":\"v\",\"style\":\"11\"}", null));
        assertEquals(1225, type("{\"s\":\"btime_live\",\"style\":\"7\"}", null));
        assertEquals(-1, type("{\"s\":\"btime_live\"}", null));
        assertEquals(-1, type("{\"s\":\"unknown\"}", null));
    }

    private static int type(String json, String scene) throws Exception {
        return ReportTypeResolver.resolveType(new JSONObject(json), scene);
    }
}
