package com.qihoo360.newssdk.page.app;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.export.AppDownloadInterface;
import com.qihoo360.newssdk.export.DownloadCallback;
import com.qihoo360.newssdk.page.AppDetailActivity;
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
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app detail page, started as an app card starts it, against the stand-in app store. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> started = new ArrayList<String>();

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
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_DOWNLOAD, true);
        b.putInt(NewsSDK.KEY_APPINFO_SCENE, 30);
        b.putInt(NewsSDK.KEY_APPINFO_SUBSCENE, 1);
        NewsSDK.init(app, b);
        NewsSDK.setDownloadInterface(new AppDownloadInterface() {
            @Override
            public void startDownload(Context context, String id, Bundle bundle) {
                started.add(id + " " + bundle.getString(KEY_DOWNLOAD_PACKAGENAME));
            }

            @Override
            public void pauseDownload(Context context, String id, Bundle bundle) {
            }

            @Override
            public void cancelDownload(Context context, String id, Bundle bundle) {
            }

            @Override
            public boolean openAppDetail(Context context, String id, Bundle bundle) {
                return false;
            }
        });
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    private static AppTemplate appCard(String pkg) {
        return AppTemplate.fromJson("{\"tt\":1,\"scene\":1,\"subscene\":1,\"channel\":\"youlike\",\"uniqueid\":\"app-" + pkg
                + "\",\"downloadid\":\"app-" + pkg + "\",\"app_list\":[{\"pkgname\":\"" + pkg + "\",\"app_name\":\"便签本\",\"app_id\":\"3001\",\"status\":1}]}");
    }

    /** The page as the card's detail action opens it. */
    private ActivityController<AppDetailActivity> open(String pkg) {
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.openAppDetail(host, appCard(pkg));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(AppDetailActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(AppDetailActivity.class, intent).setup();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    private static String text(AppDetailActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void pageShowsTheAppScoreAndComments() throws Exception {
        final AppDetailActivity a = open("com.example.notes").get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.app_info_comment_container).getVisibility() == View.VISIBLE
                        && ((android.widget.ListView) a.findViewById(R.id.comment_list)).getAdapter() != null;
            }
        });
        assertEquals("便签本", text(a, R.id.app_title));
        assertTrue(text(a, R.id.detail_info).startsWith("一个简单好用的便签应用"));
        assertEquals(View.VISIBLE, a.findViewById(R.id.item_text_action).getVisibility());
        a.findViewById(R.id.app_info_brief_container).performClick();
        assertEquals(Integer.MAX_VALUE, ((TextView) a.findViewById(R.id.detail_info)).getMaxLines());
        assertEquals(View.VISIBLE, a.findViewById(R.id.appinfotagView).getVisibility());
        // the second screenshot opens the gallery at that image
        a.findViewById(R.id.thumb_view).findViewById(1).performClick();
        Intent gallery = shadowOf(a).getNextStartedActivity();
        assertEquals(com.qihoo360.newssdk.page.NewsImagePage.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getStringArrayListExtra("extra_key_simpletype").size());
        assertEquals(1, gallery.getIntExtra("extra_key_subposoiton", 0));
        assertEquals("5人评分", text(a, R.id.app_info_comment_score_total_count));
        // five stars on row 1 (2 reviews), one star on row 5 (none)
        assertEquals("2", rowCount(a, R.id.app_info_comment_score_content_1));
        assertEquals("0", rowCount(a, R.id.app_info_comment_score_content_5));
        assertEquals(4, ((android.widget.ListView) a.findViewById(R.id.comment_list)).getAdapter().getCount());
    }

    private static String rowCount(AppDetailActivity a, int row) {
        return ((TextView) a.findViewById(row).findViewById(R.id.app_info_comment_score_tv)).getText().toString();
    }

    @Test
    public void recommendedAppsAppearAsCardsWithoutThePagesOwnApp() throws Exception {
        final AppDetailActivity a = open("com.example.notes").get();
        final android.view.ViewGroup recommend = (android.view.ViewGroup) a.findViewById(R.id.app_info_body_layout_recommend_apps);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return recommend.getVisibility() == View.VISIBLE && recommend.getChildCount() > 0;
            }
        });
        // one row of three cells: the two other apps as cards, then an empty cell
        android.view.ViewGroup row = (android.view.ViewGroup) ((android.view.ViewGroup) recommend.getChildAt(recommend.getChildCount() - 1)).getChildAt(0);
        assertTrue(row.getChildAt(0) instanceof com.qihoo360.newssdk.view.impl.ContainerApullApp14);
        assertEquals("日记本", ((TextView) row.getChildAt(0).findViewById(R.id.app_name_14)).getText().toString());
        assertTrue(row.getChildAt(1) instanceof com.qihoo360.newssdk.view.impl.ContainerApullApp14);
        assertFalse(row.getChildAt(2) instanceof com.qihoo360.newssdk.view.ThemedContainerView);
    }

    @Test
    public void downloadGoesToTheHostAndTheBroadcastsMoveTheButton() throws Exception {
        ActivityController<AppDetailActivity> c = open("com.example.notes");
        final AppDetailActivity a = c.get();
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(R.id.appinfo_progressbtn).performClick();
        assertEquals("[app-com.example.notes com.example.notes]", started.toString());

        DownloadCallback.onProgressUpdate("app-com.example.notes", 42);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ((ProgressBar) a.findViewById(R.id.appinfo_progressbtn)).getProgress());

        // the download click is reported
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                for (org.json.JSONObject d : standin.CommercialEndpoints.dots()) {
                    if ("click".equals(d.optString("dot_type"))
                            && d.getJSONArray("app_list").getJSONObject(0).optString("pkgName").equals("com.example.notes")) {
                        return true;
                    }
                }
                return false;
            }
        });
        // installed: the button opens the app
        android.content.pm.PackageInfo pi = new android.content.pm.PackageInfo();
        pi.packageName = "com.example.notes";
        shadowOf(app.getPackageManager()).installPackage(pi);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.notes");
        android.content.pm.ResolveInfo ri = new android.content.pm.ResolveInfo();
        ri.activityInfo = new android.content.pm.ActivityInfo();
        ri.activityInfo.packageName = "com.example.notes";
        ri.activityInfo.name = "com.example.notes.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(main, ri);
        DownloadCallback.onApkInstalled("app-com.example.notes", 0);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(R.id.appinfo_progressbtn).performClick();
        assertEquals("com.example.notes", shadowOf(a).getNextStartedActivity().getComponent().getPackageName());

        c.pause().stop().destroy();
        DownloadCallback.onProgressUpdate("app-com.example.notes", 60);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(42, ((ProgressBar) a.findViewById(R.id.appinfo_progressbtn)).getProgress());
    }

    @Test
    public void aFailedFetchShowsRetryAndRetryFetchesAgain() throws Exception {
        StandInServer.stop();
        final AppDetailActivity a = open("com.example.notes").get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.common_retry_layout).getVisibility() == View.VISIBLE;
            }
        });
        StandInServer.start();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(R.id.common_retry_layout).performClick();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.common_retry_layout).getVisibility() == View.GONE
                        && "1.2.0".equals(versionOf(a));
            }
        });
        assertFalse(StandInServer.received("api.appstore.example", "/iservice/getAppDetail").isEmpty());
    }

    private static String versionOf(AppDetailActivity a) {
        String v = text(a, R.id.version_info1) + text(a, R.id.version_info2);
        return v.contains("1.2.0") ? "1.2.0" : v;
    }

    @Test
    public void anMvAdsDetailShowsTheAppAndDownloadsThroughTheHost() throws Exception {
        com.qihoo360.newssdk.ad.nativead.MvTemplate mv = com.qihoo360.newssdk.ad.nativead.MvTemplate.parse(
                "{\"tt\":6,\"scene\":1,\"subscene\":1,\"uniqueid\":\"mv-notes\",\"downloadid\":\"mv-notes\",\"mv_list\":[{"
                + "\"pkgname\":\"com.example.notes\",\"app_name\":\"便签本\",\"status\":1,"
                + "\"interaction_object\":{\"url\":\"http://cdn.example/media/notes.apk\"},"
                + "\"adm\":{\"native\":{\"logo\":\"http://cdn.example/media/app_logo.png\",\"desc\":\"便签\"}}}]}");
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        ActivityLauncher.openDetail(host, mv);
        ActivityController<AppDetailActivity> c = Robolectric.buildActivity(AppDetailActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();
        final AppDetailActivity a = c.get();
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text(a, R.id.version_info1).contains("1.2.0") || text(a, R.id.version_info2).contains("1.2.0");
            }
        });
        assertEquals("便签本", text(a, R.id.app_title));
        shadowOf(app.getSystemService(android.net.ConnectivityManager.class))
                .setActiveNetworkInfo(org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                        android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0,
                        true, android.net.NetworkInfo.State.CONNECTED));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        a.findViewById(R.id.appinfo_progressbtn).performClick();
        assertEquals("[mv-notes com.example.notes]", started.toString());
        // the page closes with the test, so what it still loads lands in no window of the next test
        c.pause().stop().destroy();
    }
}
