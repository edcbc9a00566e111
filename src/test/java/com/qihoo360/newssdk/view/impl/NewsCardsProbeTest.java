package com.qihoo360.newssdk.view.impl;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NewsCardsProbeTest {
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

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) return "";
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    @Test
    public void probe() throws Exception {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            public Boolean call() { return SdkStatusStore.getLastCheckChannelsTime(app) > 0; }
        });
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestNews(app, 1, 1, 0, "cards", 30, new NewsApi.ResponseCallback() {
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list == null ? Collections.<BaseTemplate>emptyList() : list);
            }
        });
        await(new Callable<Boolean>() { public Boolean call() { return got.get() != null; } });
        List<BaseTemplate> list = new ArrayList<BaseTemplate>(got.get());
        CardViewFactory.prepareTemplates(list);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        for (BaseTemplate t : list) {
            try {
                ThemedContainerView card = CardViewFactory.createView(activity, t);
                activity.setContentView(card);
                shadowOf(Looper.getMainLooper()).idle();
                Bitmap bm = Bitmap.createBitmap(480, Math.max(1, card.getHeight()), Bitmap.Config.ARGB_8888);
                card.draw(new Canvas(bm));
                System.out.println("CARD " + t.type + " " + card.getClass().getSimpleName() + " h=" + card.getHeight() + ": " + texts(card));
            } catch (Throwable e) {
                System.out.println("CARD " + t.type + " FAIL " + e);
                e.printStackTrace(System.out);
            }
        }
    }
}
