package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.portal.NewsPortalWebView;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The article web page, started with the Intent ActivityLauncher builds, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class NewsWebViewPageTest {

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
    public void init() {
        PageTestSupport.initSignedIn(app, true);
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    /** The page Intent of ActivityLauncher.openPage (a card's jump to an article URL, with its scene). */
    private ActivityController<NewsWebViewPage> open(String url) {
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 2;
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", scene.toJsonString());
        android.app.Activity card = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.openPage(card, url, b);
        Intent intent = shadowOf(card).getNextStartedActivity();
        assertEquals(NewsWebViewPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsWebViewPage.class, intent).setup();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void articleLoadsAndItsCommentBarCountsAndOpensComments() throws Exception {
        String url = "http://m.news.example/youlike/3.html?src=list&t=" + System.nanoTime();
        CommentApi.sendComment(app, null, url, null, null, "one");
        CommentApi.sendComment(app, null, url, null, null, "two");
        final NewsWebViewPage page = open(url).get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        final View bar = page.findViewById(R.id.newswebviewpage_commentbar);

        // the loaded article asks for the comment bar
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$setCommentbarVisiable:1"));
        assertEquals(View.VISIBLE, bar.getVisibility());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return "2".equals(((TextView) page.findViewById(R.id.cbar_commentnumV)).getText().toString());
            }
        });

        page.findViewById(R.id.cbar_commenticon).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentInfoPage.class.getName(), comments.getComponent().getClassName());
        assertEquals(url, comments.getStringExtra("comment_info_page_rawurl"));
    }

    /** The n-th item of a channel's feed list, as the portal parses it from the stand-in. */
    static NewsItem feedItem(Application app, String channel, int n) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestNews(app, 1, 2, 0, channel, 10, new NewsApi.ResponseCallback() {
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return got.get() != null;
            }
        });
        return (NewsItem) got.get().get(n);
    }

    @Test
    public void aTappedFeedItemOpensTheArticleWhoseCommentBarOpensComments() throws Exception {
        NewsItem item = feedItem(app, "youlike", 6);
        android.app.Activity portal = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.openNews(portal, item);
        NewsWebViewPage page = Robolectric.buildActivity(NewsWebViewPage.class, shadowOf(portal).getNextStartedActivity()).setup().get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        assertEquals(item.url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$setCommentbarVisiable:1");
        page.findViewById(R.id.cbar_inputhinttext).performClick();
        Intent comments = shadowOf(app).getNextStartedActivity();
        assertEquals(CommentInfoPage.class.getName(), comments.getComponent().getClassName());
        assertEquals(item.rawUrl, comments.getStringExtra("comment_info_page_rawurl"));
        assertEquals(2, SceneCommData.createFromJsonString(comments.getStringExtra("extra_key_scene_comm_data")).subscene);
    }

    @Test
    public void readingTimeIsReportedIn120sChunksNotOnResume() throws Exception {
        String url = "http://m.news.example/youlike/4.html?src=list&t=" + System.nanoTime();
        ActivityController<NewsWebViewPage> c = open(url);
        StandInServer.clearReceived();
        c.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(300);
        assertEquals(0, readtimeReports());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return readtimeReports() == 1;
            }
        });
    }

    private static int readtimeReports() {
        int n = 0;
        for (StandInServer.Request r : StandInServer.received()) {
            if ("readtime".equals(r.params.get("func"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void telLinksGoToTheSystem() {
        NewsWebViewPage page = open("http://m.news.example/youlike/5.html?src=list").get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "tel:10086"));
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
    }

    @Test
    public void favouriteButtonAsksTheHostAndShowsItsState() {
        final java.util.List<String> calls = new java.util.ArrayList<String>();
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_FAVOURITE, true);
        NewsSDK.updateParams(app, b);
        NewsSDK.setFavouriteInterface(new com.qihoo360.newssdk.export.FavouriteInterface() {
            public void add(Bundle bundle) {
                calls.add("add " + bundle.getString(KEY_URL));
            }

            public void delete(Bundle bundle) {
                calls.add("delete " + bundle.getString(KEY_URL));
            }

            public void check(Bundle bundle, OnCheckResult result) {
                calls.add("check " + bundle.getString(KEY_URL));
                result.onCheckReturn(1);
            }
        });
        String url = "http://m.news.example/youlike/7.html?src=list";
        NewsWebViewPage page = open(url).get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$setCommentbarVisiable:1");
        shadowOf(Looper.getMainLooper()).idle();
        View like = page.findViewById(R.id.cbar_likebtn);
        assertTrue(like.isSelected());
        like.performClick();
        assertEquals(false, like.isSelected());
        assertEquals(java.util.Arrays.asList("check " + url, "delete " + url), calls);
        NewsSDK.setFavouriteInterface(null);
    }

    @Test
    public void titleBarBackWalksTheWebHistoryFirstAndCloseFinishes() {
        String url = "http://m.news.example/youlike/3.html?src=list";
        String link = "http://m.news.example/youlike/4.html?src=list";
        NewsWebViewPage page = open(url).get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        CommonTitleBar bar = page.findViewById(R.id.newswebviewpage_newstitlebar);
        shadowOf(web).pushEntryToHistory(url); // the article, then a link followed in it
        shadowOf(web).pushEntryToHistory(link);
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
        View close = ((ViewGroup) bar.getLeftButtonView().getParent()).getChildAt(1);
        assertEquals(View.VISIBLE, close.getVisibility());

        bar.getLeftButtonView().performClick();
        assertEquals(url, web.getUrl());
        assertFalse(page.isFinishing());
        bar.getLeftButtonView().performClick();
        assertTrue(page.isFinishing());

        NewsWebViewPage other = open(url).get();
        CommonTitleBar otherBar = other.findViewById(R.id.newswebviewpage_newstitlebar);
        ((ViewGroup) otherBar.getLeftButtonView().getParent()).getChildAt(1).performClick();
        assertTrue(other.isFinishing());
    }

    @Test
    public void aPageAskingForAnImageUploadOpensTheChooser() {
        NewsWebViewPage page = open("http://m.news.example/youlike/5.html?src=list").get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        final List<Uri[]> answers = new ArrayList<Uri[]>();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            public void onReceiveValue(Uri[] value) {
                answers.add(value);
            }
        }, null);
        Dialog chooser = ShadowDialog.getLatestDialog();
        assertTrue(chooser.isShowing());
        chooser.findViewById(R.id.newssdk_webview_dialog_photos).performClick();
        Intent pick = shadowOf(page).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // back from the gallery without a choice: the page's upload gets its empty answer
        shadowOf(page).receiveResult(pick, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }

    @Test
    public void withTheHostsStarterArticlesAndWebPagesStartThroughTheHost() throws Exception {
        final List<String> host = new ArrayList<String>();
        NewsSDK.setStartActivityInterface(new StartActivityInterface() {
            public boolean startActivity(Context context, String packageName, String className, Bundle bundle) {
                host.add("activity " + className + " " + bundle.getString("extra_key_initial_url"));
                return true;
            }

            public boolean startWebViewActivity(Context context, String packageName, String url, Bundle bundle) {
                host.add("web " + url);
                return url.contains("/youlike/"); // the host's web view takes articles only
            }

            public boolean startPlugin(Context context, String url, Bundle bundle) {
                return false;
            }
        });
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_STARTACTIVITY, true);
        NewsSDK.updateParams(app, b);
        try {
            NewsItem item = feedItem(app, "youlike", 6);
            Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
            ActivityLauncher.openNews(portal, item);
            ActivityLauncher.openPage(portal, "http://m.news.example/zhuanti/more.html", null);
            assertEquals(Arrays.asList("web " + item.url, "web http://m.news.example/zhuanti/more.html",
                    "activity " + NewsWebViewPage.class.getName() + " http://m.news.example/zhuanti/more.html"), host);
            assertNull(shadowOf(portal).getNextStartedActivity());
        } finally {
            NewsSDK.setStartActivityInterface(null);
            b.putBoolean(NewsSDK.KEY_IS_SUPPORT_STARTACTIVITY, false);
            NewsSDK.updateParams(app, b);
        }
    }

    @Test
    public void thePortalsWebChannelLoadsItsUrlAndBackWalksItsHistory() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        Channel channel = new Channel();
        channel.code = "zhuanti";
        channel.url = "http://portal.example/page/zhuanti.html";
        NewsPortalWebView view = new NewsPortalWebView(host, scene, channel);
        host.setContentView(view);
        view.loadChannel();
        WebView web = view.findViewById(R.id.fragment_webview);
        assertEquals(channel.url, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).pushEntryToHistory(channel.url); // the channel page, then a link followed in it
        shadowOf(web).pushEntryToHistory("http://portal.example/page/zhuanti/1.html");

        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertEquals(channel.url, web.getUrl());
        // nothing left to go back to: back leaves the channel to its parent
        view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
    }
}
