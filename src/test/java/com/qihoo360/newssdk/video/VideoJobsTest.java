package com.qihoo360.newssdk.video;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.control.dialog.ConfirmDialog;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.NewsVideoPage;
import com.qihoo360.newssdk.page.PageTestSupport;
import com.qihoo360.newssdk.video.widget.ScreenVideoPlayer;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The video page and its player, from NewsVideoPage.startWithData, against the stand-in video server. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobsTest {

    static final String ITEM = "{\"tt\":3,\"s\":\"y\",\"u\":\"http://m.video.example/v/0.html\",\"title\":\"视频 第1条\","
            + "\"source\":\"视频频道\",\"playUrl\":\"http://video.example/info?vid=0\",\"channel\":\"video\",\"scene\":1,\"subscene\":1}";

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
        PageTestSupport.initSignedIn(app, false);
        network(ConnectivityManager.TYPE_WIFI);
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The page as NewsVideoPage.startWithData starts it from a card's Activity. */
    private ActivityController<NewsVideoPage> open() {
        return open(ITEM);
    }

    private ActivityController<NewsVideoPage> open(String item) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 1;
        NewsVideoPage.startWithData(host, item, scene);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsVideoPage.class, intent).setup();
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static ScreenVideoPlayer player(Activity a) {
        ViewGroup box = (ViewGroup) a.findViewById(R.id.vinfo_videocontainer);
        return (ScreenVideoPlayer) box.getChildAt(box.getChildCount() - 1);
    }

    static String streamOf(Activity a) {
        VideoView v = (VideoView) player(a).findViewById(R.id.vp_videov);
        return shadowOf(v).getVideoURIString();
    }

    static void awaitStream(final Activity a) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return streamOf(a) != null;
            }
        });
    }

    /** What the MediaPlayer reports once the stream is ready. */
    static void prepared(Activity a) {
        VideoView v = (VideoView) player(a).findViewById(R.id.vp_videov);
        shadowOf(v).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
    }

    @Test
    public void thePagePlaysTheStreamAndItsControlsWork() throws Exception {
        ActivityController<NewsVideoPage> c = open();
        NewsVideoPage a = c.get();
        awaitStream(a);
        assertEquals("http://video.example/stream?vid=0", streamOf(a));
        assertEquals("视频 第1条", ((TextView) a.findViewById(R.id.vinfo_titlev)).getText().toString());
        ScreenVideoPlayer p = player(a);
        prepared(a);
        assertTrue(p.isPlaying());

        idle(600);
        p.findViewById(R.id.vp_playbtn).performClick();
        assertTrue(p.isPause());
        p.findViewById(R.id.vp_playbtn).performClick();
        assertTrue(p.isPlaying());

        // seek to the middle of the 30 s video
        p.onProgressChanged(null, 500, true);
        assertEquals(15000, ((VideoView) p.findViewById(R.id.vp_videov)).getCurrentPosition());

        // full screen: the switch asks for landscape, the rotation then fills the screen
        p.findViewById(R.id.vp_switchscreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, a.getRequestedOrientation());
        Configuration land = new Configuration(a.getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        assertTrue(p.isWholeScreen());
        assertEquals(View.GONE, a.findViewById(R.id.vinfo_commentbar).getVisibility());

        // an upward swipe on the full-screen video raises the volume
        AudioManager am = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View surface = p.findViewById(R.id.vp_videoContainer);
        long t = SystemClock.uptimeMillis();
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 300, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, 100, 0));
        surface.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(am.getStreamVolume(AudioManager.STREAM_MUSIC) > 0);

        // the back key leaves full screen first
        assertTrue(p.onBackPressed());
    }

    @Test
    public void onMobileDataTheWarningAsksFirst() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        final NewsVideoPage a = open().get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() instanceof ConfirmDialog;
            }
        });
        assertNull(streamOf(a));
        ((ConfirmDialog) shadowOf(app).getLatestPopupWindow()).confirmButton.performClick();
        assertEquals("http://video.example/stream?vid=0", streamOf(a));
    }

    @Test
    public void anOfflineFirstOpenShowsRetryAndRetryWorksOnceOnline() throws Exception {
        network(-1);
        final NewsVideoPage a = open().get();
        idle(1000);
        View error = a.findViewById(R.id.vinfo_neterror);
        assertEquals(View.VISIBLE, error.getVisibility());

        network(ConnectivityManager.TYPE_WIFI);
        clickable(error).performClick();
        awaitStream(a);
        assertEquals(View.GONE, error.getVisibility());
    }

    static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void votesFollowAndRelatedVideosGoToTheServer() throws Exception {
        final NewsVideoPage a = open().get();
        final TextView zan = (TextView) a.findViewById(R.id.vinfo_zan);
        final TextView follow = (TextView) a.findViewById(R.id.vinfo_zmtattention);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // the layout shows "关注" until the follow state arrives
                return follow.getText().toString().startsWith("+") && zan.getText().length() > 0;
            }
        });
        int before = Integer.parseInt(zan.getText().toString());
        zan.performClick();
        assertEquals(String.valueOf(before + 1), zan.getText().toString());
        assertTrue(zan.isSelected());

        assertEquals("+ 关注", follow.getText().toString());
        follow.performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return follow.isSelected();
            }
        });
        assertEquals("已关注", follow.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !StandInServer.received("video.example", "/zc_add").isEmpty();
            }
        });
        assertEquals("1", StandInServer.received("video.example", "/zc_add").get(0).param("do"));
        assertEquals("1", StandInServer.received("video.example", "/zmt/att_add").get(0).param("do"));

        final ListView list = (ListView) a.findViewById(R.id.vinfo_listview);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return firstRelated(list) >= 0;
            }
        });
        int pos = firstRelated(list);
        RelateVideoItem related = (RelateVideoItem) list.getAdapter().getItem(pos);
        list.performItemClick(null, pos, 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return streamOf(a) != null && !streamOf(a).endsWith("vid=0");
            }
        });
        assertEquals(related.relateUrl.replace("info", "stream"), streamOf(a));
    }

    @Test
    public void whenThePlayLinkFailsThePageSaysSoAndStillLoadsTheRelatedVideos() throws Exception {
        // the play service is down: /play answers 404
        Map<String, Object> routes = ReflectionHelpers.getStaticField(StandInServer.class, "ROUTES");
        Object play;
        synchronized (StandInServer.class) {
            play = routes.remove("video.example/play");
        }
        try {
            final ListView list = (ListView) open().get().findViewById(R.id.vinfo_listview);
            await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return firstRelated(list) >= 0;
                }
            });
            assertEquals("视频播放失败", ShadowToast.getTextOfLatestToast());
        } finally {
            synchronized (StandInServer.class) {
                routes.put("video.example/play", play);
            }
        }
    }

    static int firstRelated(ListView list) {
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof RelateVideoItem) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void theCommentBarAndShareWorkAsOnTheArticlePage() throws Exception {
        final java.util.List<String> shared = new java.util.ArrayList<String>();
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V2, true);
        NewsSDK.updateParams(app, b);
        NewsSDK.setSupportShareType(0x10);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        NewsSDK.setShareInterface(new com.qihoo360.newssdk.page.GalleryJobsTest.SharedUrls(shared));
        com.qihoo360.newssdk.video.comment.CommentApi.sendComment(app, null, "http://m.video.example/v/2.html", "video-2", null, "好看");

        final NewsVideoPage a = open(ITEM.replace("v/0.html", "v/2.html").replace("vid=0", "vid=2")).get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) a.findViewById(R.id.cbar_commentnumV)).getText().toString());
            }
        });
        a.findViewById(R.id.cbar_sharebtn).performClick();
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        Thread.sleep(3000); // shares are throttled JVM-wide to one per 3 s
        sheet.findViewById(R.id.newssdk_sharedialog_button_wechat1).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shared.isEmpty();
            }
        });
        assertTrue(shared.get(0).startsWith("http"));
        NewsSDK.setShareInterface(null);
    }
}
