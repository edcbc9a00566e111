package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.ui.common.NewsWebView;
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

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The native article page: web header, related news from the relate API, then comments. */
@RunWith(RobolectricTestRunner.class)
public class NewsNativeWebPageTest {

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

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<Object> rows(ListView list) {
        List<Object> rows = new ArrayList<Object>();
        ListAdapter a = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < a.getCount() - list.getFooterViewsCount(); i++) {
            rows.add(a.getItem(i));
        }
        return rows;
    }

    @Test
    public void renderedArticleGetsRelatedNewsThenComments() throws Exception {
        String article = "http://m.news.example/youlike/0.html?src=list";
        String url = article + "&relatestyle=2&t=" + System.nanoTime();
        CommentApi.sendComment(app, null, url, null, null, "latest");
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 2;
        // the Intent of ActivityLauncher.startWebInfoActivity
        NewsWebView.WebInfoData info = new NewsWebView.WebInfoData(scene);
        info.url = url;
        info.rawurl = url;
        info.relate_api = "http://portal.example/news/relate";
        info.otherData = new NewsWebView.WebInfoData.OtherData();
        info.otherData.u = article;
        Intent intent = new Intent(app, NewsNativeWebPage.class);
        intent.putExtra("extra_key_scene_comm_data", scene.toJsonString());
        intent.putExtra("key_web_info", info.toJsonString());
        Activity page = Robolectric.buildActivity(NewsNativeWebPage.class, intent).setup().get();
        WebView web = page.findViewById(R.id.newswebnative_newswebview);

        final ListView list = page.findViewById(R.id.newswebnative_listview);
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$contentRendered"));
        await(new Callable<Boolean>() {
            public Boolean call() {
                List<Object> rows = rows(list);
                return rows.size() > 0 && rows.get(rows.size() - 1) instanceof InfoCommentData;
            }
        });
        List<Object> rows = rows(list);
        assertEquals("tagTip_" + page.getString(R.string.news_native_recommend), rows.get(0));
        assertTrue(rows.get(1) instanceof RelateNewsData);
        assertEquals("http://m.news.example/youlike/1.html?src=list", ((RelateNewsData) rows.get(1)).url);
        assertEquals("latest", ((InfoCommentData) rows.get(rows.size() - 1)).message);
        assertTrue(rows.contains("tagTip_" + page.getString(R.string.news_native_newcomment)));
    }

    @Test
    public void theInViewNewsPopupShowsOnlyWhileThePageIsInFront() throws Exception {
        NewsWebView.WebInfoData info = new NewsWebView.WebInfoData(new SceneCommData());
        info.url = "http://m.news.example/youlike/0.html?src=list&relatestyle=1";
        info.rawurl = info.url;
        Intent intent = new Intent(app, NewsNativeWebPage.class);
        intent.putExtra("key_web_info", info.toJsonString());
        org.robolectric.android.controller.ActivityController<NewsNativeWebPage> c =
                Robolectric.buildActivity(NewsNativeWebPage.class, intent).setup();
        String news = new org.json.JSONObject().put("title", "突发").put("body", "正文").toString();
        assertTrue(c.get().showNews(1, news));
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("突发", ((com.qihoo360.newssdk.control.dialog.ConfirmDialog) popup).titleView.getText().toString());
        c.pause();
        assertEquals(false, c.get().showNews(2, news));
    }

    @Test
    public void aTappedFeedItemOfRelateStyle2AsksItsRelateApiAndRelatedNewsOpenWithTheirScene() throws Exception {
        NewsItem item = NewsWebViewPageTest.feedItem(app, "junshi", 1);
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openNews(portal, item);
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(NewsNativeWebPage.class.getName(), intent.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(NewsNativeWebPage.class, intent).setup().get();
        WebView web = page.findViewById(R.id.newswebnative_newswebview);

        final ListView list = page.findViewById(R.id.newswebnative_listview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$contentRendered");
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows(list).size() > 1 && rows(list).get(1) instanceof RelateNewsData;
            }
        });
        assertEquals("http://m.news.example/junshi/0.html?src=list", ((RelateNewsData) rows(list).get(1)).url);

        // tapping the related card opens it with the scene its comment bar needs
        View card = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        card.findViewById(R.id.sdk_relatenews_root).performClick();
        Intent related = shadowOf(app).getNextStartedActivity();
        assertEquals("http://m.news.example/junshi/0.html?src=list",
                RelateNewsData.createFromJson(related.getStringExtra("key_relateNews")).url);
        assertEquals(NewsSDK.getNewsInfoPageScene(),
                SceneCommData.createFromJsonString(related.getStringExtra("extra_key_scene_comm_data")).scene);
    }
}
