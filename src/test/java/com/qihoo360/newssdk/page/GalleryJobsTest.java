package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ui.photowall.PhotoItemView;
import com.qihoo360.newssdk.ui.photowall.PhotoView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The image gallery, from each start the page offers, against the stand-in gallery server. */
@RunWith(RobolectricTestRunner.class)
public class GalleryJobsTest {

    static final String GALLERY = "http://m.pic.example/g/0.html";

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
        PageTestSupport.initSignedIn(app, false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    static Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Builds the page from the Intent a start put on its context. */
    static NewsImagePage started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(NewsImagePage.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(NewsImagePage.class, intent).setup().get();
    }

    /** A gallery item of a card opens as its binder opens it (jump type 2). */
    static NewsImagePage openGalleryCard() {
        Activity host = host();
        NewsItem item = (NewsItem) NewsItem.fromJson("{\"tt\":3,\"s\":\"p\",\"u\":\"" + GALLERY
                + "\",\"title\":\"城市夜景\",\"channel\":\"pic\",\"scene\":1,\"subscene\":1}");
        ActivityLauncher.openNativePage(host, item);
        return started(host);
    }

    static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            idle(50);
            Thread.sleep(20);
        }
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static String text(Activity a) {
        return ((TextView) a.findViewById(R.id.news_image_description)).getText().toString();
    }

