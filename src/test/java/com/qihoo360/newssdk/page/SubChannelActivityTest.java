package com.qihoo360.newssdk.page;

import android.app.Application;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Category;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.ScrollViewContainer;
import com.qihoo360.newssdk.ui.common.SecondLevelHeader;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the sub-channel page, started by SecondLevelHeader (channel_info JSON + scene data) or with plain extras. */
@RunWith(RobolectricTestRunner.class)
public class SubChannelActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Test
    public void showsTheSubChannelsFeed() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 1;
        // the portal's second-level strip: tapping a sub-channel starts the page
        List<Category> subs = Category.fromJsonArray(new JSONArray("[{\"c\":\"yule_star\",\"name\":\"明星\",\"logo\":\"http://cdn.example/logo/yule_star.png\",\"status\":\"show\"}]"));
        Activity portal = Robolectric.buildActivity(Activity.class).setup().get();
        SecondLevelHeader header = new SecondLevelHeader(portal, subs, scene, ThemeManager.getThemeRStyleWithScene(1, 1));
        header.getChildAt(0).performClick();
        Intent intent = shadowOf(portal).getNextStartedActivity();
        assertEquals(SubChannelActivity.class.getName(), intent.getComponent().getClassName());
        final SubChannelActivity page = Robolectric.buildActivity(SubChannelActivity.class, intent).setup().get();

        assertEquals("明星", ((TextView) page.findViewById(R.id.tv_sub_channel_name)).getText().toString());
        ListAdapter a = ((ListView) page.findViewById(R.id.lv_portal_fragment)).getAdapter();
        final FeedAdapter feed = (FeedAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return feed.getCount() > 0;
            }
        });
        assertTrue(feed.getItems().get(0).channel.equals("yule_star"));

        // the title's back button closes the page
        ((CommonTitleBar) page.findViewById(R.id.sub_channel_titlebar)).getLeftButtonView().performClick();
        assertTrue(page.isFinishing());
    }

    private static SubChannelActivity openPlain(Application app) {
        Intent intent = new Intent(app, SubChannelActivity.class);
        intent.putExtra("c", "yule_star");
        intent.putExtra("name", "明星");
        intent.putExtra("logo", "http://cdn.example/media/app_logo.png");
        intent.putExtra("scene", 1);
        intent.putExtra("subscene", 1);
        return Robolectric.buildActivity(SubChannelActivity.class, intent).setup().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
    }

    private static int listRequests(String channel) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.received()) {
            if (r.path.endsWith("/list") && channel.equals(r.param("c"))) {
                n++;
            }
        }
        return n;
    }

    /** A finger from one point of the page to another in steps of 16 ms. */
    private static void drag(Activity page, float x0, float y0, float x1, float y1) {
        long down = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x0, y0, 0));
        for (int i = 1; i <= 10; i++) {
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10, 0));
        }
        page.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x1, y1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    @Test
    public void plainExtrasShowLogoAndName() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        final SubChannelActivity page = openPlain(app);
        assertEquals("明星", ((TextView) page.findViewById(R.id.tv_sub_channel_name)).getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) page.findViewById(R.id.iv_sub_cahnnel_logo)).getDrawable() instanceof BitmapDrawable;
            }
        });
    }

    @Test
    public void headerCollapsesAsTheListScrolls() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        SubChannelActivity page = openPlain(app);
        ScrollViewContainer container = (ScrollViewContainer) page.findViewById(R.id.sv_sub_cahnnel_container);
        View info = page.findViewById(R.id.rl_sub_cahnnel_info);
        int expanded = container.getPaddingTop();
        assertTrue(expanded > 0);

        // the finger pushes the list up: the header folds away
        drag(page, 160, 400, 160, 100);
        assertEquals(0, container.getPaddingTop());
        assertEquals(0f, info.getAlpha(), 0f);
        assertEquals(View.VISIBLE, ((CommonTitleBar) page.findViewById(R.id.sub_channel_titlebar)).getTitleBarCenter().getVisibility());

        // pulled down again while the list is at its top: the header unfolds
        drag(page, 160, 200, 160, 450);
        assertEquals(expanded, container.getPaddingTop());
        assertEquals(1f, info.getAlpha(), 0f);
        // fully open (86dp of info): the page title gives way to the header
        CommonTitleBar title = (CommonTitleBar) page.findViewById(R.id.sub_channel_titlebar);
        assertEquals(View.GONE, title.getTitleBarCenter().getVisibility());
    }

    @Test
    public void tappingTheTitleRefreshes() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        SubChannelActivity page = openPlain(app);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listRequests("yule_star") > 0;
            }
        });
        final int before = listRequests("yule_star");
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        ((CommonTitleBar) page.findViewById(R.id.sub_channel_titlebar)).getCenterRightImageView().performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return listRequests("yule_star") > before;
            }
        });
    }

    @Test
    public void draggingSidewaysDismisses() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        SubChannelActivity page = openPlain(app);
        drag(page, 20, 300, 300, 300);
        assertTrue(page.isFinishing());
    }
}
