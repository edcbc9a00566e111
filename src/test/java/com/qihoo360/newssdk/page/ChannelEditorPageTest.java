package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.exportui.NewsEmbedPortalView;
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
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of the channel editor, started as the portal's "+" button starts it, and its first-time guide. */
@RunWith(RobolectricTestRunner.class)
public class ChannelEditorPageTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private NewsViewCallback portal;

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

    private ChannelEditorPage openEditor() {
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 1;
        Intent intent = new Intent(app, ChannelEditorPage.class);
        intent.putExtra("news_portal_present_channel", 0);
        intent.putExtra("news_portal_present_channel_list", Channel.toChannelListJson(NewsChannelManager.getChannelItems(app)).toString());
        intent.putExtra("extra_key_scene_comm_data", scene.toJsonString());
        return Robolectric.buildActivity(ChannelEditorPage.class, intent).setup().get();
    }

    @Test
    public void editsAndOpensChannels() throws Exception {
        initSdk(app);
        final List<String> switched = new ArrayList<String>();
        portal = new NewsViewCallback() {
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
        ChannelEditorPage page = openEditor();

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

    private static List<String> savedOrderWithRisingPositions(Application app, int first) {
        List<String> saved = new ArrayList<String>();
        for (TemplateUserState s : NewsChannelManager.getShownChannels(app)) {
            saved.add(s.channel.name);
            assertEquals(s.channel.name, first++, s.userPosition);
        }
        return saved;
    }

    private static void touch(ChannelEditorPage page, int action, View at) {
        int[] xy = new int[2];
        at.getLocationInWindow(xy);
        MotionEvent e = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
                xy[0] + at.getWidth() / 2f, xy[1] + at.getHeight() / 2f, 0);
        page.dispatchTouchEvent(e);
        e.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void longPressEntersEditModeAndDraggingReorders() throws Exception {
        initSdk(app);
        final List<String> switched = new ArrayList<String>();
        // PageStarter holds it weakly: the field keeps it
        portal = new NewsViewCallback() {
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
        ChannelEditorPage page = openEditor();
        NewsChannelEditGroup subscribed = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupEdit);
        List<String> before = names(subscribed);

        // a finger rests on the second channel: after the long press the page is in edit mode
        View second = subscribed.getChildAt(1);
        View fourth = subscribed.getChildAt(3);
        touch(page, MotionEvent.ACTION_DOWN, second);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(NewsChannelEditGroup.EditState.EDIT, subscribed.getState());
        assertEquals(page.getString(R.string.news_channel_edit_finish), ((TextView) page.findViewById(R.id.news_channel_edit_textview_edit)).getText().toString());

        // it moves onto the fourth slot and lifts
        touch(page, MotionEvent.ACTION_MOVE, fourth);
        touch(page, MotionEvent.ACTION_UP, fourth);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        List<String> expected = new ArrayList<String>(before);
        expected.add(3, expected.remove(1));
        assertEquals(expected, names(subscribed));

        // finishing saves the new order with positions; back makes the portal follow
        tap(page.findViewById(R.id.news_channel_edit_textview_edit));
        assertEquals(expected, savedOrderWithRisingPositions(app, 1));
        page.onBackPressed();
        assertEquals("youlike", switched.get(switched.size() - 1));
    }

    @Test
    public void savedPositionsContinueAfterTheStoredMaximum() throws Exception {
        initSdk(app);
        TemplateUserState keji = null;
        for (TemplateUserState s : NewsChannelManager.getShownChannels(app)) {
            if ("keji".equals(s.channel.code)) {
                keji = s;
            }
        }
        keji.userState = 1;
        keji.userPosition = 20;
        NewsChannelManager.saveUserChannel(app, keji);
        ChannelEditorPage page = openEditor();
        NewsChannelEditGroup subscribed = (NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupEdit);
        List<String> expected = names(subscribed);
        expected.add("军事");

        // an add saves at once: unnumbered channels get numbers after 20, then the sorted numbers
        // are handed out in display order
        tap(child((NewsChannelEditGroup) page.findViewById(R.id.news_channel_edit_channelGroupUnedit), "军事"));
        assertEquals(expected, savedOrderWithRisingPositions(app, 20));
    }

    @Test
    public void editGuideShowsOnceWhenThePortalFirstGetsFocus() throws Exception {
        initSdk(app);
        ActivityController<Activity> host = Robolectric.buildActivity(Activity.class).setup();
        NewsEmbedPortalView view = new NewsEmbedPortalView(host.get());
        host.get().setContentView(view);
        Bundle args = new Bundle();
        args.putInt("extra_key_scene", 1);
        args.putInt("extra_key_subscene", 1);
        view.manualStart(args);
        shadowOf(Looper.getMainLooper()).idle();

        // the stand-in's channels hold a new (ext) channel: the tip shows by the "+" button
        host.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow guide = shadowOf(app).getLatestPopupWindow();
        assertTrue(guide != null && guide.isShowing());
        assertTrue(((TextView) guide.getContentView()).getText().toString().contains("新频道"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertFalse(guide.isShowing());

        // never again: not on later focus, nor in another portal
        host.windowFocusChanged(false);
        host.windowFocusChanged(true);
        ActivityController<Activity> host2 = Robolectric.buildActivity(Activity.class).setup();
        NewsEmbedPortalView view2 = new NewsEmbedPortalView(host2.get());
        host2.get().setContentView(view2);
        view2.manualStart(args);
        host2.windowFocusChanged(true);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getLatestPopupWindow() == guide && !guide.isShowing());
    }
}