    static void awaitText(final Activity a, final String prefix) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a).startsWith(prefix);
            }
        });
    }

    static PhotoView photo(View v) {
        if (v instanceof PhotoView) {
            return (PhotoView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                PhotoView p = photo(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }

    static PhotoView shownPhoto(final NewsImagePage a) throws Exception {
        final ViewPager pager = (ViewPager) a.findViewById(R.id.news_image_pager);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                PhotoView p = photo(pager.getChildAt(pager.getCurrentItem() < pager.getChildCount() ? pager.getCurrentItem() : 0));
                return p != null && p.getDrawable() != null;
            }
        });
        return photo(pager.getChildAt(pager.getCurrentItem()));
    }

    static void tap(View v, long at) {
        v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, 50, 50, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(at, at + 20, MotionEvent.ACTION_UP, 50, 50, 0));
    }

    @Test
    public void aGalleryCardPagesThroughItsImagesAndEndsWithRelatedGalleries() throws Exception {
        final NewsImagePage a = openGalleryCard();
        awaitText(a, "1/3");
        assertTrue(text(a).endsWith("城市夜景 第1张"));
        ViewPager pager = (ViewPager) a.findViewById(R.id.news_image_pager);

        // a tap hides the text and the bars, another shows them
        PhotoView photo = shownPhoto(a);
        tap(photo, SystemClock.uptimeMillis());
        idle(500);
        assertEquals(View.GONE, a.findViewById(R.id.news_image_title_bar).getVisibility());
        tap(photo, SystemClock.uptimeMillis());
        idle(500);
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_image_title_bar).getVisibility());

        // a double tap zooms in
        Matrix before = new Matrix(photo.getImageMatrix());
        long t = SystemClock.uptimeMillis();
        tap(photo, t);
        tap(photo, t + 60);
        idle(500);
        assertFalse(before.equals(photo.getImageMatrix()));

        pager.setCurrentItem(1);
        awaitText(a, "2/3");
        pager.setCurrentItem(2);
        awaitText(a, "3/3");
        // after the last image the related galleries are a page of their own
        final ViewPager p = pager;
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return p.getAdapter().getCount() == 4;
            }
        });
        pager.setCurrentItem(3);
        idle(100);
        assertEquals("图片推荐", a.getString(R.string.news_imagerecommend));
        View related = pager.getChildAt(pager.getChildCount() - 1);
        clickable(related).performClick();
        NewsImagePage next = started(a);
        awaitText(next, "1/3");
        assertTrue(text(next).endsWith("山间四季 第1张"));

        // back from the recommendations page, the last image has its caption and share button again
        pager.setCurrentItem(2);
        idle(100);
        assertEquals(View.VISIBLE, a.findViewById(R.id.news_image_description).getVisibility());
        assertEquals(View.VISIBLE, titleBarChild(a, 3).getVisibility());
    }

    /** The title bar's own children: 2 is the fixed title, 3 the right (share) button. */
    static View titleBarChild(Activity a, int index) {
        return ((ViewGroup) a.findViewById(R.id.news_image_title_bar).getRootView()).getChildAt(index);
    }

    static View clickable(View v) {
        if (v.hasOnClickListeners()) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = clickable(((ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void theOtherStartsShowTheirImages() throws Exception {
        Activity host = host();
        NewsImagePage.startPageSimpleType(host, null,
                new ArrayList<String>(Arrays.asList("http://cdn.example/media/g2_0.png", "http://cdn.example/media/g2_1.png")), 1);
        NewsImagePage simple = started(host);
        assertEquals(1, ((ViewPager) simple.findViewById(R.id.news_image_pager)).getCurrentItem());
        assertEquals("2/2", ((TextView) simple.findViewById(R.id.news_image_h5pageNum)).getText().toString().trim());

        // an article's second picture opens the detail gallery at that picture, not as the recommendations page
        NewsImagePage.startPageWithImageDetail(host, "{\"data\":{\"title\":\"t\",\"index\":1,\"img_data\":[{\"img\":["
                + "{\"url\":\"http://cdn.example/media/g1_0.png\",\"desc\":\"d\"},{\"url\":\"http://cdn.example/media/g1_1.png\"}]}]}}",
                "{\"scene\":1,\"subscene\":1}");
        NewsImagePage detail = started(host);
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.news_image_pager)).getCurrentItem());
        assertEquals("", ((TextView) titleBarChild(detail, 2)).getText().toString());
    }

    @Test
    public void aGifThatCannotBeFetchedOffersARetry() throws Exception {
        Activity host = host();
        NewsImagePage.startPageSimpleType(host, null, new ArrayList<String>(Arrays.asList("http://cdn.example/media/none.gif")), 0);
        ViewGroup page = (ViewGroup) ((ViewPager) started(host).findViewById(R.id.news_image_pager)).getChildAt(0);
        final View item = page instanceof PhotoItemView ? page : page.getChildAt(0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View retry = ReflectionHelpers.getField(item, "failView");
                return retry != null && retry.getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void longPressSavesTheImage() throws Exception {
        NewsImagePage a = openGalleryCard();
        awaitText(a, "1/3");
        PhotoView photo = shownPhoto(a);
        photo.performLongClick();
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.operation_saveimage).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "已保存至sd卡360/images文件夹下".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        File saved = null;
        for (Intent i : shadowOf(app).getBroadcastIntents()) {
            if (Intent.ACTION_MEDIA_SCANNER_SCAN_FILE.equals(i.getAction())) {
                saved = new File(i.getData().getPath());
            }
        }
        assertTrue(saved.getPath().endsWith("/360/images/g0_0.png"));
        assertTrue(saved.length() > 0);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (StandInServer.Request r : StandInServer.received("content.example", "/srv/c")) {
                    if ("pic_save".equals(r.param("func"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Test
    public void aFlingRightOnTheFirstImageClosesThePage() throws Exception {
        NewsImagePage a = openGalleryCard();
        awaitText(a, "1/3");
        View pager = a.findViewById(R.id.news_image_pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 100, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + 30 * i, 100, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 200, 100, 0));
        idle(500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void draggingTheImageDownClosesThePage() throws Exception {
        NewsImagePage a = openGalleryCard();
        awaitText(a, "1/3");
        shownPhoto(a);
        View pager = a.findViewById(R.id.news_image_pager);
        long t = SystemClock.uptimeMillis();
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 6; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE, 100, 100 + 40 * i, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 70, MotionEvent.ACTION_UP, 100, 340, 0));
        idle(1500);
        assertTrue(a.isFinishing());
    }

    @Test
    public void theCommentBarCountsOpensTheCommentsAndTheShareSheetShares() throws Exception {
        final List<String> shared = new ArrayList<String>();
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V2, true);
        NewsSDK.updateParams(app, b);
        NewsSDK.setSupportShareType(0x10);
        android.content.pm.PackageInfo wechat = new android.content.pm.PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        NewsSDK.setShareInterface(new SharedUrls(shared));
        String url = "http://m.pic.example/g/2.html";
        com.qihoo360.newssdk.video.comment.CommentApi.sendComment(app, null, url, "gallery-2", null, "好看");
        Activity host = host();
        NewsItem item = (NewsItem) NewsItem.fromJson("{\"tt\":3,\"s\":\"p\",\"u\":\"" + url
                + "\",\"title\":\"海边日出\",\"channel\":\"pic\",\"scene\":1,\"subscene\":1}");
        ActivityLauncher.openNativePage(host, item);
        final NewsImagePage a = started(host);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "1".equals(((TextView) a.findViewById(R.id.cbar_commentnumV)).getText().toString());
            }
        });
        a.findViewById(R.id.cbar_commenticon).performClick();
        Intent comments = shadowOf(a).getNextStartedActivity();
        assertEquals(CommentInfoPage.class.getName(), comments.getComponent().getClassName());

        a.findViewById(R.id.cbar_sharebtn).performClick();
        View sheet = shadowOf(app).getLatestPopupWindow().getContentView();
        Thread.sleep(3000); // shares are throttled JVM-wide to one per 3 s
        sheet.findViewById(R.id.newssdk_sharedialog_button_wechat2).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !shared.isEmpty();
            }
        });
        assertTrue(shared.get(0).startsWith("http"));
        NewsSDK.setShareInterface(null);
    }

    /** A host share interface that keeps the URLs shared to WeChat. */
    public static class SharedUrls implements com.qihoo360.newssdk.export.ShareInterface {
        final List<String> urls;

        public SharedUrls(List<String> urls) {
            this.urls = urls;
        }

        public void doShare(Context context, Bundle bundle) {
        }

        public void doShareToTimeline(Context context, String url, String imageUrl, String title) {
        }

        public void doShareToWechat(Context context, String url, String bigImageUrl, String title, String desc) {
            urls.add(url);
        }

        public void doShareToWeibo(Context context, String bigImageUrl, String text) {
        }

        public void doShareToQQ(Context context, String url, String bigImageUrl, String title, String desc) {
        }

        public void doShareToQZone(Context context, String url, String bigImageUrl, String title, String desc) {
        }

        public void doShareToWhatsapp(Context context, String url, String text) {
        }
    }
}
