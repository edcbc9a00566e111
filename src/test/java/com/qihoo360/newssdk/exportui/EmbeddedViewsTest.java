package com.qihoo360.newssdk.exportui;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ui.common.RefreshListView;
import com.qihoo360.newssdk.view.ThemedContainerView;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.qihoo360.newssdk.exportui.PortalTestSupport.await;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.feed;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.scene;
import static com.qihoo360.newssdk.exportui.PortalTestSupport.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The list, the card block, the single card and the refresh view, built as a host builds them. */
@RunWith(RobolectricTestRunner.class)
public class EmbeddedViewsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity host;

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

    private static int cards(final LinearLayout view) {
        int n = 0;
        for (int i = 0; i < view.getChildCount(); i++) {
            n += view.getChildAt(i) instanceof ThemedContainerView ? 1 : 0;
        }
        return n;
    }

    private static void awaitCards(final LinearLayout view, final int atLeast) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return cards(view) >= atLeast;
            }
        });
    }

    @Test
    public void listPullsAndLoadsMore() throws Exception {
        NewsEmbedListView list = new NewsEmbedListView(host);
        host.setContentView(list);
        list.manualStart(scene(2, "keji"));
        final FeedAdapter adapter = feed(list, R.id.lv_portal_fragment);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > 0;
            }
        });
        assertEquals("科技新闻 第1条", titles(adapter).get(0));
        final int first = adapter.getCount();
        ((RefreshListView) list.findViewById(R.id.lv_portal_fragment)).getOnLoadNextPageListener().onLoadNextPage();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adapter.getCount() > first;
            }
        });
    }

    @Test
    public void cardBlockGivesItsDataAndDropsARemovedCard() throws Exception {
        NewsEmbedView block = new NewsEmbedView(host);
        host.setContentView(block);
        block.manualStart(scene(3, "keji"));
        awaitCards(block, 2);
        int shown = cards(block);
        List<String> data = block.getViewDatas();
        assertEquals(shown, data.size());

        BaseTemplate first = TemplateFactory.deserialize(data.get(0));
        assertEquals("科技新闻 第1条", ((NewsItem) first).title);
        ItemRemoveRegistry.remove(first);
        assertEquals(shown - 1, cards(block));
    }

    @Test
    public void singleCardShowsTheFirstOnly() throws Exception {
        NewsEmbedSingleView single = new NewsEmbedSingleView(host);
        host.setContentView(single);
        single.manualStart(scene(4, "keji"));
        awaitCards(single, 1);
        assertEquals(1, cards(single));
        assertEquals("科技新闻 第1条", ((NewsItem) ((ThemedContainerView) single.getChildAt(0)).getTemplate()).title);
    }

    @Test
    public void refreshViewLoadsMoreNearTheEndUpToFivePages() throws Exception {
        final ScrollView scroll = new ScrollView(host);
        LinearLayout content = new LinearLayout(host);
        content.setOrientation(LinearLayout.VERTICAL);
        scroll.addView(content);
        final NewsEmbedRefreshView refresh = new NewsEmbedRefreshView(host);
        content.addView(refresh);
        // a viewport shorter than the cards, as in a host page
        host.setContentView(scroll, new android.view.ViewGroup.LayoutParams(-1, 300));
        StandInServer.clearReceived();
        refresh.manualStart(scene(5, "keji"));
        awaitCards(refresh, 1);
        final TextView tip = (TextView) refresh.findViewById(R.id.tv_listview_load_tip);
        final String full = app.getString(R.string.load_full);
        final long[] shown = {0, 0};
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // as a user does: scroll to the end again once the next page is on screen, or after a pause
                if (cards(refresh) == shown[0] && System.currentTimeMillis() - shown[1] < 1000) {
                    return full.equals(tip.getText().toString());
                }
                shown[0] = cards(refresh);
                shown[1] = System.currentTimeMillis();
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
                // Robolectric draws no frames, so the scroll notice a frame would send is sent here
                try {
                    java.lang.reflect.Method notice = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
                    notice.setAccessible(true);
                    notice.invoke(scroll.getViewTreeObserver());
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
                return full.equals(tip.getText().toString());
            }
        });
        int pages = 0;
        for (StandInServer.Request r : StandInServer.received("newsapi.example", "/sdkv2/list")) {
            if ("keji".equals(r.param("c")) && "5".equals(r.param("scene"))) {
                pages++;
            }
        }
        assertEquals(5, pages);
    }
}
