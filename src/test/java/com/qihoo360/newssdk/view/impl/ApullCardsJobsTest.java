package com.qihoo360.newssdk.view.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ak.android.engine.nav.NativeAd;
import com.ak.android.other.news.ActCallBack;
import com.ak.android.other.news.DownloadUtil;
import com.ak.android.shell.AKAD;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.AppDownloadInterface;
import com.qihoo360.newssdk.export.DownloadCallback;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ConfirmDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.CommercialEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app, ad, activity and third-party cards and the downloads they drive, each from its start. */
@RunWith(RobolectricTestRunner.class)
public class ApullCardsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The SDK's settings are static: each test starts from a host with the cloud policy and the ad SDK's downloads. */
    @Before
    public void init() throws Exception {
        NewsSDK.setDownloadInterface(null);
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, false);
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD, false);
        b.putString(NewsSDK.KEY_TT_PARTENER, "partner1");
        b.putString(NewsSDK.KEY_TT_SECRET_KEY, "tt-secret");
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // the cards take taps at least 500 ms apart, counted from the (test) clock's start
        SystemClock.sleep(600);
    }

    @After
    public void uninit() {
        AKAD.putAds("keji_mv", null);
        AKAD.putAds("keji_mv2", null);
        DownloadUtil.setListener(null);
        NewsSDK.uninit(app);
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private List<BaseTemplate> apull(int scene, String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestApull(app, scene, 1, 0, channel, null, new NewsApi.ResponseCallback() {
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

    /** The ad SDK's ads (one app ad 200x150, one page ad 1200x627) and the third-party feed, by a local policy. */
    private List<BaseTemplate> adSdkAndThirdParty() throws Exception {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, true);
        NewsSDK.updateParams(app, b);
        NewsSDK.setLocalPolicy(1, 1, 0, "keji", new int[]{3, 3, 4, 4, 4, 4});
        NewsSDK.setLocalMvAdInfos(1, 1, 0, "keji", new NewsSDK.MvAdInfo[]{
                new NewsSDK.MvAdInfo("keji_mv", new int[]{1701}), new NewsSDK.MvAdInfo("keji_mv2", new int[]{1702})});
        AKAD.putAds("keji_mv", Collections.<NativeAd>singletonList(new Ad("keji_mv", 200, 150, 1, "Ride a bike")));
        AKAD.putAds("keji_mv2", Collections.<NativeAd>singletonList(new Ad("keji_mv2", 1200, 627, 2, "Sail a boat")));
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
        return got.get();
    }

    static BaseTemplate byType(List<BaseTemplate> list, int type) {
        for (BaseTemplate t : list) {
            if (t.type == type) {
                return t;
            }
        }
        throw new AssertionError("no template of type " + type);
    }

    private ThemedContainerView show(BaseTemplate t) {
        ThemedContainerView card = CardViewFactory.createView(activity, t);
        activity.setContentView(card);
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /** The visible texts of a view tree, progress buttons as "text progress", joined by "|". */
    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        if (v instanceof AppDetailTextProgressBar) {
            return button((AppDetailTextProgressBar) v) + "|";
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            sb.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return sb.toString();
    }

    static String button(AppDetailTextProgressBar bar) {
        return ReflectionHelpers.getField(bar, "text") + " " + bar.getProgress();
    }

    /** "dot_type unique_id" of every dot report the commercial server received. */
    static List<String> dots() throws Exception {
        List<String> result = new ArrayList<String>();
        for (JSONObject dot : CommercialEndpoints.dots()) {
            for (String list : new String[]{"app_list", "mv_list", "news_list", "activity_list"}) {
                JSONArray entries = dot.optJSONArray(list);
                for (int i = 0; entries != null && i < entries.length(); i++) {
                    result.add(dot.getString("dot_type") + " " + entries.getJSONObject(i).getString("unique_id"));
                }
            }
        }
        return result;
    }

    @Test
    public void eachCardRendersItsTemplate() throws Exception {
        List<BaseTemplate> list = new ArrayList<BaseTemplate>(apull(1, "keji"));
        list.addAll(apull(20, null));
        list.addAll(adSdkAndThirdParty());
        String[][] expected = {
                {"8", "Star Reader|12万下载|下载 0|Read stars|"},
                {"14", "App for card 14|Card App 14|5000下载|下载 0|"},
                {"49", "App for card 49|广告|Card App 49|下载 0|"},
                {"51", "Card App 51|下载 0|"},
                {"52", "App for card 52|广告|Card App 52|下载 0|"},
                {"58", "App for card 58|下载 0|"},
                {"506", "Card Game|Ad desc 506|广告|下载 0|"},
                {"509", "Ad desc 509|广告|Ads 509|"},
                {"1002", "Sponsored: the new chip|2026-12-01 08:00:00|Chip Daily|1|"},
                {"1003", "Sponsored: three pictures|2026-12-01 08:00:00|Picture Daily|1|"},
                {"1506", "Tech week|"},
                {"1701", "d|广告|Ride a bike|下载 0|"},
                {"1702", "Sail a boat|d|广告|"},
                {"1601", "Third-party: rockets|Sky Paper|12评|"},
                {"1602", "Third-party: lakes|Water Daily|0评|"},
                {"1603", "Third-party: rivers|Water Daily|0评|"},
                {"1604", "Third-party: robots|Bot Weekly|1.5万评|"}};
        for (String[] row : expected) {
            ThemedContainerView card = show(byType(list, Integer.parseInt(row[0])));
            activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
            assertTrue(row[0] + ": " + texts(card), texts(card).startsWith(row[1]));
        }
    }

    /** What the host's download interface was asked: "start id", "pause id", "cancel id". */
    static class Host implements AppDownloadInterface {
        final List<String> calls = new ArrayList<String>();
        Bundle last;

        @Override
        public void startDownload(Context context, String id, Bundle bundle) {
            calls.add("start " + id);
            last = bundle;
        }

        @Override
        public void pauseDownload(Context context, String id, Bundle bundle) {
            calls.add("pause " + id);
        }

        @Override
        public void cancelDownload(Context context, String id, Bundle bundle) {
            calls.add("cancel " + id);
        }

        @Override
        public boolean openAppDetail(Context context, String id, Bundle bundle) {
            return false;
        }
    }

    static void installWithLauncher(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        ResolveInfo ri = new ResolveInfo();
        ri.activityInfo = new ActivityInfo();
        ri.activityInfo.packageName = pkg;
        ri.activityInfo.name = pkg + ".Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg), ri);
    }

    @Test
    public void anAppCardDownloadsThroughTheHostAndShowsItsProgress() throws Exception {
        Host host = new Host();
        NewsSDK.setDownloadInterface(host);
        AppTemplate t = (AppTemplate) apull(1, "keji").get(1);
        AppDetailTextProgressBar bar = (AppDetailTextProgressBar) show(t).findViewById(R.id.app_progress_8);

        bar.performClick();
        assertEquals("start " + t.uniqueId, host.calls.get(0));
        assertEquals("com.example.starreader", host.last.getString(AppDownloadInterface.KEY_DOWNLOAD_PACKAGENAME));
        DownloadCallback.onProgressUpdate(t.uniqueId, 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("42% 42", button(bar));

        // a long press offers to cancel and does not also tap, which would pause the download
        long down = SystemClock.uptimeMillis();
        bar.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        bar.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) shadowOf(app).getLatestPopupWindow()).cancelButton.performClick();
        assertEquals(Arrays.asList("start " + t.uniqueId), host.calls);

        SystemClock.sleep(600);
        bar.performClick();
        assertEquals("pause " + t.uniqueId, host.calls.get(1));
        DownloadCallback.onDownloadPaused(t.uniqueId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.newssdk_app_resume) + " 42", button(bar));

        bar.performLongClick();
        ((ConfirmDialog) shadowOf(app).getLatestPopupWindow()).confirmButton.performClick();
        assertEquals("cancel " + t.uniqueId, host.calls.get(2));

        DownloadCallback.onDownloadFinished(t.uniqueId);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.newssdk_app_download_install) + " 0", button(bar));
        DownloadCallback.onApkInstalled(t.uniqueId, 1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.newssdk_app_open), ReflectionHelpers.getField(bar, "text"));

        installWithLauncher("com.example.starreader");
        SystemClock.sleep(600);
        bar.performClick();
        assertEquals("com.example.starreader", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dots().containsAll(Arrays.asList("click app-keji-1", "paused app-keji-1", "canceled app-keji-1",
                        "opened app-keji-1"));
            }
        });
    }

    /** An ad of the host's ad SDK; a click is answered with the download fields (app ad, action 1) or the page. */
    static class Ad extends NativeAd {
        final String space;
        final int w;
        final int h;
        final int action;
        final String title;

        Ad(String space, int w, int h, int action, String title) {
            this.space = space;
            this.w = w;
            this.h = h;
            this.action = action;
            this.title = title;
        }

        @Override
        public JSONObject getContent() {
            try {
                return new JSONObject().put("title", title).put("desc", "d").put("w", w).put("h", h)
                        .put("contentimg", "http://cdn.example/img/" + w + ".jpg");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public int getActionType() {
            return action;
        }

        @Override
        public String getAdSpaceId() {
            return space;
        }

        @Override
        public JSONObject getAPPInfo() {
            try {
                return new JSONObject().put("app_name", "Bike").put("app_pkg", "com.example.bike").put("app_vc", 3);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public void onNaAdShowed(View view, int type) {
        }

        @Override
        public void onNaAdClick(Object activity, View view, int type, ActCallBack callBack) {
            try {
                if (action != 1) {
                    callBack.onActionCall(0, new JSONObject().put("path", "http://cdn.example/landing/boat.html").put("key", "boat"));
                    return;
                }
                callBack.onActionCall(1, getAPPInfo().put("app_md5", "m5").put("path", "http://cdn.example/apk/bike_3.apk")
                        .put("key", "bike-key"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
    }

    @Test
    public void anAdSdkAppCardDownloadsThroughTheAdSdkAndFollowsItsApkEvents() throws Exception {
        final List<String> adSdk = new ArrayList<String>();
        DownloadUtil.setListener(new DownloadUtil.Listener() {
            @Override
            public void onCall(String method, Context context, int mode, String key, int value, String message) {
                adSdk.add(method + " " + key);
            }
        });
        AppDetailTextProgressBar bar = (AppDetailTextProgressBar) show(byType(adSdkAndThirdParty(), 1701))
                .findViewById(R.id.mvsdk_progress_1701);

        bar.performClick();
        assertEquals("startDownload bike-key", adSdk.get(0));
        AKAD.getApkListener().onApkDownloadProgress("bike-key", 30);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("30% 30", button(bar));
        AKAD.getApkListener().onApkInstallCompleted("com.example.bike", "bike-key");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(activity.getString(R.string.newssdk_app_open), ReflectionHelpers.getField(bar, "text"));
    }

    @Test
    public void cardTapsOpenTheDetailTheAdPagesTheDeeplinkTheArticleAndTheActivityJump() throws Exception {
        List<BaseTemplate> list = apull(20, null);

        show(byType(list, 20)).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.AppDetailActivity", detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("extra_key_initial_template").contains("com.example.card20"));
        assertEquals(20, SceneCommData.createFromJsonString(detail.getStringExtra("extra_key_scene_comm_data")).scene);

        ThemedContainerView mv = show(byType(list, 509));
        mv.performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.AdWebViewPage", page.getComponent().getClassName());
        assertEquals("http://cdn.example/landing/mv509.html", page.getStringExtra("extra_key_initial_url"));
        ResolveInfo handler = new ResolveInfo();
        handler.activityInfo = new ActivityInfo();
        handler.activityInfo.packageName = "com.example.cardsdemo";
        handler.activityInfo.name = "com.example.cardsdemo.Open";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("cardsdemo://open/509")), handler);
        SystemClock.sleep(600);
        mv.performClick();
        assertEquals("cardsdemo://open/509", shadowOf(activity).getNextStartedActivity().getDataString());

        show(byType(list, 1003)).findViewById(R.id.apull_news_layout_1003).performClick();
        assertEquals("http://cdn.example/landing/three.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_initial_url"));

        show(byType(list, 1506)).findViewById(R.id.apull_activity_app0).performClick();
        assertEquals("http://cdn.example/landing/four.html", shadowOf(activity).getNextStartedActivity().getDataString());

        List<BaseTemplate> feed = adSdkAndThirdParty();
        show(byType(feed, 1702)).findViewById(R.id.mvsdk_root_layout_1702).performClick();
        assertEquals("http://cdn.example/landing/boat.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_initial_url"));
        show(byType(feed, 1601)).findViewById(R.id.tt_news_root_layout_1).performClick();
        assertEquals("http://cdn.example/tt/6401001.html",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_initial_url"));
    }

    @Test
    public void tappingAnAdSdkCardWhoseAdIsNoLongerHeldDoesNothing() throws Exception {
        List<BaseTemplate> feed = adSdkAndThirdParty();
        // cards read back from storage, whose ads the ad SDK no longer holds in memory
        AdTemplateItem appAd = (AdTemplateItem) TemplateFactory.deserialize(byType(feed, 1701).toJsonString());
        appAd.uniqueId = "gone-1701";
        AdTemplateItem pageAd = (AdTemplateItem) TemplateFactory.deserialize(byType(feed, 1702).toJsonString());
        pageAd.uniqueId = "gone-1702";

        show(appAd).findViewById(R.id.mvsdk_progress_1701).performClick();
        show(pageAd).findViewById(R.id.mvsdk_root_layout_1702).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void withoutPhoneStateTheThirdPartyTokenStillCarriesTheAndroidId() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setReadPhoneStatePermission(false);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        adSdkAndThirdParty();
        List<StandInServer.Request> tokens = StandInServer.received("open.snssdk.com", "/auth/access/device/");
        assertEquals("a1b2c3d4", tokens.get(tokens.size() - 1).param("openudid"));
    }

    private void ignore(View ignoreView) {
        ignoreView.performClick();
        ((PopupWindow) shadowOf(app).getLatestPopupWindow()).getContentView()
                .findViewById(R.id.ignore_text_titlebutton).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void ignoreRemovesTheCardAndReportsAndARecycledThirdPartyCardShowsAgain() throws Exception {
        final AppTemplate t = (AppTemplate) apull(1, "keji").get(1);
        final List<BaseTemplate> removed = new ArrayList<BaseTemplate>();
        ItemRemoveRegistry.ItemRemover remover = new ItemRemoveRegistry.ItemRemover() {
            @Override
            public void remove(BaseTemplate template) {
                removed.add(template);
            }
        };
        ItemRemoveRegistry.register(t.scene, t.subscene, t.channel, remover);

        ignore(show(t).findViewById(R.id.app_ignore_8));
        assertEquals(Collections.singletonList(t), removed);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return dots().contains("ignore app-keji-1");
            }
        });

        List<BaseTemplate> feed = adSdkAndThirdParty();
        ThemedContainerView tt = show(byType(feed, 1601));
        View root = tt.findViewById(R.id.tt_news_root_layout_1);
        ignore(tt.findViewById(R.id.tt_news_ignore_1));
        assertEquals(View.GONE, root.getVisibility());
        com.qihoo360.newssdk.request.tt.NewsItem next = (com.qihoo360.newssdk.request.tt.NewsItem) byType(feed, 1602);
        next.type = 1601;
        tt.updateView(next);
        assertEquals(View.VISIBLE, root.getVisibility());
        assertTrue(texts(tt).startsWith("Third-party: lakes|"));
    }

    @Test
    public void notificationClicksAndFinishedDownloadsReachTheDownloadMonitor() throws Exception {
        NewsSDK.setDownloadInterface(new Host());
        AppTemplate t = (AppTemplate) apull(1, "keji").get(1);
        show(t).findViewById(R.id.app_progress_8).performClick();
        final int downloaded = Collections.frequency(dots(), "downloaded app-keji-1");
        final int opened = Collections.frequency(dots(), "notify_opened app-keji-1");

        DownloadCallback.onDownloadFinished(t.uniqueId);
        DownloadCallback.onDownloadFinished(t.uniqueId);
        Intent click = new Intent("ACTION_QIHOO_NEWSDK_INSTALLED_NOTIFY_CLICKED").putExtra("KEY_DOWNLOAD_ID", t.uniqueId);
        app.sendBroadcast(click, app.getPackageName() + ".permission.NEWS_SDK_BROADCAST");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Collections.frequency(dots(), "notify_opened app-keji-1") > opened
                        && Collections.frequency(dots(), "downloaded app-keji-1") > downloaded;
            }
        });
        assertEquals(downloaded + 1, Collections.frequency(dots(), "downloaded app-keji-1"));
    }

    static AppDetailTextProgressBar bar(View v) {
        if (v instanceof AppDetailTextProgressBar) {
            return (AppDetailTextProgressBar) v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AppDetailTextProgressBar bar = bar(((ViewGroup) v).getChildAt(i));
            if (bar != null) {
                return bar;
            }
        }
        return null;
    }

    /** Each host download event moves the button of every app and MV card: text and progress per status. */
    @Test
    public void theProgressButtonFollowsEveryDownloadStatus() throws Exception {
        Host host = new Host();
        NewsSDK.setDownloadInterface(host);
        List<BaseTemplate> list = apull(20, null);
        BaseTemplate mv = byType(list, 506);
        show(mv).findViewById(R.id.mv_progress_6).performClick();
        assertEquals("start " + mv.uniqueId, host.calls.get(0));
        List<ThemedContainerView> cards = new ArrayList<ThemedContainerView>();
        for (int type : new int[]{506, 8, 14, 49, 51, 52, 58}) {
            cards.add(CardViewFactory.createView(activity, type == 8 ? apull(1, "keji").get(1) : byType(list, type)));
        }

        String download = activity.getString(R.string.newssdk_app_download);
        String install = activity.getString(R.string.newssdk_app_download_install);
        String[][] steps = {
                {"progress", "55% 55"}, {"paused", activity.getString(R.string.newssdk_app_resume) + " 55"},
                {"resumed", download + " 0"}, {"progress", "55% 55"}, {"failed", download + " 0"},
                {"canceled", download + " 0"}, {"download", download + " 0"}, {"finished", install + " 0"},
                {"startInstall", install + " 55"}, {"installing", activity.getString(R.string.newssdk_app_download_installing) + " 55"},
                {"installFailed", install + " 55"}, {"installed", activity.getString(R.string.newssdk_app_open) + " 55"}};
        for (String[] step : steps) {
            for (ThemedContainerView card : cards) {
                String id = card.getTemplate().uniqueId;
                String event = step[0];
                if (event.equals("progress")) {
                    DownloadCallback.onProgressUpdate(id, 55);
                } else if (event.equals("paused")) {
                    DownloadCallback.onDownloadPaused(id);
                } else if (event.equals("resumed")) {
                    DownloadCallback.onDownloadResumed(id);
                } else if (event.equals("failed")) {
                    DownloadCallback.onDownloadFail(id, 3);
                } else if (event.equals("canceled")) {
                    DownloadCallback.onDownloadCanceled(id);
                } else if (event.equals("download")) {
                    DownloadCallback.onDownload(id);
                } else if (event.equals("finished")) {
                    DownloadCallback.onDownloadFinished(id);
                } else if (event.equals("startInstall")) {
                    DownloadCallback.onStartInstallApk(id);
                } else if (event.equals("installing")) {
                    DownloadCallback.onInstallingApk(id);
                } else if (event.equals("installFailed")) {
                    DownloadCallback.onApkInstallFailed(id);
                } else {
                    DownloadCallback.onApkInstalled(id, 1);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            for (ThemedContainerView card : cards) {
                assertEquals(card.getTemplate().type + " " + step[0], step[1], button(bar(card)));
            }
        }
    }
}
