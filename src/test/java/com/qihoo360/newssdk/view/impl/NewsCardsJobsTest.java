package com.qihoo360.newssdk.view.impl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsViewCallback;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.CardCareItem;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;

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
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The feed news cards, each from a list answer of the stand-in server through CardViewFactory. */
@RunWith(RobolectricTestRunner.class)
public class NewsCardsJobsTest {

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

    @Before
    public void init() throws Exception {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void uninit() {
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

    /** The list of channel c in scene (its own root scene), as a feed prepares it. */
    private List<BaseTemplate> load(int scene, String channel) throws Exception {
        SceneCommData comm = new SceneCommData();
        comm.scene = scene;
        comm.subscene = 1;
        comm.rootScene = scene;
        comm.rootSubscene = 1;
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        NewsApi.loadNewsList(app, comm, 0, channel, 30, 0, 0, new NewsApi.ResponseCallback() {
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
        List<BaseTemplate> list = new ArrayList<BaseTemplate>(got.get());
        CardViewFactory.prepareTemplates(list);
        return list;
    }

    private static NewsItem item(List<BaseTemplate> list, int type) {
        for (BaseTemplate t : list) {
            if (t.type == type) {
                return (NewsItem) t;
            }
        }
        throw new AssertionError("no item of type " + type);
    }

    /** The card of t laid out and drawn in the activity. */
    private ThemedContainerView show(BaseTemplate t) {
        ThemedContainerView card = CardViewFactory.createView(activity, t);
        activity.setContentView(card);
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, card.getWidth()), Math.max(1, card.getHeight()), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return card;
    }

    /** A tap a second after the last one (cards drop taps that come too fast). */
    private static void tap(View v) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        assertTrue(v.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    static void images(View v, List<ImageView> into) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof ImageView) {
            into.add((ImageView) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                images(((ViewGroup) v).getChildAt(i), into);
            }
        }
    }

    /** The number of the card's images that show a loaded bitmap, once the loads settle. */
    static int loadedImages(final View card) throws Exception {
        final List<ImageView> views = new ArrayList<ImageView>();
        images(card, views);
        long deadline = System.currentTimeMillis() + 3000;
        int loaded = 0;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            loaded = 0;
            for (ImageView iv : views) {
                if (iv.getDrawable() instanceof BitmapDrawable) {
                    loaded++;
                }
            }
            if (loaded > 0) {
                break;
            }
            Thread.sleep(20);
        }
        return loaded;
    }

    private static List<StandInServer.Request> awaitReceived(final String host, final String path) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandInServer.received(host, path).isEmpty();
            }
        });
        return StandInServer.received(host, path);
    }

    @Test
    public void everyNewsTypeRendersTitleSourceTimeAndImages() throws Exception {
        List<BaseTemplate> list = load(31, "cards");
        list.addAll(load(31, "video"));
        List<Integer> types = new ArrayList<Integer>();
        for (BaseTemplate t : list) {
            NewsItem item = (NewsItem) t;
            if (types.contains(t.type)) {
                continue;
            }
            types.add(t.type);
            ThemedContainerView card = show(t);
            assertEquals("ContainerNews" + (t.type - 1200), card.getClass().getSimpleName());
            String texts = texts(card);
            String shown = t.type == 1214 ? "一个段子的正文" : t.type == 1217 ? item.nickname : t.type == 1228 ? item.source
                    : t.type == 1210 ? "专题名" : t.type == 1211 ? "快报" : item.title;
            if (t.type == 1213 || t.type == 1223) {
                shown = "卡片 1201"; // the linked previous item
            }
            assertTrue(t.type + " " + texts, texts.contains(shown));
            if (t.type <= 1209 || t.type == 1226 || t.type == 1229) {
                assertTrue(t.type + " " + texts, texts.contains(item.source));
            }
            if (t.type <= 1209) {
                assertTrue(t.type + " " + texts, texts.contains(new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(item.publishTime))));
            }
            // 1210/1213 show nested items
            if (item.imageUrls.length() > 0 && t.type != 1210 && t.type != 1213) {
                assertTrue(t.type + " shows no image", loadedImages(card) > 0);
            }
        }
        assertEquals(25, types.size());
    }

    @Test
    public void tappingACardMarksItReadPersistsReportsAndOpensItsPage() throws Exception {
        List<BaseTemplate> list = load(32, "cards");
        NewsItem article = item(list, 1201);
        ThemedContainerView card = show(article);
        TextView title = (TextView) card.findViewById(R.id.news_title_1);
        int unread = title.getCurrentTextColor();
        StandInServer.clearReceived();
        tap(card.findViewById(R.id.news_root_layout_1));

        assertNotEquals(unread, title.getCurrentTextColor());
        assertEquals(1, ((NewsItem) ItemCache.fetchItem(article.uniqueId)).readState);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.NewsWebViewPage", intent.getComponent().getClassName());
        assertEquals(article.url, awaitReceived("content.example", "/srv/c").get(0).param("url"));

        // a gallery opens the native image page (or its web page when the item asks), a video its detail page,
        // an article with relatestyle=1 the native web page when the host supports it
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_NATIVEWEB, true);
        NewsSDK.updateParams(app, b);
        try {
            String[][] pages = {{"1205", "NewsImagePage", "news_root_layout_5"}, {"1206", "NewsWebViewPage", "news_root_layout_6"},
                    {"1208", "NewsVideoPage", "news_root_layout_8"}, {"1201n", "NewsNativeWebPage", "news_root_layout_1"},
                    {"1214", "NewsWebViewPage", "news_root_layout_14"}, {"1224", "NewsWebViewPage", "news_root_layout_24"},
                    {"1229", "NewsWebViewPage", "news_root_layout_29"}};
            for (String[] page : pages) {
                NewsItem target = null;
                for (BaseTemplate t : list) {
                    if (((NewsItem) t).newsId.equals("cards-" + page[0])) {
                        target = (NewsItem) t;
                    }
                }
                ThemedContainerView c = show(target);
                tap(c.findViewById(app.getResources().getIdentifier(page[2], "id", app.getPackageName())));
                intent = shadowOf(activity).getNextStartedActivity();
                assertEquals(page[0], "com.qihoo360.newssdk.page." + page[1], intent.getComponent().getClassName());
                assertNotNull(intent.getStringExtra("extra_key_initial_template"));
            }
        } finally {
            b.putBoolean(NewsSDK.KEY_IS_SUPPORT_NATIVEWEB, false);
            NewsSDK.updateParams(app, b);
        }
    }

    @Test
    public void ignoringACardRemovesItAndReportsTheReasonsUnlessTheButtonIsHidden() throws Exception {
        List<BaseTemplate> list = load(33, "cards");
        final List<BaseTemplate> removed = new ArrayList<BaseTemplate>();
        ItemRemoveRegistry.ItemRemover remover = new ItemRemoveRegistry.ItemRemover() {
            @Override
            public void remove(BaseTemplate template) {
                removed.add(template);
            }
        };
        ItemRemoveRegistry.register(33, 1, "cards", remover);
        NewsItem item = item(list, 1202);
        ThemedContainerView card = show(item);
        View ignore = card.findViewById(R.id.news_ignore_2);
        assertEquals(View.VISIBLE, ignore.getVisibility());
        StandInServer.clearReceived();
        tap(ignore);

        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        ViewGroup reasons = (ViewGroup) popup.getContentView().findViewById(R.id.ignore_average_reason);
        tap(reasons.getChildAt(0));
        tap(popup.getContentView().findViewById(R.id.ignore_text_titlebutton));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, card.getVisibility());
        assertEquals(1, removed.size());
        assertTrue(removed.get(0) == item);
        StandInServer.Request dislike = awaitReceived("content.example", "/srv/c2").get(0);
        assertEquals("dislike", dislike.param("func"));
        assertEquals(item.url, dislike.param("url"));
        assertTrue(dislike.param("ext").length() > 0);

        // a card with the small menu (no reasons) goes the same way
        NewsItem interest = item(list, 1212);
        ThemedContainerView small = show(interest);
        tap(small.findViewById(R.id.card_interest_ignore));
        tap(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ignore_text_titlebutton));
        ShadowSystemClock.advanceBy(Duration.ofMillis(500));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, removed.size());
        assertTrue(removed.get(1) == interest);

        ViewStateManager.setForceHideIgnoreButton(34, 1, true);
        try {
            card = show(item(load(34, "cards"), 1202));
            assertNotEquals(View.VISIBLE, card.findViewById(R.id.news_ignore_2).getVisibility());
        } finally {
            ViewStateManager.setForceHideIgnoreButton(34, 1, false);
        }
    }

    private static String text(View card, int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private static void awaitText(final View card, final int id, final String expected) throws Exception {
        try {
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return expected.equals(text(card, id));
                }
            });
        } catch (AssertionError e) {
            assertEquals(expected, text(card, id));
        }
    }

    @Test
    public void likeAndBuryCountsComeFromAndGoToTheServerMovingByOne() throws Exception {
        List<BaseTemplate> list = load(35, "cards");
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        int[][] cards = {{1214, R.id.action_likes_container_14, R.id.likes_num_14, R.id.action_bury_container_14, R.id.bury_num_14},
                {1215, R.id.action_likes_container_15, R.id.likes_num_15, R.id.action_bury_container_15, R.id.bury_num_15},
                {1216, R.id.action_likes_container_16, R.id.likes_num_16, R.id.action_bury_container_16, R.id.bury_num_16}};
        for (int[] c : cards) {
            NewsItem item = item(list, c[0]);
            StandInServer.clearReceived();
            ThemedContainerView card = show(item);
            StandInServer.Request zc = awaitReceived("members.example", "/article/zc").get(0);
            assertEquals(item.newsId, zc.param("url"));
            int likes = Integer.parseInt(text(card, c[2]));
            int buries = Integer.parseInt(text(card, c[4]));

            tap(card.findViewById(c[1]));
            awaitText(card, c[2], String.valueOf(likes + 1));
            StandInServer.Request add = StandInServer.received("members.example", "/article/zc_add").get(0);
            assertEquals(item.contentId, add.param("token"));
            assertEquals("1", add.param("do"));
            // a card of a fresh list (which still says the old count) takes the count from the server
            card = show(item(load(35, "cards"), c[0]));
            awaitText(card, c[2], String.valueOf(likes + 1));
            tap(card.findViewById(c[1]));
            awaitText(card, c[2], String.valueOf(likes));
            tap(card.findViewById(c[3]));
            awaitText(card, c[4], String.valueOf(buries + 1));
            tap(card.findViewById(c[3]));
            awaitText(card, c[4], String.valueOf(buries));
        }
    }

    @Test
    public void aJokeWithoutCountsShowsWhenTheServerHasNoneEither() throws Exception {
        NewsItem joke = item(load(43, "cards"), 1214);
        joke.newsId = "cards-1214-new"; // unknown to the server, which answers 0 and 0
        joke.likesCount = "";
        joke.buryCount = "";
        StandInServer.clearReceived();
        ThemedContainerView card = show(joke);
        awaitReceived("members.example", "/article/zc");
        // the answer reaches the card on the main thread
        for (int i = 0; i < 50; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(texts(card), texts(card).contains("一个段子的正文"));
    }

    @Test
    public void followButtonsFollowAndUnfollowThroughTheFollowEndpoint() throws Exception {
        List<BaseTemplate> list = load(36, "cards");
        // an anonymous user follows under the device's software version (token=)
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceSoftwareVersion("07");
        ThemedContainerView card = show(item(list, 1222));
        final CardCareItem media = (CardCareItem) ((ViewGroup) card.findViewById(R.id.card_interest_ll)).getChildAt(0);
        assertEquals(CardCareItem.ItemState.ITEMNORMAL, media.getState());
        StandInServer.clearReceived();
        tap(media.findViewById(R.id.care_card_btn));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return media.getState() == CardCareItem.ItemState.UNITEMNORMAL;
            }
        });
        StandInServer.Request follow = StandInServer.received("video.example", "/zmt/att_add").get(0);
        assertEquals("zmt-video", follow.param("id"));
        assertEquals("1", follow.param("do"));
        tap(media.findViewById(R.id.care_card_btn));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return media.getState() == CardCareItem.ItemState.ITEMNORMAL;
            }
        });
        assertEquals("2", StandInServer.received("video.example", "/zmt/att_add").get(1).param("do"));

        final NewsItem followNews = item(list, 1223);
        ThemedContainerView news = show(followNews);
        TextView care = (TextView) news.findViewById(R.id.card_care_text);
        int unfollowed = care.getCurrentTextColor();
        assertEquals("false", followNews.followState);
        tap(news.findViewById(R.id.card_title_tip));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "true".equals(followNews.followState);
            }
        });
        assertNotEquals(unfollowed, care.getCurrentTextColor());
        assertEquals("1", StandInServer.received("video.example", "/zmt/att_add").get(2).param("do"));
        tap(news.findViewById(R.id.card_title_tip));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(followNews.followState);
            }
        });
    }

    /** What a portal was asked to do: "channel c", "top c refresh". */
    static class Portal implements NewsViewCallback {
        final List<String> calls = new ArrayList<String>();

        @Override
        public void jumpToChannelTop(String channel, boolean refresh) {
            calls.add("channeltop " + channel);
        }

        @Override
        public void jumpToChannelInner(String channel, boolean refresh) {
            calls.add("channel " + channel);
        }

        @Override
        public void jumpToTopInner(String channel, boolean refresh) {
            calls.add("top " + channel + " " + refresh);
        }
    }

    @Test
    public void topicInterestAndInternationalCardsOpenTheirChannelOrUrlAndMarkRefreshesItsList() throws Exception {
        List<BaseTemplate> list = load(37, "cards");
        Portal portal = new Portal();
        PageStarter.startPage(37, 1, portal);
        NewsChannelManager.getShownChannels(app); // the portal's tabs

        ThemedContainerView topic = show(item(list, 1210));
        tap(topic.findViewById(R.id.card_extra_tip_text));
        assertEquals("[channel keji]", portal.calls.toString());

        ThemedContainerView international = show(item(list, 1213));
        tap(international);
        assertEquals("[channel keji, channel keji]", portal.calls.toString());

        NewsItem interest = item(list, 1212);
        ThemedContainerView tags = show(interest);
        StandInServer.clearReceived();
        tap(((ViewGroup) tags.findViewById(R.id.card_interest_ll)).getChildAt(1));
        assertTrue(interest.stateJson, interest.stateJson.contains("true"));
        assertEquals("intexplore_card", awaitReceived("content.example", "/srv/c2").get(0).param("func"));

        // a tip with no channel of this SDK opens its link
        NewsItem other = (NewsItem) NewsItem.fromJson(item(list, 1210).toJsonString().replace("keji", "nosuch"));
        ThemedContainerView link = show(other);
        tap(link.findViewById(R.id.card_extra_tip_text));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://m.news.example/zhuanti/more.html", intent.getStringExtra("extra_key_initial_url"));

        NewsItem mark = item(list, 1201);
        mark.marked = true;
        PageStarter.register(37, 1, "cards", portal);
        ThemedContainerView markCard = show(mark);
        assertEquals("ContainerMark", markCard.getClass().getSimpleName());
        tap(markCard);
        assertEquals("top cards true", portal.calls.get(portal.calls.size() - 1));
    }

    @Test
    public void liveCardsHandOffToTheHostPlugin() throws Exception {
        final List<String> plugins = new ArrayList<String>();
        NewsSDK.setStartActivityInterface(new StartActivityInterface() {
            @Override
            public boolean startActivity(Context context, String packageName, String className, Bundle bundle) {
                return false;
            }

            @Override
            public boolean startWebViewActivity(Context context, String packageName, String url, Bundle bundle) {
                return false;
            }

            @Override
            public boolean startPlugin(Context context, String id, Bundle bundle) {
                plugins.add(id + " " + bundle.getString("extra_key_initial_template").contains("cards-12"));
                return true;
            }
        });
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_STARTACTIVITY, true);
        NewsSDK.updateParams(app, b);
        try {
            List<BaseTemplate> list = load(39, "cards");
            tap(show(item(list, 1217)).findViewById(R.id.news_root_layout_17));
            tap(show(item(list, 1228)).findViewById(R.id.news_root_layout_28));
            assertEquals("[huajiao true, huajiao true]", plugins.toString());
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            NewsSDK.setStartActivityInterface(null);
            b.putBoolean(NewsSDK.KEY_IS_SUPPORT_STARTACTIVITY, false);
            NewsSDK.updateParams(app, b);
        }
    }

    /** The colour the card draws at its top left corner. */
    private static int pixel(View card) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, card.getWidth()), Math.max(1, card.getHeight()), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(bitmap));
        return bitmap.getPixel(1, 1);
    }

    private static int luminance(int color) {
        return (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000;
    }

    @Test
    public void nightThemeDarkensLiveCardsOfItsSceneAndNoImageModeShowsPlaceholders() throws Exception {
        List<BaseTemplate> list = load(40, "cards");
        ThemedContainerView card = show(item(list, 1201));
        TextView title = (TextView) card.findViewById(R.id.news_title_1);
        NewsItem marked = item(list, 1202);
        marked.marked = true;
        ThemedContainerView mark = CardViewFactory.createView(activity, marked);
        activity.setContentView(mark);
        shadowOf(Looper.getMainLooper()).idle();
        int day = luminance(pixel(mark));
        ThemeManager.setThemeIdWithScene(40, 1, ThemeManager.THEME_ID_NIGHT);
        shadowOf(Looper.getMainLooper()).idle();
        try {
            assertEquals(ThemeColorHelper.getFontColor(app, ThemeManager.THEME_R_STYLE_NIGHT), title.getCurrentTextColor());
            assertTrue(luminance(pixel(mark)) + 100 < day);
        } finally {
            ThemeManager.setThemeIdWithScene(40, 1, ThemeManager.THEME_ID_DEFAULT);
        }

        ViewStateManager.setEnableNoImageMode(41, 1, true);
        try {
            ThemedContainerView images = show(item(load(41, "cards"), 1203));
            Thread.sleep(300);
            assertEquals(0, loadedImages(images));
            assertTrue(((ImageView) images.findViewById(R.id.news_image_3A)).getDrawable() instanceof ColorDrawable);
        } finally {
            ViewStateManager.setEnableNoImageMode(41, 1, false);
        }
    }

    @Test
    public void aFollowedMediaCardShowsItsLatestPostAndOpensItsPage() throws Exception {
        SceneCommData comm = new SceneCommData();
        comm.scene = 42;
        comm.subscene = 1;
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        NewsApi.loadNewsWithExtra(app, comm, 0, "media", "07", "wifi", "0", new NewsApi.ResponseCallback() {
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
        // the followed-media header holds the newest medium; the others follow as media cards
        ThemedContainerView header = show(got.get().get(0));
        assertEquals("ContainerNews19", header.getClass().getSimpleName());
        assertTrue(texts(header), texts(header).contains("|娱乐前线|") && texts(header).contains("|娱乐前线的最新一期|"));
        tap(header.findViewById(R.id.title_parent));
        assertEquals("http://members.example/attention/more",
                shadowOf(activity).getNextStartedActivity().getStringExtra("extra_key_initial_url"));

        ThemedContainerView card = show(got.get().get(1));
        assertEquals("ContainerNews18", card.getClass().getSimpleName());
        String texts = texts(card);
        assertTrue(texts, texts.contains("|科技视界|") && texts.contains("|科技视界的最新一期|"));
        assertEquals(View.VISIBLE, card.findViewById(R.id.media_update_count).getVisibility());

        tap(card.findViewById(R.id.media_root_layout));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://members.example/media/m100.html", intent.getStringExtra("extra_key_initial_url"));
        assertEquals(View.GONE, card.findViewById(R.id.media_update_count).getVisibility());
    }
}
