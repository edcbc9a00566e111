package com.example.newshost;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.adapter.ChannelPagerAdapter;
import com.qihoo360.newssdk.page.adapter.FeedAdapter;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.ColorTextRedDotView;
import com.qihoo360.newssdk.ui.common.ScrollTitle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the example host (`mvn -q -Pexample test`): starts the stand-in server, starts
 * {@link HostActivity} under Robolectric, waits until the portal's first tab shows its cards, prints the tabs
 * and the cards, saves a screenshot to target/example-portal.png and closes the Activity (the host forwards
 * pause and destroy to the portal).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class ExampleRunner {

    @Test
    public void run() throws Exception {
        StandInServer.start();
        try {
            ActivityController<HostActivity> controller = Robolectric.buildActivity(HostActivity.class).setup();
            HostActivity activity = controller.get();
            ViewPager pager = (ViewPager) activity.getPortal().findViewById(R.id.news_vp);

            FeedAdapter cards = null;
            long deadline = System.currentTimeMillis() + 20000;
            while (System.currentTimeMillis() < deadline && (cards == null || cards.getCount() == 0)) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
                View page = ((ChannelPagerAdapter) pager.getAdapter()).getViewAt(pager.getCurrentItem());
                View list = page == null ? null : page.findViewById(R.id.lv_portal_fragment);
                if (list instanceof ListView) {
                    ListAdapter adapter = ((ListView) list).getAdapter();
                    cards = (FeedAdapter) (adapter instanceof HeaderViewListAdapter
                            ? ((HeaderViewListAdapter) adapter).getWrappedAdapter() : adapter);
                }
            }
            // the cards laid out, with the "N updates" tip of the first second (the screenshot is taken then: a view
            // animation, as the tip's slide away, does not run in a bitmap drawn outside the window's frames)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));

            System.out.println("Tabs:");
            ScrollTitle tabs = (ScrollTitle) activity.getPortal().findViewById(R.id.news_ll_title);
            for (int i = 0; i < tabs.getChildCount(); i++) {
                ColorTextRedDotView tab = (ColorTextRedDotView) tabs.getChildAt(i);
                System.out.println("  " + tab.getChannel().name + " (" + tab.getChannel().code + ")"
                        + (i == pager.getCurrentItem() ? " <- shown" : "") + (tabs.isItemHasRedDot(i) ? " [red dot]" : ""));
            }
            System.out.println("Cards shown:");
            for (int i = 0; cards != null && i < cards.getCount(); i++) {
                BaseTemplate card = cards.getEntry(i);
                System.out.println("  " + (card instanceof NewsItem ? ((NewsItem) card).title : card.getClass().getSimpleName()));
            }

            View screen = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(bitmap));
            File png = new File("target/example-portal.png");
            FileOutputStream out = new FileOutputStream(png);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png.getAbsolutePath());

            controller.pause().stop().destroy();
        } finally {
            StandInServer.stop();
        }
    }
}
