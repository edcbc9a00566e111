package com.qihoo360.newssdk.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.NewsWebViewPage;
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The share sheet of an article page: targets by the host's mask, a chosen target reaches the host. */
@RunWith(RobolectricTestRunner.class)
public class ShareDialogTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> shared = new ArrayList<String>();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @Before
    public void host() {
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_NATIVEWEB, true);
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_SHARE_V2, true);
        NewsSDK.init(app, b);
        NewsSDK.setSupportShareType(0x1 | 0x10);
        PackageInfo wechat = new PackageInfo();
        wechat.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(wechat);
        NewsSDK.setLoginInterface(new LoginInterface() {
            public void doLogin(Context context, Bundle bundle) {
            }

            public void doLogout(Context context, Bundle bundle) {
            }

            public Bundle getLoginInfo(Context context, Bundle bundle) {
                return null;
            }
        });
        NewsSDK.setShareInterface(new ShareInterface() {
            public void doShare(Context context, Bundle bundle) {
            }

            public void doShareToTimeline(Context context, String url, String imageUrl, String title) {
            }

            public void doShareToWechat(Context context, String url, String bigImageUrl, String title, String desc) {
                shared.add(url);
            }

            public void doShareToWeibo(Context context, String bigImageUrl, String text) {
            }

            public void doShareToQQ(Context context, String url, String bigImageUrl, String title, String desc) {
            }

            public void doShareToQZone(Context context, String url, String bigImageUrl, String title, String desc) {
            }

            public void doShareToWhatsapp(Context context, String url, String text) {
            }
        });
    }

    @After
    public void uninit() {
        NewsSDK.setShareInterface(null);
        NewsSDK.uninit(app);
    }

    @Test
    public void articleShareShowsTheAllowedTargetsAndSharesToTheChosenOne() throws Exception {
        SceneCommData scene = new SceneCommData();
        scene.scene = 7;
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", scene.toJsonString());
        Activity card = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openPage(card, "http://m.news.example/youlike/6.html?src=list", b);
        Intent intent = shadowOf(card).getNextStartedActivity();
        NewsWebViewPage page = Robolectric.buildActivity(NewsWebViewPage.class, intent).setup().get();
        WebView web = page.findViewById(R.id.newswebviewpage_newswebview);
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "$setCommentbarVisiable:1");

        page.findViewById(R.id.cbar_sharebtn).performClick();
        PopupWindow sheet = shadowOf(app).getLatestPopupWindow();
        View content = sheet.getContentView();
        assertEquals(View.VISIBLE, content.findViewById(R.id.newssdk_sharedialog_layout_timeline1).getVisibility());
        assertEquals(View.VISIBLE, content.findViewById(R.id.newssdk_sharedialog_layout_wechat1).getVisibility());
        assertEquals(View.GONE, content.findViewById(R.id.newssdk_sharedialog_layout_qq1).getVisibility());

        StandInServer.clearReceived();
        Thread.sleep(3000); // shares are throttled JVM-wide to one per 3 s; another test class may just have shared
        content.findViewById(R.id.newssdk_sharedialog_button_wechat1).performClick();
        long deadline = System.currentTimeMillis() + 10000;
        while (shared.isEmpty()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(shared.get(0), shared.get(0).startsWith("http://s.example/"));
        boolean reported = false;
        for (StandInServer.Request r : StandInServer.received()) {
            reported |= "share".equals(r.params.get("func")) && "7".equals(r.params.get("scene"))
                    && "weixinfriends".equals(r.params.get("ext"));
        }
        assertTrue(reported);
    }
}
