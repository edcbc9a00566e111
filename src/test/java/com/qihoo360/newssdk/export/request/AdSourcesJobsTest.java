package com.qihoo360.newssdk.export.request;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.other.news.ActCallBack;
import com.ak.android.shell.AKAD;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.splash.SplashControl;
import com.qihoo360.newssdk.export.splash.SplashUtil;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.storage.SplashStatus;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

/** The commercial channel, the ad SDK and the third-party feed, each from its start, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AdSourcesJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void uninit() {
        AKAD.putAds("keji_mv", null);
        NewsSDK.uninit(app);
    }

    private void init(boolean cloudPolicy) throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, !cloudPolicy);
        b.putString(NewsSDK.KEY_TT_PARTENER, "partner1");
        b.putString(NewsSDK.KEY_TT_SECRET_KEY, "tt-secret");
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static List<BaseTemplate> apull(Application app, int scene, int subscene, String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestApull(app, scene, subscene, 0, channel, null, new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list == null ? Collections.<BaseTemplate>emptyList() : list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    @Test
    public void requestApullGivesTheStylesOfThePage() throws Exception {
        init(true);
        List<BaseTemplate> list = apull(app, 1, 1, "keji");

        assertEquals(4, list.size());
        MvTemplate mv = (MvTemplate) list.get(0);
        assertEquals(505, mv.type);
        assertEquals("A phone for the road", mv.mvList.get(0).adm.nativeContent.title.text);
        AppTemplate apps = (AppTemplate) list.get(1);
        assertEquals("com.example.starreader", apps.apps.get(0).pkgName);
        assertEquals("keji", apps.channel);
        ActivityTemplate activity = (ActivityTemplate) list.get(2);
        assertEquals("keji-week", activity.activities.get(0).activityId);
        assertEquals("http://cdn.example/splash/keji-week.jpg", activity.activities.get(0).materialObjects.get(0).url);
        NewsTemplate news = (NewsTemplate) list.get(3);
        assertEquals("n-7788", news.newsList.get(0).newsId);
        assertEquals(0, apull(app, 1, 1, "yule").size());
    }

    @Test
    public void requestByPolicyMixesTheFourSourcesInThePolicysOrder() throws Exception {
        init(false);
        NewsSDK.setLocalPolicy(1, 1, 0, "keji", new int[]{2, 1, 3, 4, 1, 4});
        NewsSDK.setLocalMvAdInfos(1, 1, 0, "keji", new NewsSDK.MvAdInfo[]{new NewsSDK.MvAdInfo("keji_mv", new int[]{1701})});
        List<NativeAd> ads = new ArrayList<NativeAd>();
        ads.add(new TestAd("keji_mv", "Buy a bike"));
        AKAD.putAds("keji_mv", ads);

        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestByPolicy(app, 1, 1, 0, "keji", new PolicyApply.ResponseCallback() {
            @Override
            public void onResponse(List<BaseTemplate> list) {
                got.set(list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });

        List<BaseTemplate> list = got.get();
        assertEquals(6, list.size());
        assertEquals(505, ((MvTemplate) list.get(0)).type);
        assertEquals("科技新闻 第1条", ((NewsItem) list.get(1)).title);
        assertEquals(1701, ((AdTemplateItem) list.get(2)).type);
        assertEquals("Buy a bike", ((AdTemplateItem) list.get(2)).title);
        assertEquals("Third-party: rockets", ((com.qihoo360.newssdk.request.tt.NewsItem) list.get(3)).title);
        assertEquals("科技新闻 第2条", ((NewsItem) list.get(4)).title);
        assertEquals(1604, list.get(5).type);
    }

    @Test
    public void splashRequestStoresTheActivityAndDownloadsItsMaterials() throws Exception {
        init(true);
        assertEquals("empty", splash(9, 3));
        assertEquals("empty", splash(9, 2));
        assertEquals("success", splash(9, 1));

        final BaseTemplate stored = TemplateFactory.deserialize(SplashStatus.getSplash(app, KeyFormatter.formatPair(9, 1)));
        assertEquals("splash-spring", ((ActivityTemplate) stored).activities.get(0).activityId);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashUtil.isMaterialsDownloaded(app, stored);
            }
        });
        assertEquals(2, StandInServer.received("cdn.example", "/splash/spring-1.jpg").size()
                + StandInServer.received("cdn.example", "/splash/spring-2.jpg").size());
    }

    @Test
    public void aSessionTheServerForgotIsRenewedByAFirstContact() throws Exception {
        init(true);
        apull(app, 1, 1, "keji");
        CommercialEndpoints.dropSessions();
        StandInServer.clearReceived();

        assertEquals(4, apull(app, 1, 1, "keji").size());
        List<StandInServer.Request> packets = StandInServer.received("adstats.example", "/Commercial");
        assertEquals(2, packets.size());
        assertEquals(12, packets.get(0).body.charAt(0));
        assertEquals(14, packets.get(1).body.charAt(0));
    }

    @Test
    public void installedAppsFollowTheirFilterType() throws Exception {
        init(true);
        for (String pkg : new String[]{"com.example.starreader", "com.example.installed"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = pkg;
            shadowOf(app.getPackageManager()).installPackage(info);
        }

        List<AppItem> apps = ((AppTemplate) apull(app, 1, 1, "keji").get(1)).apps;
        assertEquals(1, apps.size());
        assertEquals(12, apps.get(0).status);
    }

    @Test
    public void aSplashShownMoreThanItsShowTimesIsEmpty() throws Exception {
        init(true);
        assertEquals("success", splash(9, 1));
        BaseTemplate stored = TemplateFactory.deserialize(SplashStatus.getSplash(app, KeyFormatter.formatPair(9, 1)));
        for (int i = 0; i < 3; i++) {
            SplashUtil.addFrequency(stored);
        }

        assertEquals("empty", splash(9, 1));
    }

    private String splash(int scene, int subscene) throws Exception {
        final AtomicReference<String> got = new AtomicReference<String>();
        SplashControl.request(app, scene, subscene, new SplashControl.ResponseListener() {
            @Override
            public void onSuccess(int scene, int subscene) {
                got.set("success");
            }

            @Override
            public void onSplashEmpty(int scene, int subscene) {
                got.set("empty");
            }

            @Override
            public void onFail(int scene, int subscene) {
                got.set("fail");
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    /** An ad the host's ad SDK would give: a small-image ad opening a page. */
    static class TestAd extends NativeAd {
        final String space;
        final String title;

        TestAd(String space, String title) {
            this.space = space;
            this.title = title;
        }

        @Override
        public JSONObject getContent() {
            try {
                return new JSONObject().put("title", title).put("desc", "d").put("w", 200).put("h", 150)
                        .put("contentimg", "http://cdn.example/img/ad.jpg");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int getActionType() {
            return 2;
        }

        @Override
        public String getAdSpaceId() {
            return space;
        }

        @Override
        public JSONObject getAPPInfo() {
            return null;
        }

        @Override
        public void onNaAdShowed(View view, int type) {
        }

        @Override
        public void onNaAdClick(Object activity, View view, int type, ActCallBack callBack) {
        }
    }
}
