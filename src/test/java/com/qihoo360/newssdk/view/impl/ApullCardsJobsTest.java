package com.qihoo360.newssdk.view.impl;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.page.app.view.AppDetailTextProgressBar;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ApullCardsJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    private void init() throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0;
            }
        });
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    static List<BaseTemplate> apull(Application app, int scene, int subscene, String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestApull(app, scene, subscene, 0, channel, null, new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> list, int status) {
                got.set(list == null ? Collections.<BaseTemplate>emptyList() : list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    static String texts(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof TextView) {
            return ((TextView) v).getText() + "|";
        }
        if (v instanceof AppDetailTextProgressBar) {
            return "[" + ReflectionHelpers.getField(v, "text") + " " + ((AppDetailTextProgressBar) v).getProgress() + "]|";
        }
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return sb.toString();
    }

    @Test
    public void eachCardRendersItsTemplate() throws Exception {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<BaseTemplate> list = new ArrayList<BaseTemplate>(apull(app, 1, 1, "keji"));
        list.addAll(apull(app, 20, 1, null));
        for (BaseTemplate t : list) {
            ThemedContainerView card = CardViewFactory.createView(activity, t);
            activity.setContentView(card);
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("CARD " + t.type + " " + card.getClass().getSimpleName() + ": " + texts(card));
        }
    }
}
