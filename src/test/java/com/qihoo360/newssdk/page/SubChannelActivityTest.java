package com.qihoo360.newssdk.page;

import android.app.Application;
import android.content.Intent;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;

import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Job: the sub-channel page, started as SecondLevelHeader starts it (channel_info JSON + scene data; issue 9). */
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
        Intent intent = new Intent(app, SubChannelActivity.class);
        intent.putExtra("channel_info", "{\"c\":\"yule_star\",\"name\":\"明星\",\"logo\":\"http://cdn.example/logo/yule_star.png\",\"status\":\"show\"}");
        intent.putExtra("extra_key_scene_comm_data", scene.toJsonString());
        final SubChannelActivity page = Robolectric.buildActivity(SubChannelActivity.class, intent).setup().get();

        assertEquals("明星", ((TextView) page.findViewById(R.id.tv_sub_channel_name)).getText().toString());
        ListAdapter a = ((ListView) page.findViewById(R.id.lv_portal_fragment)).getAdapter();
        final FeedAdapter feed = (FeedAdapter) ((HeaderViewListAdapter) a).getWrappedAdapter();
        long deadline = System.currentTimeMillis() + 15000;
        while (feed.getCount() == 0) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(feed.getItems().get(0).channel.equals("yule_star"));

        // the title's back button closes the page
        ((CommonTitleBar) page.findViewById(R.id.sub_channel_titlebar)).getLeftButtonView().performClick();
        assertTrue(page.isFinishing());
    }
}
