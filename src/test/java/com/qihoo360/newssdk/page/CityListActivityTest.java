package com.qihoo360.newssdk.page;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListAdapter;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.core.template.key.ItemKey;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.adapter.CityListAdapter;
import com.qihoo360.newssdk.page.manager.ActivityCallbackRegistry;
import com.qihoo360.newssdk.ui.common.LetterSelectView;
import com.qihoo360.newssdk.ui.common.PinnedHeaderListView;
import com.qihoo360.newssdk.util.LocationCache;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job: the city picker, started as the local channel starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w320dp-h240dp") // a screen shorter than the list, so the letter bar has to scroll it
public class CityListActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    private static List<String> shownCodes(Application app) {
        List<String> codes = new ArrayList<String>();
        for (TemplateUserState s : NewsChannelManager.getShownChannels(app)) {
            codes.add(s.channel.code);
        }
        return codes;
    }

    @Test
    public void pickingACityGoesToThePortal() throws Exception {
        ChannelEditorPageTest.initSdk(app);
        ChannelEditorPageTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return LocationCache.getCityList(app) != null;
            }
        });
        final List<Bundle> results = new ArrayList<Bundle>();
        ActivityCallbackRegistry.Callback portal = new ActivityCallbackRegistry.Callback() {
            @Override
            public void callback(int type, Bundle data) {
                results.add(data);
            }
        };
        ActivityCallbackRegistry.register("CityListActivity", portal);

        SceneCommData scene = new SceneCommData();
        scene.scene = 1;
        scene.subscene = 1;
        Intent intent = new Intent(app, CityListActivity.class);
        intent.putExtra("extra_key_scene_comm_data", scene.toJsonString());
        CityListActivity page = Robolectric.buildActivity(CityListActivity.class, intent).setup().get();

        PinnedHeaderListView list = (PinnedHeaderListView) page.findViewById(R.id.pinnedListView);
        ListAdapter adapter = list.getAdapter();
        CityListAdapter cities = (CityListAdapter) adapter;
        // the 9 cities of /city under their 8 letters
        assertEquals(17, cities.getCount());
        int sRow = cities.getPositionForSection("S");
        assertTrue(cities.isSectionHeader(sRow));

        // the letter bar jumps to that letter's header row
        LetterSelectView letters = (LetterSelectView) page.findViewById(R.id.letter);
        int rowHeight = (int) ((letters.getHeight() - letters.getPaddingTop() - letters.getPaddingBottom()) / 27f + 0.5f);
        float y = letters.getPaddingTop() + rowHeight * 19 + rowHeight / 2f; // "#", A..Z: S is row 19
        long t = SystemClock.uptimeMillis();
        letters.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(sRow, list.getFirstVisiblePosition());

        // choose 上海, the first city under S
        list.performItemClick(null, sRow + 1, 0);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        ItemKey chosen = ItemKey.parseKeyJson(results.get(0).getString("citymodel"));
        assertEquals("local_shanghai", chosen.channel);
        assertEquals("local_shanghai", LocationCache.getUserSelectLocation(app).channel);
        assertNotNull(LocationCache.getShowCity(app));
        assertTrue(shownCodes(app).toString(), shownCodes(app).contains("local_shanghai"));
        assertTrue(page.isFinishing());
    }
}
