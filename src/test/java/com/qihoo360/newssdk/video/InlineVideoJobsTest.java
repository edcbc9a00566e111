package com.qihoo360.newssdk.video;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.impl.ContainerNews9;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import standin.StandInServer;

import static com.qihoo360.newssdk.video.VideoJobsTest.await;
import static com.qihoo360.newssdk.video.VideoJobsTest.idle;
import static com.qihoo360.newssdk.video.VideoJobsTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Inline video in the feed's video cards: the tap plays in the card, leaving pauses it. */
@RunWith(RobolectricTestRunner.class)
public class InlineVideoJobsTest {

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
    public void init() {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_FOCUS, true);
        NewsSDK.init(app, b);
        network(ConnectivityManager.TYPE_WIFI);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void uninit() {
        if (ContainerNews9.VIDEOPLAYER != null) {
            ContainerNews9.VIDEOPLAYER.destory();
            ContainerNews9.VIDEOPLAYER = null;
        }
        NewsSDK.uninit(app);
    }

    /** A video card of the feed, shown in a scrolling list of the host's page. */
    private ThemedContainerView card(int type, String extra) {
        NewsItem item = (NewsItem) NewsItem.fromJson("{\"tt\":3,\"s\":\"y\",\"type\":" + type + ",\"uniqueid\":\"v1-" + type
                + "\",\"u\":\"http://m.video.example/v/1.html\",\"title\":\"视频 第2条\",\"source\":\"视频频道\","
                + "\"playUrl\":\"http://video.example/info?vid=1\",\"channel\":\"video\",\"scene\":7,\"subscene\":1" + extra + "}");
        ThemedContainerView card = CardViewFactory.createView(host, item);
        ScrollView list = new ScrollView(host);
        list.addView(card);
        host.setContentView(list);
        idle(1000);
        return card;
    }

    private static String stream() {
        VideoView v = (VideoView) ContainerNews9.VIDEOPLAYER.findViewById(R.id.vp_videov);
        return shadowOf(v).getVideoURIString();
    }

    private static void awaitStream() throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ContainerNews9.VIDEOPLAYER != null && stream() != null;
            }
        });
    }

    @Test
    public void tappingPlayInTheCardFetchesAndPlaysAndLeavingThePagePausesIt() throws Exception {
        card(1209, "").findViewById(R.id.news_video_playbtn).performClick();
        awaitStream();
        assertEquals("http://video.example/stream?vid=1", stream());
        VideoView v = (VideoView) ContainerNews9.VIDEOPLAYER.findViewById(R.id.vp_videov);
        shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        assertTrue(ContainerNews9.VIDEOPLAYER.isPlaying());

        PageRegistry.onPause(7, 1);
        assertTrue(ContainerNews9.VIDEOPLAYER.isPause());
    }

    @Test
    public void theOtherVideoCardPlaysInlineToo() throws Exception {
        card(1221, "").findViewById(R.id.news_video_playbtn_21).performClick();
        awaitStream();
        assertEquals("http://video.example/stream?vid=1", stream());
    }

    @Test
    public void forceJumpVideoDetailOpensTheVideoPage() {
        card(1209, ",\"forceJumpVideoDetail\":true").findViewById(R.id.news_video_playbtn).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), intent.getComponent().getClassName());
        assertTrue(ContainerNews9.VIDEOPLAYER == null);
    }
}
