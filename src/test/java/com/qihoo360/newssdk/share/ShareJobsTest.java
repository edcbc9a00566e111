package com.qihoo360.newssdk.share;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.broadcast.ShareListener;
import com.qihoo360.newssdk.control.broadcast.ShareManager;
import com.qihoo360.newssdk.export.ShareCallback;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.request.UpdateChecker;
import com.qihoo360.newssdk.request2.Request;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing: short links from the stand-in, the host's ShareInterface, copy/browser/SMS, share results. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<List<String>> shared = new ArrayList<List<String>>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void host() {
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        NewsSDK.setShareInterface(new ShareInterface() {
            @Override
            public void doShare(Context context, Bundle bundle) {
                shared.add(Arrays.asList("share", bundle.getString("KEY_SHARE_URL")));
            }

            @Override
            public void doShareToTimeline(Context context, String url, String imageUrl, String title) {
                shared.add(Arrays.asList("timeline", url, imageUrl, title));
            }

            @Override
            public void doShareToWechat(Context context, String url, String bigImageUrl, String title, String desc) {
                shared.add(Arrays.asList("wechat", url, bigImageUrl, title, desc));
            }

            @Override
            public void doShareToWeibo(Context context, String bigImageUrl, String text) {
            }

            @Override
            public void doShareToQQ(Context context, String url, String bigImageUrl, String title, String desc) {
            }

            @Override
            public void doShareToQZone(Context context, String url, String bigImageUrl, String title, String desc) {
            }

            @Override
            public void doShareToWhatsapp(Context context, String url, String text) {
            }
        });
    }

    @After
    public void noHost() {
        NewsSDK.setShareInterface(null);
    }

    private static ShareData article(String url) {
        ShareData sd = new ShareData();
        sd.title = "标题";
        sd.content = "摘要";
        sd.url = url;
        sd.shareUrl = url;
        sd.type = "news";
        sd.firstImageUrl = "http://cdn.example/a.png";
        return sd;
    }

    private void awaitShares(final int n) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (shared.size() < n) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void wechatGetsTheShortLinkTitleDescriptionAndImage() throws Exception {
        Thread.sleep(3000); // shares are throttled JVM-wide to one per 3 s; another test class may just have shared
        assertTrue(ShareHelper2.shareToWeChat(app, article("http://m.news.example/share/1.html")));
        awaitShares(1);
        List<String> call = shared.get(0);
        assertEquals("wechat", call.get(0));
        assertTrue(call.get(1), call.get(1).startsWith("http://s.example/"));
        assertEquals(Arrays.asList("http://cdn.example/a.png", "标题", "摘要"), call.subList(2, 5));
    }

    @Test
    public void withNoShortLinkTheLongUrlIsShared() throws Exception {
        Thread.sleep(3000); // shares are throttled JVM-wide to one per 3 s; another test class may just have shared
        // the stand-in's short-link service refuses links to a blocked host (errno 2)
        assertTrue(ShareHelper2.shareToWeChatMoments(app, article("http://news.blocked.example/share/1.html")));
        awaitShares(1);
        assertEquals(Arrays.asList("timeline", "http://news.blocked.example/share/1.html"), shared.get(0).subList(0, 2));
        ShareHelper.shareNews(app, article("http://news.blocked.example/share/2.html"), "weixin"); // the V1 share
        awaitShares(2);
        assertEquals(Arrays.asList("share", "http://news.blocked.example/share/2.html"), shared.get(1));
        boolean asked = false;
        for (StandInServer.Request r : StandInServer.received("portal.example", "/service/shorturl")) {
            asked |= "http://news.blocked.example/share/1.html".equals(r.param("url"));
        }
        assertTrue(asked);
    }

    @Test
    public void theSameLongUrlKeepsItsShortLinkAndAnotherGetsANewOne() throws Exception {
        final List<String> links = new ArrayList<String>();
        UpdateChecker.UpdateCallback cb = new UpdateChecker.UpdateCallback() {
            @Override
            public void onUpdateResult(Request request, UpdateChecker.UpdateInfo info) {
                links.add(info.url + " " + info.ifNew);
            }
        };
        for (String url : Arrays.asList("http://m.news.example/share/2.html", "http://m.news.example/share/2.html",
                "http://m.news.example/share/3.html")) {
            int before = links.size();
            UpdateChecker.checkUpdate(app, url, cb);
            long deadline = System.currentTimeMillis() + 10000;
            while (links.size() == before) {
                assertTrue("timed out", System.currentTimeMillis() < deadline);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
        }
        String first = links.get(0).split(" ")[0];
        assertEquals(Arrays.asList(first + " true", first + " false"), links.subList(0, 2));
        assertTrue(links.get(2).endsWith(" true"));
        assertNotEquals(first, links.get(2).split(" ")[0]);
    }

    @Test
    public void withoutWechatNothingIsShared() {
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
        int asked = StandInServer.received("portal.example", "/service/shorturl").size();
        assertEquals(false, ShareHelper2.shareToWeChat(app, article("http://m.news.example/share/4.html")));
        assertEquals(asked, StandInServer.received("portal.example", "/service/shorturl").size());
    }

    @Test
    public void copyBrowserAndSmsLeaveTheSdk() {
        ShareData sd = article("http://m.news.example/share/5.html");
        ShareHelper2.copyLink(app, sd);
        assertEquals(sd.url, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());

        ShareHelper2.openInBrowser(app, sd);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(sd.url, view.getDataString());

        ShareHelper2.sendToMessage(app, "看看 " + sd.url);
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("看看 " + sd.url, sms.getStringExtra("sms_body"));
    }

    @Test
    public void hostShareResultsReachTheSdksListeners() {
        Bundle b = new Bundle();
        NewsSDK.init(app, b);
        final List<String> results = new ArrayList<String>();
        ShareListener listener = new ShareListener() {
            @Override
            public void onSuccess() {
                results.add("ok");
            }

            @Override
            public void onFail(int code) {
                results.add("fail " + code);
            }
        };
        ShareManager.addListener(listener);
        ShareCallback.onSuccess();
        ShareCallback.onFail(7);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ok", "fail 7"), results);
        NewsSDK.uninit(app);
    }
}
