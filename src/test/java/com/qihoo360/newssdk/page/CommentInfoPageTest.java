package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.video.comment.CommentApi;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment page (issue 11), started by CommentInfoPage.launch, against the stand-in comments server. */
@RunWith(RobolectricTestRunner.class)
public class CommentInfoPageTest {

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
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        NewsSDK.init(app, b);
        NewsSDK.setLoginInterface(new LoginInterface() {
            public void doLogin(Context context, Bundle bundle) {
            }

            public void doLogout(Context context, Bundle bundle) {
            }

            public Bundle getLoginInfo(Context context, Bundle bundle) {
                Bundle info = new Bundle();
                info.putString(LoginInterface.KEY_LOGININFO_QID, "1");
                info.putString(LoginInterface.KEY_LOGININFO_Q, "ann");
                info.putString(LoginInterface.KEY_LOGININFO_T, "t");
                return info;
            }
        });
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    private CommentInfoPage launch(String url) {
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInfoPage.launch(article, 1, null, url, null, false, new SceneCommData());
        Intent intent = shadowOf(article).getNextStartedActivity();
        return Robolectric.buildActivity(CommentInfoPage.class, intent).setup().get();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> messages(ListView list) {
        List<String> m = new ArrayList<String>();
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (a.getItem(i) instanceof InfoCommentData) {
                m.add(((InfoCommentData) a.getItem(i)).message);
            }
        }
        return m;
    }

    @Test
    public void listsTheServersCommentsAndAPostedOneGoesOnTop() throws Exception {
        String url = "http://m.news.example/c/" + System.nanoTime() + ".html";
        CommentApi.sendComment(app, null, url, null, null, "a");
        CommentApi.sendComment(app, null, url, null, null, "b");
        CommentInfoPage page = launch(url);
        final ListView list = page.findViewById(R.id.commentlist_refreshlist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 2;
            }
        });
        assertEquals(Arrays.asList("b", "a"), messages(list));

        page.findViewById(R.id.commentlist_inputhinttext).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("c");
        input.findViewById(R.id.inputd_sendbtn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 3;
            }
        });
        assertEquals(Arrays.asList("c", "b", "a"), messages(list));
    }

    @Test
    public void anEmptyPageShowsTheEmptyView() throws Exception {
        CommentInfoPage page = launch("http://m.news.example/c/" + System.nanoTime() + ".html");
        final ListView list = page.findViewById(R.id.commentlist_refreshlist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                ListAdapter a = list.getAdapter();
                for (int i = 0; a != null && i < a.getCount(); i++) {
                    if (a.getItemViewType(i) == 3) {
                        return true;
                    }
                }
                return false;
            }
        });
    }
}
