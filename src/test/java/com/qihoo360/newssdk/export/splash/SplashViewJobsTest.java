package com.qihoo360.newssdk.export.splash;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.storage.SplashStatus;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ui.common.SplashSkipBtn;
import com.qihoo360.newssdk.view.impl.ContainerApullActivity1501;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.CommercialEndpoints;
import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash screen, from SplashControl.request to the view's skip, click and end. */
@RunWith(RobolectricTestRunner.class)
public class SplashViewJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private final List<String> events = new ArrayList<String>();
    private final SplashView.ActionListener listener = new SplashView.ActionListener() {
        @Override
        public void onSkip() {
            events.add("skip");
        }

        @Override
        public void onClick() {
            events.add("click");
        }

        @Override
        public void onEnd(int skipAt) {
            events.add("end");
        }
    };

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /** The host requests the splash of scene 9/1 and waits until its materials are downloaded. */
    @Before
    public void requestSplash() throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, false);
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
        final AtomicReference<String> got = new AtomicReference<String>();
        SplashControl.request(app, 9, 1, new SplashControl.ResponseListener() {
            @Override
            public void onSuccess(int scene, int subscene) {
                got.set("success");
            }

            @Override
            public void onSplashEmpty(int scene, int subscene) {
                got.set("empty");
            }

            @Override
            public void onFail(int scene, int subscene) {
                got.set("fail");
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null && SplashUtil.isMaterialsDownloaded(app, TemplateFactory.deserialize(stored()));
            }
        });
        assertEquals("success", got.get());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    private String stored() {
        return SplashStatus.getSplash(app, KeyFormatter.formatPair(9, 1));
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** "dot_type unique_id" of the activity dot reports the commercial server received. */
    static List<String> dots() throws Exception {
        List<String> result = new ArrayList<String>();
        for (JSONObject dot : CommercialEndpoints.dots()) {
            JSONArray entries = dot.optJSONArray("activity_list");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                result.add(dot.getString("dot_type") + " " + entries.getJSONObject(i).getString("unique_id"));
            }
        }
        return result;
    }

    /** Waits for one more report of this dot than the count given. */
    private void awaitDot(final String dot, final int before) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return Collections.frequency(dots(), dot) > before;
            }
        });
    }

    @Test
    public void theSplashShowsItsMaterialAndAnswersSkipClickAndTheTimer() throws Exception {
        int pv = Collections.frequency(dots(), "pv splash-1");
        int skip = Collections.frequency(dots(), "skip splash-1");
        View view = SplashView.show(activity, 9, 1, listener);
        assertTrue(view instanceof ContainerApullActivity1501);
        activity.setContentView(view);
        ImageView image = (ImageView) view.findViewById(R.id.splashad_imageView);
        assertTrue(image.getDrawable() instanceof BitmapDrawable);
        assertEquals(activity.getString(R.string.newssdk_splash_skip),
                ((SplashSkipBtn) view.findViewById(R.id.splashad_skipbtn)).getText().toString());
        awaitDot("pv splash-1", pv);
        activity.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));

        image.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        view.findViewById(R.id.splashad_skipbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[click, skip]", events.toString());
        awaitDot("skip splash-1", skip);

        // the ring of the 3 s countdown advances 16 ms per frame it gets, so it takes longer than 3 s of clock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals("[click, skip, end]", events.toString());
    }

    @Test
    public void theSplashIsShownOnlyInItsWindowAndAtMostShowTimesPlusOneTimes() throws Exception {
        assertTrue(stored().contains("2099-12-31-23-59-59"));
        SplashStatus.setSplash(app, KeyFormatter.formatPair(9, 5), stored().replace("2099-12-31-23-59-59", "2021-01-01-00-00-00"));
        assertNull(SplashView.show(activity, 9, 5, listener));

        int shown = 0;
        while (SplashView.show(activity, 9, 1, listener) != null) {
            shown++;
            assertTrue(shown < 10);
        }
        assertEquals(3, shown);
    }
}
