package com.example.newshost;

import android.content.Context;
import android.os.Looper;

import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.util.LocationCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host (`cd /work/main && mvn -q -o -Pexample test`): starts the stand-in server, starts
 * {@link HostActivity} under Robolectric, waits for the fetches NewsSDK.init starts and prints what the SDK
 * holds: the channel list of NewsChannelManager and the city list of LocationCache.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        try {
            Robolectric.buildActivity(HostActivity.class).setup();
            Context context = RuntimeEnvironment.getApplication();

            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline && (SdkStatusStore.getLastCheckChannelsTime(context) == 0
                    || LocationCache.getCityList(context) == null)) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }

            System.out.println("Channels shown (NewsChannelManager):");
            for (TemplateUserState state : NewsChannelManager.getShownChannels(context)) {
                print(state.channel);
            }
            System.out.println("Channels hidden:");
            for (TemplateUserState state : NewsChannelManager.getHiddenChannels(context)) {
                print(state.channel);
            }
            List<ItemKey> cities = LocationCache.getCityList(context);
            System.out.println("Cities (LocationCache): " + (cities == null ? "none" : cities.size()));
            if (cities != null) {
                for (ItemKey city : cities) {
                    System.out.println("  " + city.index + " " + city.name + " (" + city.channel + ")");
                }
            }
            ItemKey located = LocationCache.getRequestLocation(context);
            System.out.println("Located city: " + (located == null ? "none (the server sends no enc)" : located.name));
            System.out.println("Requests the server received:");
            for (StandInServer.Request r : StandInServer.received()) {
                System.out.println("  " + r.method + " " + r.host + r.path);
            }
        } finally {
            StandInServer.stop();
        }
    }

    private static void print(Channel c) {
        System.out.println("  " + c.code + " " + c.name + (c.subcategories == null || c.subcategories.isEmpty()
                ? "" : " +" + c.subcategories.size() + " sub-channels"));
    }
}
