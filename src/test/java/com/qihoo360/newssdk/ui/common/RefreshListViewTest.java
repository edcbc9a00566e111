package com.qihoo360.newssdk.ui.common;

import static org.junit.Assert.assertEquals;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.support.SceneCommData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class RefreshListViewTest {

    @Test
    public void returnHomeHeaderSurvivesReattach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        RefreshListView list = new RefreshListView(activity);
        SceneCommData scene = new SceneCommData();
        scene.supportReturnHome = true;
        scene.isPortal = true;
        list.setReportData(scene, "youlike");
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new ArrayList<String>()));

        root.addView(list);
        // cached portal pages are detached and attached again (ChannelPagerAdapter)
        root.removeView(list);
        root.addView(list);
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup hideHeader = (ViewGroup) list.getChildAt(0).findViewById(R.id.ll_header_hide);
        int homeViews = 0;
        for (int i = 0; i < hideHeader.getChildCount(); i++) {
            if (hideHeader.getChildAt(i) instanceof ReturnToHomeView) {
                homeViews++;
            }
        }
        assertEquals(1, homeViews);
    }
}
