package com.qihoo360.newssdk.video;

import android.app.Activity;
import android.app.Application;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.dialog.ConfirmDialog;
import com.qihoo360.newssdk.video.comment.VideoParser;
import com.qihoo360.newssdk.video.model.IntResult;
import com.qihoo360.newssdk.video.model.VideoInfoResult;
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
import org.robolectric.shadows.ShadowToast;

import standin.StandInServer;

import static com.qihoo360.newssdk.video.VideoJobsTest.idle;
import static com.qihoo360.newssdk.video.VideoJobsTest.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The player's state rules, driven as the MediaPlayer drives them, and the video-info parsing. */
@RunWith(RobolectricTestRunner.class)
public class VideoRulesTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ScreenVideoPlayer player;
    private VideoView video;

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
        NewsSDK.init(app, new Bundle());
        network(ConnectivityManager.TYPE_WIFI);
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        player = ScreenVideoPlayer.createSimple(page, new Rect(0, 0, 320, 180));
        ((ViewGroup) page.findViewById(android.R.id.content)).addView(player);
        ScreenVideoPlayer.VideoPlayData data = new ScreenVideoPlayer.VideoPlayData();
        data.uri = Uri.parse("http://video.example/stream?vid=1");
        data.duration = "01:30";
        data.title = "视频 第2条";
        player.setVideoPlayData(data);
        video = (VideoView) player.findViewById(R.id.vp_videov);
    }

    @After
    public void uninit() {
        player.destory();
        NewsSDK.uninit(app);
    }

    @Test
    public void aPauseWhilePreparingHoldsAndCompletionOnlyReplays() {
        player.playWithNetCheck();
        player.pause();
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        assertTrue(player.isPause());

        player.onStartBtnClick();
        assertTrue(player.isPlaying());

        shadowOf(video).getOnCompletionListener().onCompletion(new MediaPlayer());
        idle(100);
        assertTrue(player.isCompleteed());
        assertEquals(View.VISIBLE, player.findViewById(R.id.vp_replaycontainer).getVisibility());
        player.onStartBtnClick();
        assertTrue(player.isCompleteed());

        player.findViewById(R.id.vp_replay).performClick();
        assertTrue(player.isPlaying());
        assertEquals(0, video.getCurrentPosition());
    }

    @Test
    public void anErrorResetsThePlayButton() {
        player.playWithNetCheck();
        shadowOf(video).getOnErrorListener().onError(new MediaPlayer(), MediaPlayer.MEDIA_ERROR_UNKNOWN, -1010);
        idle(100);
        assertEquals(app.getString(R.string.video_error_notsupport), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, player.findViewById(R.id.vp_playbtn).getVisibility());
    }

    @Test
    public void onMobileDataOneConfirmationLastsForThePlayer() {
        network(ConnectivityManager.TYPE_MOBILE);
        player.playWithNetCheck();
        ConfirmDialog warning = (ConfirmDialog) shadowOf(app).getLatestPopupWindow();
        assertEquals(null, shadowOf(video).getVideoURIString());
        warning.confirmButton.performClick();
        assertEquals("http://video.example/stream?vid=1", shadowOf(video).getVideoURIString());

        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        player.pause();
        player.onStartBtnClick();
        assertTrue(player.isPlaying());
        assertTrue(warning == shadowOf(app).getLatestPopupWindow());
    }

    @Test
    public void destroyLeavesTheLastPositionToResumeFrom() {
        VideoInfoResult info = new VideoInfoResult();
        player.setTempleteInfoData(info);
        player.playWithNetCheck();
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer());
        idle(500);
        video.seekTo(40000);
        idle(600);
        player.destory();
        assertEquals(40000, info.counter);
    }

    @Test
    public void videoInfoIsReadFromTheServersAnswer() {
        VideoInfoResult r = VideoParser.fetchVideoInfo("http://video.example/info?vid=2");
        assertEquals(0, r.errno);
        assertEquals("视频 第3条", r.title);
        assertEquals(150, r.duration);
        assertEquals("http://video.example/play?vid=2|sd", r.playLink);
        assertEquals("视频频道", r.zmt.name);
        assertEquals("http://video.example/zmt/att_get?id=zmt-video", r.zmt.attGet);
        assertEquals("[视频频道]", r.tags.toString());
        assertEquals(NewsSDK.getMid(), StandInServer.received("video.example", "/info").get(0).param("uid"));

        // a vote URL that ends with '&' still gets its do= parameter
        IntResult cai = VideoParser.fetchVideoDetail(r.ext.zcAddUrl + "&", 2);
        assertEquals(0, cai.errno);
        assertEquals("2", StandInServer.received("video.example", "/zc_add").get(0).param("do"));
    }
}
