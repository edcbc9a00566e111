package com.qihoo360.newssdk.exportui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.adapter.ChannelPagerAdapter;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.page.portal.LocalPortalView;
import com.qihoo360.newssdk.page.portal.NewsPortalSingleView;
import com.qihoo360.newssdk.page.portal.NewsPortalWebView;
import com.qihoo360.newssdk.page.portal.PortalMediaView;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.ColorTextRedDotView;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.ui.common.ScrollTitle;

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

import static com.qihoo360.newssdk.exportui.PortalTestSupport.await;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.feed;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The portal a host builds with manualStart, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class NewsEmbedPortalViewTest {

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
    public void startPortal() throws Exception {
        PortalTestSupport.initSdk(app);
        host = Robolectric.buildActivity(Activity.class).setup().get();
        portal = new NewsEmbedPortalView(host);
        host.setContentView(portal);
        portal.manualStart(PortalTestSupport.scene(1, "keji"));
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

    private FeedAdapter loaded(View page) throws Exception {
        final FeedAdapter adapter = feed(page, R.id.lv_portal_fragment);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 0;
            }
        });
        return adapter;
    }

    private int tab(String name) {
        ScrollTitle title = (ScrollTitle) portal.findViewById(R.id.news_ll_title);
        for (int i = 0; i < title.getChildCount(); i++) {
            if (name.equals(((ColorTextRedDotView) title.getChildAt(i)).getChannel().name)) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void tabsAndTheSelectedChannelsFeed() throws Exception {
        ScrollTitle title = (ScrollTitle) portal.findViewById(R.id.news_ll_title);
        assertEquals(-1, tab("军事"));
        assertTrue(title.isItemHasRedDot(tab("社会")));
        assertEquals("科技新闻 第1条", titles(loaded(page("keji"))).get(0));

        // tapping a tab loads that channel
        title.getChildAt(tab("娱乐")).performClick();
        assertEquals("娱乐新闻 第1条", titles(loaded(page("yule"))).get(0));
    }

    @Test
    public void pullPutsNewerOnTopWithTheMarkAndTheEndLoadsTheNextPage() throws Exception {
        NewsPortalSingleView keji = (NewsPortalSingleView) page("keji");
        final FeedAdapter adapter = loaded(keji);
        final int first = adapter.getCount();
        // an ignored card leaves the list (ItemRemoveRegistry): drop the two newest
        ItemRemoveRegistry.remove(adapter.getEntry(0));
        ItemRemoveRegistry.remove(adapter.getEntry(0));
        assertEquals(first - 2, adapter.getCount());

        keji.jump2TopAndRefresh();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() == first + 1;
            }
        });
        List<String> t = titles(adapter);
        assertEquals("科技新闻 第1条", t.get(0));
        assertEquals("mark", t.get(2));
        assertTrue(((TextView) keji.findViewById(R.id.news_portal_pop_text)).getText().toString().contains("2"));

        RefreshListView list = (RefreshListView) keji.findViewById(R.id.lv_portal_fragment);
        list.getOnLoadNextPageListener().onLoadNextPage();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > first + 1;
            }
        });
        BaseTemplate last = adapter.getEntry(adapter.getCount() - 1);
        assertTrue(((NewsItem) last).timestamp < ((NewsItem) adapter.getEntry(first)).timestamp);
    }

    @Test
    public void specialChannelsAndTheEditButton() throws Exception {
        pager().setCurrentItem(tab("本地"), false);
        LocalPortalView local = (LocalPortalView) page("local");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return local.findViewById(R.id.rl_select_city_no_location).getVisibility() == View.VISIBLE;
            }
        });

        pager().setCurrentItem(tab("专题"), false);
        NewsPortalWebView web = (NewsPortalWebView) page("zhuanti");
        assertEquals("http://portal.example/page/zhuanti.html",
                shadowOf((WebView) web.findViewById(R.id.fragment_webview)).getLastLoadedUrl());

        pager().setCurrentItem(tab("影音"), false);
        PortalMediaView media = (PortalMediaView) page("imedia");
        FeedAdapter albums = loaded(media);
        boolean hasAlbum = false;
        for (BaseTemplate t : albums.getItems()) {
            hasAlbum |= t instanceof AlbumTemplate;
        }
        assertTrue(titles(albums).toString(), hasAlbum);
        assertFalse(StandInServer.received("members.example", "/attention/getAll").isEmpty());

        portal.findViewById(R.id.news_img_title_add).performClick();
        Intent editor = shadowOf(app).getNextStartedActivity();
        assertEquals("com.qihoo360.newssdk.page.ChannelEditorPage", editor.getComponent().getClassName());
        assertTrue(editor.getStringExtra("news_portal_present_channel_list").contains("keji"));
    }
}
