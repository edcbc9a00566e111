package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The ad landing page, started with the Intent of ActivityLauncher's ad-page starters. */
@RunWith(RobolectricTestRunner.class)
public class AdWebViewPageTest {

    @org.junit.BeforeClass
    public static void startServer() throws Exception {
        standin.StandInServer.start();
    }

    @org.junit.AfterClass
    public static void stopServer() {
        NewsSDK.uninit(RuntimeEnvironment.getApplication());
        standin.StandInServer.stop();
    }

    private AdWebViewPage open(String url) {
        NewsSDK.init(RuntimeEnvironment.getApplication(), new android.os.Bundle());
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.launch(card, url, (com.qihoo360.newssdk.template.BaseTemplate) null);
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(AdWebViewPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AdWebViewPage.class, intent).setup().get();
    }

    @Test
    public void landingPageLoadsAndSchemesAndDownloadsLeaveTheApp() {
        AdWebViewPage page = open("http://m.news.example/ad/landing.html");
        WebView web = page.findViewById(R.id.adwebviewpage_newswebview);
        assertEquals("http://m.news.example/ad/landing.html", shadowOf(web).getLastLoadedUrl());

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "sms:10086"));
        assertEquals("sms:10086", shadowOf(page).getNextStartedActivity().getDataString());
        shadowOf(web).getDownloadListener().onDownloadStart("http://cdn.example/app.apk", "", "", "application/vnd.android.package-archive", 10);
        assertEquals("http://cdn.example/app.apk", shadowOf(page).getNextStartedActivity().getDataString());

        ((CommonTitleBar) page.findViewById(R.id.adwebviewpage_newstitlebar)).getLeftButtonView().performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aProgressBarShowsWhileTheLandingPageLoads() {
        AdWebViewPage page = open("http://m.news.example/ad/landing.html");
        WebView web = page.findViewById(R.id.adwebviewpage_newswebview);
        android.widget.ProgressBar bar = page.findViewById(R.id.adwebviewpage_pb_progress);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 30);
        assertEquals(android.view.View.VISIBLE, bar.getVisibility());
        assertEquals(30, bar.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(bar.getAnimation() instanceof android.view.animation.AlphaAnimation); // fades out when done
    }

    @Test
    public void withoutUrlItFinishesAndLoadsNothing() {
        AdWebViewPage page = Robolectric.buildActivity(AdWebViewPage.class, new Intent()).setup().get();
        assertTrue(page.isFinishing());
        assertNull(page.findViewById(R.id.adwebviewpage_newswebview));
    }
}
