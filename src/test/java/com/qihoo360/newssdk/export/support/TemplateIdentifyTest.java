package com.qihoo360.newssdk.export.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.view.ContainerConst;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateIdentifyTest {

    @Test
    public void templateNamesThePageItsCardOpens() {
        NewsItem article = new NewsItem();
        article.templateType = 3;
        article.type = ContainerConst.TYPE_NEWS_1;
        assertEquals(ContainerConst.ACTIVITY_WEBVIEW_PAGE, TemplateIdentify.getSupportedShowActivity(article.toJsonString()));
        AppTemplate app = new AppTemplate();
        app.templateType = 1;
        app.type = ContainerConst.TYPE_APULL_APP_20;
        assertEquals(ContainerConst.ACTIVITY_APP_DETAIL_PAGE, TemplateIdentify.getSupportedShowActivity(app.toJsonString()));
        // a card that opens a plug-in, not an SDK page; an unknown template kind; not JSON
        article.type = ContainerConst.TYPE_NEWS_17;
        assertNull(TemplateIdentify.getSupportedShowActivity(article.toJsonString()));
        assertNull(TemplateIdentify.getSupportedShowActivity("{\"tt\":99,\"type\":1201}"));
        assertNull(TemplateIdentify.getSupportedShowActivity("not json"));
    }
}
