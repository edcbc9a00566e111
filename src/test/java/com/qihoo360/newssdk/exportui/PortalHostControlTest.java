package com.qihoo360.newssdk.exportui;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.control.dialog.ConfirmDialog;
import com.qihoo360.newssdk.export.InViewNewsControl;
import com.qihoo360.newssdk.export.ReturnToHomeInterface;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.page.adapter.ChannelPagerAdapter;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;
import com.qihoo360.newssdk.storage.SceneChannelStatus;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.nostra13.universalimageloader.core.ImageLoader;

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

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.qihoo360.newssdk.exportui.PortalTestSupport.await;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.feed;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What a host does with a live portal: StartInterface, LifeCycleInterface, in-view news, return home. */
@RunWith(RobolectricTestRunner.class)
public class PortalHostControlTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;
    private NewsEmbedPortalView portal;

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
        PortalTestSupport.initSdk(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void resetHost() throws Exception {
        if (portal != null) {
            portal.callOnDestroy();
        }
        NewsSDK.setThemeChangeMonitor(null);
        NewsSDK.setReturnToHomeInterface(null);
        StandInServer.start();
    }

    /** Starts a portal as a host does; each test has its own scene (the SDK keeps per-scene state). */
    private void startPortal(int scene) {
        portal = new NewsEmbedPortalView(host);
        host.setContentView(portal);
        portal.manualStart(PortalTestSupport.scene(scene, "keji"));
        portal.callOnCreate();
        portal.callOnResume();
    }

    private ViewPager pager() {
        return (ViewPager) portal.findViewById(R.id.news_vp);
    }

    private View page(final String code) throws Exception {
        final ChannelPagerAdapter adapter = (ChannelPagerAdapter) pager().getAdapter();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getViewByKey(code) != null;
            }
        });
        return adapter.getViewByKey(code);
    }

    private FeedAdapter loaded(String code) throws Exception {
        final FeedAdapter adapter = feed(page(code), R.id.lv_portal_fragment);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 0;
            }
        });
        return adapter;
    }

    private static List<StandInServer.Request> lists(String channel, String action) {
        List<StandInServer.Request> found = new ArrayList<StandInServer.Request>();
        for (StandInServer.Request r : StandInServer.received("newsapi.example", "/sdkv2/list")) {
            if (channel.equals(r.param("c")) && action.equals(r.param("action"))) {
                found.add(r);
            }
        }
        return found;
    }

    private static void awaitList(final String channel, final String action) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !lists(channel, action).isEmpty();
            }
        });
    }

    @Test
    public void aFailedLoadShowsTheNetErrorViewAndItsRetryLoadsAgain() throws Exception {
        StandInServer.stop();
        startPortal(21);
        final View keji = page("keji");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View image = keji.findViewById(R.id.no_data_img);
                return image != null && ((View) image.getParent()).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(View.GONE, keji.findViewById(R.id.lv_portal_fragment).getVisibility());

        StandInServer.start();
        ((View) keji.findViewById(R.id.no_data_img).getParent()).performClick();
        assertEquals("科技新闻 第1条", titles(loaded("keji")).get(0));
        assertEquals(View.VISIBLE, keji.findViewById(R.id.lv_portal_fragment).getVisibility());
    }

    @Test
    public void themeTitleAndStypeFollowTheHost() throws Exception {
        final List<String> heard = new ArrayList<String>();
        NewsSDK.setThemeChangeMonitor(new ThemeChangeMonitor() {
            @Override
            public void onSceneThemeChanged(int sceneType, int sceneId, int themeId) {
                heard.add(sceneType + "/" + sceneId + "/" + themeId);
            }
        });
        startPortal(22);
        loaded("keji");

        portal.changeSceneTheme(3);
        assertEquals("[22/1/3]", heard.toString());
        assertEquals(View.VISIBLE, portal.findViewById(R.id.rl_night_overlay).getVisibility());

        portal.changeSceneTitlePos(150);
        assertEquals(150 * DensityUtils.dip2px(app, 36) / 100, portal.findViewById(R.id.rl_title).getLayoutParams().height);

        StandInServer.clearReceived();
        portal.changeStype("host_feed");
        portal.jumpToTop(true);
        awaitList("keji", "1");
        assertEquals("host_feed", lists("keji", "1").get(0).param("stype"));
    }

    @Test
    public void forcedViewStatesReachTheLoadedCards() throws Exception {
        startPortal(23);
        portal.forceHideIgnoreButton(true);
        portal.forceShowOnTop(true);
        portal.forceShowFullscreen(true);
        portal.enableNoImageMode(true);
        ImageLoader.getInstance().clearMemoryCache();
        ImageLoader.getInstance().clearDiskCache();
        StandInServer.clearReceived();
        FeedAdapter adapter = loaded("keji");

        NewsItem first = (NewsItem) adapter.getEntry(0);
        assertTrue(first.forceHideIgnoreButton && first.forceShowOnTop && first.forceShowFullscreen);
        RefreshListView list = (RefreshListView) page("keji").findViewById(R.id.lv_portal_fragment);
        View card = list.getChildAt(list.getHeaderViewsCount());
        assertEquals(View.INVISIBLE, card.findViewById(R.id.news_ignore_1).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Thread.sleep(500);
        assertTrue(StandInServer.received("cdn.example", "/img/keji_1_a.jpg").isEmpty());
    }

    @Test
    public void hostTemplatesGoOnTopOfTheirChannel() throws Exception {
        startPortal(24);
        BaseTemplate model = loaded("keji").getEntry(1);
        JSONObject json = new JSONObject(model.toJsonString());
        json.put("title", "host card");
        json.put("uniqueId", "host-1");
        String list = new JSONArray().put(json.toString()).toString();

        portal.addOnTop(list);
        assertEquals("host card", titles(loaded("keji")).get(0));

        portal.addOnChannelTop("yule", list);
        final FeedAdapter yule = feed(page("yule"), R.id.lv_portal_fragment);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return yule.getCount() > 1;
            }
        });
        assertEquals("host card", titles(yule).get(0));
    }

    @Test
    public void jumpsSwitchTheChannelAndRefresh() throws Exception {
        startPortal(25);
        loaded("keji");

        portal.jumpToChannelTop("yule", true);
        assertEquals("娱乐新闻 第1条", titles(loaded("yule")).get(0));
        assertEquals(page("yule"), ((ChannelPagerAdapter) pager().getAdapter()).getViewAt(pager().getCurrentItem()));

        StandInServer.clearReceived();
        portal.jumpToTop(true);
        awaitList("yule", "1");

        portal.jumpToChannelInner("shehui", false);
        loaded("shehui");
        StandInServer.clearReceived();
        portal.jumpToTopInner("shehui", true);
        awaitList("shehui", "1");
    }

    @Test
    public void lifecycleReachesThePagesAndCardsAndPageTimeIsReported() throws Exception {
        startPortal(26);
        loaded("keji");
        // every news card shown is in the registry the host's lifecycle calls go through
        RefreshListView list = (RefreshListView) page("keji").findViewById(R.id.lv_portal_fragment);
        Field field = PageRegistry.class.getDeclaredField("listeners");
        field.setAccessible(true);
        Map<String, Map<String, WeakReference<PageLifecycle2>>> registry = (Map) field.get(null);
        List<Object> registered = new ArrayList<Object>();
        for (WeakReference<PageLifecycle2> ref : registry.get("26_1").values()) {
            registered.add(ref.get());
        }
        int cards = 0;
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child instanceof ThemedContainerView && ((ThemedContainerView) child).getTemplate() instanceof NewsItem) {
                assertTrue(registered.contains(child));
                cards++;
            }
        }
        assertTrue(cards > 0);
        assertTrue(registered.contains(page("keji")));

        // 60 s of visible time: six 10 s ticks, one list-time report of 60 s
        StandInServer.clearReceived();
        for (int i = 0; i < 6; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StandInServer.Request r : StandInServer.received("content.example", "/srv/c")) {
                    if ("pagetime".equals(r.param("func"))) {
                        assertEquals("60", r.param("ext"));
                        return true;
                    }
                }
                return false;
            }
        });

        // resume after two hours refreshes the shown channel
        portal.callOnPause();
        SceneChannelStatus.setRefreshTime(app, KeyFormatter.formatPairWithSuffix(26, 1, "keji"),
                System.currentTimeMillis() - 3 * 3600 * 1000L);
        StandInServer.clearReceived();
        portal.callOnResume();
        awaitList("keji", "1");

        portal.callOnDestroy();
        assertFalse(registry.containsKey("26_1"));
    }

    @Test
    public void aChannelShownAgainWithinTwoHoursComesFromItsCacheAndLaterLoadsAnew() throws Exception {
        startPortal(29);
        final FeedAdapter keji = loaded("keji");
        final View kejiPage = page("keji");
        portal.jumpToChannelInner("yule", false);
        loaded("yule");
        StandInServer.clearReceived();
        portal.jumpToChannelInner("keji", false);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ChannelPagerAdapter) pager().getAdapter()).getViewAt(pager().getCurrentItem()) == kejiPage;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(lists("keji", "0").isEmpty());
        assertTrue(keji.getCount() > 0);

        // shown more than two hours ago: a new first load
        SceneChannelStatus.setTime(app, KeyFormatter.formatPairWithSuffix(29, 1, "keji"),
                System.currentTimeMillis() - 3 * 3600 * 1000L);
        portal.jumpToChannelInner("yule", false);
        portal.jumpToChannelInner("keji", false);
        awaitList("keji", "0");
    }

    @Test
    public void inViewNewsShowsTheConfirmPopupAndTheAnswersReachTheCallback() throws Exception {
        startPortal(27);
        loaded("keji");
        final List<String> answers = new ArrayList<String>();
        InViewNewsControl.Callback callback = new InViewNewsControl.Callback() {
            @Override
            public void onShow(long newsId, boolean success) {
                answers.add("show " + newsId + " " + success);
            }

            @Override
            public void onOk(long newsId) {
                answers.add("ok " + newsId);
            }

            @Override
            public void onCancel(long newsId) {
                answers.add("cancel " + newsId);
            }
        };
        String news = new JSONObject().put("title", "突发").put("body", "正文").toString();

        InViewNewsControl.showNews(1, news, callback);
        shadowOf(Looper.getMainLooper()).idle();
        ConfirmDialog popup = (ConfirmDialog) shadowOf(app).getLatestPopupWindow();
        assertEquals("突发", popup.titleView.getText().toString());
        popup.confirmButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        InViewNewsControl.showNews(2, news, callback);
        shadowOf(Looper.getMainLooper()).idle();
        ((ConfirmDialog) shadowOf(app).getLatestPopupWindow()).cancelButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[show 1 true, ok 1, show 2 true, cancel 2]", answers.toString());
        // a paused portal shows none
        portal.callOnPause();
        assertFalse(portal.showNews(3, news));
    }

    @Test
    public void overPullingTheTopCallsTheHostsReturnHome() throws Exception {
        final List<String> home = new ArrayList<String>();
        NewsSDK.setReturnToHomeInterface(new ReturnToHomeInterface() {
            @Override
            public void onReturnHome(int scene, int subscene) {
                home.add(scene + "/" + subscene);
            }
        });
        portal = new NewsEmbedPortalView(host, Robolectric.buildAttributeSet()
                .addAttribute(R.attr.newssdk_scene, "28")
                .addAttribute(R.attr.newssdk_subscene, "1")
                .addAttribute(R.attr.newssdk_support_return_home, "true").build());
        host.setContentView(portal);
        portal.callOnCreate();
        portal.callOnResume();
        loaded("youlike");
        RefreshListView list = (RefreshListView) page("youlike").findViewById(R.id.lv_portal_fragment);

        // the "N updates" tip goes after a second
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 110; y <= 1010; y += 100) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1010, 0));
        assertEquals("[28/1]", home.toString());
    }
}
