package com.qihoo360.newssdk.exportui;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.LocationCache;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the exported-view tests share: SDK start against the stand-in, waiting with the fake clock, reading card lists. */
class PortalTestSupport {

    static void initSdk(final Application app) throws Exception {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0 && SdkStatusStore.getLastQueryNewsPolicyTime(app) > 0
                        && LocationCache.getCityList(app) != null;
            }
        });
    }

    /** Runs the main looper (its clock 50 ms a step) until done; server answers come on other threads. */
    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static Bundle scene(int scene, String channel) {
        Bundle b = new Bundle();
        b.putInt("extra_key_scene", scene);
        b.putInt("extra_key_subscene", 1);
        if (channel != null) {
            b.putString("extra_key_channel", channel);
        }
        return b;
    }

    static FeedAdapter feed(View page, int listId) {
        ListAdapter a = ((ListView) page.findViewById(listId)).getAdapter();
        if (a instanceof HeaderViewListAdapter) {
            a = ((HeaderViewListAdapter) a).getWrappedAdapter();
        }
        return (FeedAdapter) a;
    }

    static List<String> titles(FeedAdapter adapter) {
        List<String> t = new ArrayList<String>();
        for (BaseTemplate b : adapter.getItems()) {
            t.add(b.marked ? "mark" : b instanceof NewsItem ? ((NewsItem) b).title : b.getClass().getSimpleName());
        }
        return t;
    }
}
