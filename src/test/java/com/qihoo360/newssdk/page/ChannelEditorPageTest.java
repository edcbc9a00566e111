package com.qihoo360.newssdk.page;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.NewsViewCallback;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.ui.channel.ChannelEditItemView;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the channel editor, started as the portal's "+" button starts it (issue 9). */
@RunWith(RobolectricTestRunner.class)
public class ChannelEditorPageTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static void initSdk(final Application app) throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0 && SdkStatusStore.getLastQueryNewsPolicyTime(app) > 0;
            }
        });
    }

    static boolean reported(String func) {
        for (StandInServer.Request r : StandInServer.received()) {
            if (func.equals(r.param("func"))) {
                return true;
            }
        }
        return false;
    }

    private static List<String> names(NewsChannelEditGroup group) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof ChannelEditItemView) {
                names.add(((ChannelEditItemView) group.getChildAt(i)).getText());
            }
        }
        return names;
    }

    private static View child(NewsChannelEditGroup group, String name) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View v = group.getChildAt(i);
            if (v instanceof ChannelEditItemView && name.equals(((ChannelEditItemView) v).getText())) {
                return v;
            }
        }
        throw new AssertionError("no " + name + " in " + names(group));
    }

    private static boolean shown(Application app, String code) {
        for (TemplateUserState s : NewsChannelManager.getShownChannels(app)) {
            if (code.equals(s.channel.code)) {
                return true;
            }
        }
        return false;
    }

    private static void tap(View v) {
        // taps closer than 500 ms apart are dropped as double taps
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editsAndOpensChannels() throws Exception {
        initSdk(app);
        final List<String> switched = new ArrayList<String>();
        NewsViewCallback portal = new NewsViewCallback() {
            @Override
            public void jumpToChannelTop(String channel, boolean refresh) {
            }

            @Override
            public void jumpToChannelInner(String channel, boolean refresh) {
                switched.add(channel);
            }

            @Override
            public void jumpToTopInner(String channel, boolean refresh) {
            }
        };
        PageStarter.startPage(1, 1, portal);

        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 1;
        Intent intent = new Intent(app, ChannelEditorPage.class);
        intent.putExtra("news_portal_present_channel", 0);
        intent.putExtra("news_portal_present_channel_list", Channel.toChannelListJson(NewsChannelManager.getChannelItems(app)).toString());
        intent.putExtra("extra_key_scene_comm_data", scene.toJsonString());
        ChannelEditorPage page = Robolectric.buildActivity(ChannelEditorPage.class, intent).setup().get();

        NewsChannelEditGroup subscribed = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupEdit);
        NewsChannelEditGroup more = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupUnedit);
        assertTrue(names(subscribed).toString(), names(subscribed).contains("科技") && !names(subscribed).contains("军事"));
        assertEquals("[军事]", names(more).toString());
        assertTrue(((ChannelEditItemView) child(subscribed, "社会")).isRedDotVisible());

        // add a hidden channel: saved at once
        tap(child(more, "军事"));
        assertTrue(names(subscribed).contains("军事"));
        assertTrue(shown(app, "junshi"));

        // edit mode: tapping a subscribed channel removes it, finishing saves
        tap(page.findViewById(R.id.news_channel_edit_textview_edit));
        tap(child(subscribed, "娱乐"));
        assertTrue(names(more).contains("娱乐"));
        tap(page.findViewById(R.id.news_channel_edit_textview_edit));
        assertFalse(shown(app, "yule"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return reported("channel_edit");
            }
        });

        // normal mode: a tap opens the channel, clears its red dot and closes the page
        tap(child(subscribed, "社会"));
        assertEquals("shehui", switched.get(switched.size() - 1));
        assertFalse("1".equals(NewsChannelManager.getUserChannelMap().get("shehui").update));
        assertTrue(page.isFinishing());
    }
}
