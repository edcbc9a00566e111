package com.qihoo360.newssdk.request;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.control.DownloadReportManager;
import com.qihoo360.newssdk.control.SecondTimeCalc;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.export.DownloadCallback;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.request3.TtRequestManager;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.CommercialEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Every report the SDK sends reaches the stand-in's report servers, which record it. */
@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void init() throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, false);
        b.putString(NewsSDK.KEY_TT_PARTENER, "partner1");
        b.putString(NewsSDK.KEY_TT_SECRET_KEY, "tt-secret");
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
        StandInServer.clearReceived();
        CommercialEndpoints.clearDots();
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Waits for the reports to host + path whose parameters hold every given name=value pair. */
    private static List<StandInServer.Request> reports(final String host, final String path, final int count,
                                                       final String... pairs) throws Exception {
        final AtomicReference<List<StandInServer.Request>> got = new AtomicReference<List<StandInServer.Request>>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<StandInServer.Request> found = new ArrayList<StandInServer.Request>();
                for (StandInServer.Request r : StandInServer.received(host, path)) {
                    boolean all = true;
                    for (String pair : pairs) {
                        String[] kv = pair.split("=", 2);
                        all &= kv[1].equals(r.params.get(kv[0])) || r.body.contains(pair);
                    }
                    if (all) {
                        found.add(r);
                    }
                }
                got.set(found);
                return found.size() >= count;
            }
        });
        return got.get();
    }

    /** Waits for the dot reports of the given event naming uniqueId in one of their lists. */
    private static List<JSONObject> dots(final String act, final String uniqueId, final int count) throws Exception {
        final AtomicReference<List<JSONObject>> got = new AtomicReference<List<JSONObject>>();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                List<JSONObject> found = new ArrayList<JSONObject>();
                for (JSONObject dot : CommercialEndpoints.dots()) {
                    if (act.equals(dot.optString("dot_type")) && dot.toString().contains("\"" + uniqueId + "\"")) {
                        found.add(dot);
                    }
                }
                got.set(found);
                return found.size() >= count;
            }
        });
        return got.get();
    }

    private List<BaseTemplate> fetch(final boolean apull, String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        NewsApi.ResponseCallback cb = new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list == null ? Collections.<BaseTemplate>emptyList() : list);
            }
        };
        if (apull) {
            RequestExport.requestApull(app, 1, 1, 0, channel, null, cb);
        } else {
            RequestExport.requestNews(app, 1, 1, 0, channel, 4, cb);
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    private static SceneCommData scene() {
        SceneCommData scd = new SceneCommData();
        scd.scene = 1;
        scd.subscene = 1;
        scd.stype = "";
        return scd;
    }

    /** Lets the main looper's clock pass (DownloadMonitor handles its events up to 5 s later). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
    }

    @Test
    public void aNewsPvAndClickReachTheReportServers() throws Exception {
        NewsItem item = (NewsItem) fetch(false, "shehui").get(0);
        ReportHelper.reportPv(app, item, null);
        ReportHelper.reportClick(app, item, null);

        reports("metrics.example", "/reader_open/disp.gif", 1, "act=show", "url=" + item.url, "scene=1", "channel=shehui");
        reports("content.example", "/srv/c", 1, "act=click", "url=" + item.url, "scene=1", "channel=shehui");
    }

    @Test
    public void anApullAppPvAndClickReachTheDotAndTheTrackers() throws Exception {
        AppTemplate apps = (AppTemplate) fetch(true, "keji").get(1);
        ReportHelper.reportPv(app, apps, null);
        ReportHelper.reportClick(app, apps, null);

        JSONObject pv = dots("pv", "app-keji-1", 1).get(0);
        assertEquals("com.example.starreader", pv.getJSONArray("app_list").getJSONObject(0).getString("pkgName"));
        assertEquals("m1", pv.getString("channel"));
        dots("click", "app-keji-1", 1);
        for (String host : new String[]{"track-one.example", "track-two.example"}) {
            assertEquals("POST", reports(host, "/b/pv", 1, "unique_id=app-keji-1", "r_id=11").get(0).method);
            reports(host, "/b/click", 1, "unique_id=app-keji-1", "app_id=7001");
        }
    }

    @Test
    public void anMvAdsEventTrackUrlsAreCalledForTheEvent() throws Exception {
        MvTemplate mv = (MvTemplate) fetch(true, "keji").get(0);
        ReportHelper.reportPv(app, mv, null);

        reports("adstats.example", "/track", 1, "ev=pv", "ad=mv-keji-1");
        dots("pv", "mv-keji-1", 1);
        assertTrue(StandInServer.received("adstats.example", "/track").size() == 1);
    }

    @Test
    public void readingTimeIsSentIn120SecondChunks() throws Exception {
        SecondTimeCalc.TimeEntry entry = new SecondTimeCalc.TimeEntry(1, "http://m.news.example/a.html", 250);
        SecondTimeCalc.addTime(scene(), entry);
        SecondTimeCalc.finishCalc(scene(), entry);

        reports("content.example", "/srv/c", 1, "func=readtime", "where=t_detail", "ext=120", "url=" + entry.url);
        reports("content.example", "/srv/c", 1, "func=readtime", "ext=130");
    }

    @Test
    public void aStoredEntryOfTwoPagesIsFlushedTooByTheSecondPage() throws Exception {
        String url = "http://m.news.example/b.html";
        SecondTimeCalc.addTime(scene(), new SecondTimeCalc.TimeEntry(1, url, 100));
        SecondTimeCalc.addTime(scene(), new SecondTimeCalc.TimeEntry(1, url, 30));

        reports("content.example", "/srv/c", 1, "func=readtime", "ext=120", "url=" + url);
    }

    @Test
    public void listTimeIsSentIn60SecondChunks() throws Exception {
        TimeCalcManager.addSecond(scene(), 0, 130);
        reports("content.example", "/srv/c", 1, "func=pagetime", "where=list", "ext=60");
        TimeCalcManager.addSecond(scene(), 0, 5);

        reports("content.example", "/srv/c", 2, "func=pagetime", "where=list", "ext=60");
    }

    @Test
    public void aTemplatesPvIsSentOnceAndTheSlipAtMostOncePer30Minutes() throws Exception {
        AppTemplate apps = (AppTemplate) fetch(true, "keji").get(1);
        List<BaseTemplate> shown = new ArrayList<BaseTemplate>();
        shown.add(apps);
        DownloadReportManager.notifyListenerList(app, 1, 1, "keji", shown);
        DownloadReportManager.addPendingListener(1, 1, "keji", apps);
        DownloadReportManager.notifyPendingListeners(app, 1, 1, "keji");
        DownloadReportManager.reportSlip(app, scene());
        DownloadReportManager.reportSlip(app, scene());

        dots("pv", "app-keji-1", 1);
        reports("content.example", "/srv/c", 1, "func=slip");
        Thread.sleep(1000);
        assertEquals(1, dots("pv", "app-keji-1", 1).size());
        assertEquals(1, reports("content.example", "/srv/c", 1, "func=slip").size());
    }

    @Test
    public void downloadAndInstallBroadcastsAreReportedOncePerCachedTemplate() throws Exception {
        AppTemplate apps = (AppTemplate) fetch(true, "keji").get(1);
        ItemCache.persistItem(apps);
        for (int i = 0; i < 2; i++) {
            DownloadCallback.onDownloadFinished(apps.downloadId);
            later();
            DownloadCallback.onApkInstalled(apps.downloadId, 1);
            later();
            Intent click = new Intent("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED");
            click.putExtra("KEY_DOWNLOAD_ID", apps.downloadId);
            app.sendBroadcast(click);
            later();
        }

        dots("downloaded", "app-keji-1", 1);
        dots("installed", "app-keji-1", 1);
        dots("notify_opened", "app-keji-1", 1);
        Thread.sleep(1000);
        assertEquals(1, dots("downloaded", "app-keji-1", 1).size());
        assertEquals(1, dots("installed", "app-keji-1", 1).size());
    }

    @Test
    public void aGxbActivitysPvAndClickReachItsUrls() throws Exception {
        ActivityTemplate activity = (ActivityTemplate) fetch(true, "keji").get(2);
        ReportHelper.reportActionPv(app, activity.activities.get(0));
        ReportHelper.reportActionClick(app, activity.activities.get(0));

        reports("adstats.example", "/gxb/pv", 1, "aid=keji-week", "do=0");
        reports("adstats.example", "/gxb/click", 1, "aid=keji-week", "do=0");
    }

    @Test
    public void aThirdPartyClickReachesTheListReportAndTheOpenLog() throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        TtRequestManager.getInstance().requestArticle(scene(), "keji", 0, new PolicyApply.PolicyListener() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        com.qihoo360.newssdk.request.tt.NewsItem item = (com.qihoo360.newssdk.request.tt.NewsItem) got.get().get(0);
        ReportHelper.reportClick(app, item, null);

        reports("metrics.example", "/reader_open/click.gif", 1, "act=click", "url=" + item.articleUrl, "func=news");
        String events = reports("open.snssdk.com", "/log/app_log_for_partner/v1/", 1, "partner=partner1").get(0).param("events");
        assertTrue(events, events.contains("\"value\":" + item.groupId));
    }
}
