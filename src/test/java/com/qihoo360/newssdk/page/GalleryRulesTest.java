package com.qihoo360.newssdk.page;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;

import static com.qihoo360.newssdk.page.GalleryJobsTest.awaitText;
import static com.qihoo360.newssdk.page.GalleryJobsTest.idle;
import static com.qihoo360.newssdk.page.GalleryJobsTest.openGalleryCard;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The gallery's page-position and exit-gesture rules. */
@RunWith(RobolectricTestRunner.class)
public class GalleryRulesTest {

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
        NewsSDK.init(app, new Bundle());
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    /** Moves a finger right over the first image: steps of dx px every dt ms. */
    private static void swipeRight(View pager, int steps, int dx, int dt) {
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= steps; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + dt * i, MotionEvent.ACTION_MOVE, 10 + dx * i, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + dt * steps + 1, MotionEvent.ACTION_UP, 10 + dx * steps, 100, 0));
        idle(500);
    }

    @Test
    public void aShortQuickFlingClosesAShortSlowDragSpringsBack() throws Exception {
        NewsImagePage slow = openGalleryCard();
        awaitText(slow, "1/3");
        swipeRight(slow.findViewById(R.id.news_image_pager), 6, 12, 300);
        assertFalse(slow.isFinishing());
        assertEquals(0, slow.getWindow().getDecorView().getScrollX());

        NewsImagePage quick = openGalleryCard();
        awaitText(quick, "1/3");
        swipeRight(quick.findViewById(R.id.news_image_pager), 6, 12, 5);
        assertTrue(quick.isFinishing());
    }

    private static List<String> counted() {
        List<String> counted = new ArrayList<String>();
        for (StandInServer.Request r : StandInServer.received("content.example", "/srv/c")) {
            if ("p_count".equals(r.param("func")) && r.param("url").equals(GalleryJobsTest.GALLERY)) {
                counted.add(r.param("ext"));
            }
        }
        return counted;
    }

    @Test
    public void eachImageIsCountedOnceWithItsPosition() throws Exception {
        NewsImagePage a = openGalleryCard();
        awaitText(a, "1/3");
        ViewPager pager = (ViewPager) a.findViewById(R.id.news_image_pager);
        pager.setCurrentItem(1);
        awaitText(a, "2/3");
        pager.setCurrentItem(0);
        awaitText(a, "1/3");
        pager.setCurrentItem(1);
        awaitText(a, "2/3");
        GalleryJobsTest.await(new java.util.concurrent.Callable<Boolean>() {
            @Override
            public Boolean call() {
                return counted().size() >= 2;
            }
        });
        Thread.sleep(300);
        List<String> counted = counted();
        // the reports travel on their own threads, so they may arrive in either order
        java.util.Collections.sort(counted);
        assertEquals("[native_1_3, native_2_3]", counted.toString());
    }
}
