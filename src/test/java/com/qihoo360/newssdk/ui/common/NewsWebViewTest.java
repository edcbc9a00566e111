package com.qihoo360.newssdk.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.ConsoleMessage;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.qihoo360.newssdk.export.support.SceneCommData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NewsWebViewTest {

    @Test
    public void loadsTheWebInfoUrlAndRoutesDollarMessagesToTheHandler() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsWebView webView = new NewsWebView(activity);
        final List<String> messages = new ArrayList<>();
        webView.setOnWebMessageListener(new NewsWebView.WebMessageHandler() {
            @Override
            public boolean handleWebMessage(WebView view, String message) {
                messages.add(message);
                return message.startsWith("$setCommentbarVisiable:");
            }
        });
        NewsWebView.WebInfoData info = new NewsWebView.WebInfoData(new SceneCommData());
        info.url = "http://news.example/a.html";
        webView.setNews(info, null, null, null, null);
        assertEquals("http://news.example/a.html", shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        // a handled "$" message is not loaded as a URL; plain http links load in the view
        assertTrue(client.shouldOverrideUrlLoading(webView, "$setCommentbarVisiable:1"));
        assertFalse(client.shouldOverrideUrlLoading(webView, "http://news.example/b.html"));
        // a console "$" message the handler declines stays with the default handling
        assertFalse(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("$contentRendered", "", 0, ConsoleMessage.MessageLevel.LOG)));
        assertFalse(shadowOf(webView).getWebChromeClient().onConsoleMessage(
                new ConsoleMessage("plain log", "", 0, ConsoleMessage.MessageLevel.LOG)));
        assertEquals(Arrays.asList("$setCommentbarVisiable:1", "$contentRendered"), messages);
    }

    @Test
    public void webInfoSurvivesTheLaunchBundleJson() {
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 2;
        NewsWebView.WebInfoData info = new NewsWebView.WebInfoData(scene);
        info.url = "http://news.example/a.html?relatestyle=2";
        info.rawurl = "http://news.example/a.html";
        info.rptid = "k1";
        info.relate_api = "http://portal.example/relate";
        info.otherData = new NewsWebView.WebInfoData.OtherData();
        info.otherData.u = "x";

        NewsWebView.WebInfoData back = NewsWebView.WebInfoData.createFromJson(info.toJsonString());
        assertEquals(info.url, back.url);
        assertEquals(info.rawurl, back.rawurl);
        assertEquals("k1", back.rptid);
        assertEquals(info.relate_api, back.relate_api);
        assertEquals("x", back.otherData.u);
        assertEquals(2, back.sceneData.subscene);
    }
}
