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
import com.qihoo360.newssdk.comment.CommentListView;
import com.qihoo360.newssdk.control.broadcast.LoginListener;
import com.qihoo360.newssdk.control.broadcast.LoginManager;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.export.LoginCallback;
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
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment page, started by CommentInfoPage.launch, against the stand-in comments server. */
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
        PageTestSupport.initSignedIn(app, false);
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

    @Test
    public void pullingTheListDownClosesThePage() {
        CommentInfoPage page = launch("http://m.news.example/c/" + System.nanoTime() + ".html");
        ((CommentListView) page.findViewById(R.id.commentlist_refreshlist)).manualRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // the slide-out animation
        assertTrue(page.isFinishing());
    }

    @Test
    public void scrollingToTheEndLoadsTheNextPage() throws Exception {
        String url = "http://m.news.example/c/" + System.nanoTime() + ".html";
        for (int i = 1; i <= 7; i++) {
            CommentApi.sendComment(app, null, url, null, null, "m" + i);
        }
        final ListView list = launch(url).findViewById(R.id.commentlist_refreshlist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 5;
            }
        });
        ((CommentListView) list).onScroll(list, 0, list.getCount() - 2, list.getCount());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 7;
            }
        });
        assertEquals(Arrays.asList("m7", "m6", "m5", "m4", "m3", "m2", "m1"), messages(list));
    }

    @Test
    public void postingWithoutLoginAsksTheHostWhoseLoginCallbackLetsTheCommentGoThrough() throws Exception {
        final List<String> user = new ArrayList<String>();
        NewsSDK.setLoginInterface(new LoginInterface() {
            public void doLogin(Context context, Bundle bundle) {
                user.add("ann"); // the host's login screen succeeds
                LoginCallback.onSuccess(getLoginInfo(context, null));
            }

            public void doLogout(Context context, Bundle bundle) {
            }

            public Bundle getLoginInfo(Context context, Bundle bundle) {
                Bundle info = new Bundle();
                if (!user.isEmpty()) {
                    info.putString(LoginInterface.KEY_LOGININFO_QID, "1");
                    info.putString(LoginInterface.KEY_LOGININFO_Q, user.get(0));
                    info.putString(LoginInterface.KEY_LOGININFO_T, "t");
                }
                return info;
            }
        });
        final List<String> heard = new ArrayList<String>();
        LoginListener listener = new LoginListener() {
            public void onSuccess(Bundle bundle) {
                heard.add(bundle.getString(LoginInterface.KEY_LOGININFO_Q));
            }

            public void onFail(int code, Bundle bundle) {
            }

            public void onLogout(Bundle bundle) {
            }
        };
        LoginManager.addListener(listener);
        String url = "http://m.news.example/c/" + System.nanoTime() + ".html";
        CommentInfoPage page = launch(url);
        final ListView list = page.findViewById(R.id.commentlist_refreshlist);
        page.findViewById(R.id.commentlist_inputhinttext).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("hi");
        input.findViewById(R.id.inputd_sendbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("ann"), heard);
        assertEquals(0, posts(url));

        // back from the host's login, the dialog still holds the text and sends it
        assertTrue(input.isShowing());
        input.findViewById(R.id.inputd_sendbtn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).equals(Arrays.asList("hi"));
            }
        });
    }

    @Test
    public void aPostedCommentRaisesTheCountAndSurvivesAReload() throws Exception {
        String url = "http://m.news.example/c/" + System.nanoTime() + ".html";
        CommentApi.sendComment(app, null, url, null, null, "a");
        Activity article = Robolectric.buildActivity(Activity.class).setup().get();
        CommentInfoPage.launch(article, 1, null, url, null, false, new SceneCommData());
        org.robolectric.android.controller.ActivityController<CommentInfoPage> c =
                Robolectric.buildActivity(CommentInfoPage.class, shadowOf(article).getNextStartedActivity()).setup();
        final ListView list = c.get().findViewById(R.id.commentlist_refreshlist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 1;
            }
        });
        c.get().findViewById(R.id.commentlist_inputhinttext).performClick();
        Dialog input = ShadowDialog.getLatestDialog();
        ((EditText) input.findViewById(R.id.inputd_edittext)).setText("b");
        input.findViewById(R.id.inputd_sendbtn).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(list).size() == 2;
            }
        });
        assertEquals(2, ActionCounter.getCommentNum(url));
        c.pause().stop().destroy();

        final ListView again = launch(url).findViewById(R.id.commentlist_refreshlist);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return messages(again).size() >= 2;
            }
        });
        assertEquals(Arrays.asList("b", "a"), messages(again));
    }

    @Test
    public void anEmptyTextIsNotSent() {
        String url = "http://m.news.example/c/" + System.nanoTime() + ".html";
        CommentInfoPage page = launch(url);
        page.findViewById(R.id.commentlist_inputhinttext).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.inputd_sendbtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(page.getString(R.string.tip_inputnone), ShadowToast.getTextOfLatestToast());
        assertEquals(0, posts(url));
    }

    private static int posts(String url) {
        int n = 0;
        for (StandInServer.Request r : StandInServer.received("comments.example", "/comment/post")) {
            n += url.equals(r.param("url")) ? 1 : 0;
        }
        return n;
    }
}
