package com.qihoo360.newssdk.request.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.env.constant.SdkConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportEventFactoryTest {

    private static String base(String url) {
        return url.substring(0, url.indexOf('?'));
    }

    @Test
    public void sceneEventPicksBaseByActionAndPassedUrl() {
        String show = ReportEventFactory.buildSceneEventFull("wifi", 1, 2, 3, 4, "portal", "show", "relate",
                null, SdkConst.getClickGifUrl(), null, null).getUri();
        String passed = ReportEventFactory.buildSceneEventFull("wifi", 1, 2, 3, 4, "portal", "click", "relate",
                null, SdkConst.getClickGifUrl(), null, null).getUri();
        String fallback = ReportEventFactory.buildSceneEventFull("wifi", 1, 2, 3, 4, "portal", "click", "relate",
                null, "1.1.7", null, null).getUri();

        assertEquals(SdkConst.getDispGifUrl(), base(show));
        assertEquals(SdkConst.getClickGifUrl(), base(passed));
        assertEquals(SdkConst.getOpenApiUrl(), base(fallback));
    }

    @Test
    public void sceneEventAddsWhereUrlAndExtraOnlyWhenSet() {
        String full = ReportEventFactory.buildSceneEventFull("wifi", 1, 2, 3, 4, "portal", "click", "readtime",
                "t_detail", "", "http://a.example/x?y=1", "&ext=12").getUri();
        assertTrue(full.contains("&scene=1&subscene=2&refer_scene=3&refer_subscene=4&stype=portal"));
        assertTrue(full.contains("&act=click&net=wifi&func=readtime&where=t_detail"));
        assertTrue(full.contains("&url=http%3A%2F%2Fa.example%2Fx%3Fy%3D1"));
        assertTrue(full.contains("&ext=12"));

        String bare = ReportEventFactory.buildSceneEvent("wifi", 1, 2, 3, 4, "portal", "click", "slip", null).getUri();
        assertFalse(bare.contains("&where="));
        assertFalse(bare.contains("&url="));
    }

    @Test
    public void newsEventUsesHttpBaseElseTypeBase() {
        NewsItem item = new NewsItem();
        item.type = 1212;
        item.url = "http://news.example/a";
        item.channel = "youlike";

        String byType = ReportEventFactory.buildNewsEvent("wifi", item, "click", "zhuanti").getUri();
        assertTrue(byType.startsWith(SdkConst.getOpenApiC2Url() + "?func=intexplore_card&uid="));
        assertTrue(byType.contains("&url=http%3A%2F%2Fnews.example%2Fa"));
        assertTrue(byType.contains("&channel=youlike"));

        String passed = ReportEventFactory.buildNewsEventFull("wifi", item, "click", "relate", "v_list",
                SdkConst.getOpenApiUrl(), "&k=v").getUri();
        assertTrue(passed.startsWith(SdkConst.getOpenApiUrl() + "?uid="));
        assertTrue(passed.contains("&func=relate&where=v_list&k=v"));
    }
}
