package com.qihoo360.newssdk.comment;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.video.comment.CommentApi;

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
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Comments through the SDK's comment code against the stand-in comments server. */
@RunWith(RobolectricTestRunner.class)
public class CommentJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> logins = new ArrayList<String>();
    private String user;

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
        NewsSDK.updateParams(app, b);
        NewsSDK.setLoginInterface(new LoginInterface() {
            @Override
            public void doLogin(Context context, Bundle bundle) {
                logins.add("login");
            }

            @Override
            public void doLogout(Context context, Bundle bundle) {
            }

            @Override
            public Bundle getLoginInfo(Context context, Bundle bundle) {
                if (user == null) {
                    return null;
                }
                Bundle info = new Bundle();
                info.putString(LoginInterface.KEY_LOGININFO_QID, user + "-id");
                info.putString(LoginInterface.KEY_LOGININFO_Q, user);
                info.putString(LoginInterface.KEY_LOGININFO_T, "t");
                return info;
            }
        });
    }

    private static String page() {
        return "http://m.news.example/c/" + System.nanoTime() + ".html";
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void postReplyAndListNewestFirst() {
        user = "ann";
        String url = page();
        CommentSendReturn first = CommentApi.sendComment(app, null, url, null, null, "first");
        CommentSendReturn second = CommentApi.sendComment(app, null, url, null, null, "second");
        assertEquals(0, second.errno);
        assertEquals("ann", second.commentData.userInfo.getName());

        user = "bob";
        CommentSendReturn reply = CommentApi.sendComment(app, first.commentData.id, url, null, first.commentData.id, "re");
        assertEquals(first.commentData.id, reply.commentData.pid);
        assertEquals("ann", reply.commentData.reply_to.getName());

        CommentListReturn main = CommentApi.getCommentList(app, 1, null, url, null, 1, 5);
        assertEquals(Arrays.asList("second", "first"), messages(main.commentListData));
        assertEquals(1, main.commentListData.get(1).sub_num);
        CommentListReturn replies = CommentApi.getCommentList(app, 2, first.commentData.id, url, null, 1, 5);
        assertEquals(Arrays.asList("re"), messages(replies.commentListData));
        assertEquals(3, CommentApi.getCommentCount(app, url, null));
    }

    @Test
    public void refusalCarriesTheServersMessage() {
        user = null;
        CommentSendReturn ret = CommentApi.sendComment(app, null, page(), null, null, "no login");
        assertTrue(ret.errno != 0);
        assertEquals("请先登录", ret.message);
    }

    @Test
    public void sendWithoutLoginAsksTheHostToLogIn() {
        user = null;
        CommentInputDialog dialog = new CommentInputDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        final List<String> sent = new ArrayList<String>();
        dialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {
            @Override
            public void onSendClick(String comment) {
                sent.add(comment);
            }
        });
        dialog.show();
        dialog.findViewById(R.id.inputd_sendbtn).performClick();
        assertEquals(Arrays.asList("login"), logins);
        assertTrue(sent.isEmpty());

        user = "cat";
        ((android.widget.EditText) dialog.findViewById(R.id.inputd_edittext)).setText("hello");
        dialog.findViewById(R.id.inputd_sendbtn).performClick();
        assertEquals(Arrays.asList("hello"), sent);
    }

    @Test
    public void likeFromTheRowIsSentOnceAndHotOrdersByLikes() throws Exception {
        user = "dan";
        final String url = page();
        InfoCommentData a = CommentApi.sendComment(app, null, url, null, null, "a").commentData;
        InfoCommentData b = CommentApi.sendComment(app, null, url, null, null, "b").commentData;
        user = "eve";
        CommentApi.likeComment(app, url, null, a.id);

        InfoCommentItemView row = InfoCommentItemView.create(app);
        row.setCommentItemData(url, null, b, R.style.DefaultTheme);
        row.doAddLike();
        android.widget.TextView plusOne = (android.widget.TextView) row.findViewById(R.id.citem_aniview);
        assertEquals(android.view.View.VISIBLE, plusOne.getVisibility());
        assertEquals("+1", plusOne.getText().toString());
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ActionCounter.getZanCount(b.id) > 0
                        && CommentApi.getHotCommentList(app, url, null).commentListData.size() == 2;
            }
        });
        row.doAddLike();
        assertEquals("1", ((android.widget.TextView) row.findViewById(R.id.citem_zannum)).getText().toString());
        assertEquals(-1, CommentApi.likeComment(app, url, null, b.id));

        CommentApi.likeComment(app, url, null, b.id);
        user = "fay";
        CommentApi.likeComment(app, url, null, b.id);
        assertEquals(Arrays.asList("b", "a"), messages(CommentApi.getHotCommentList(app, url, null).commentListData));
    }

    @Test
    public void longPressCopiesTheText() {
        InfoCommentData data = new InfoCommentData();
        data.message = "copy me";
        CommentOperationDialog dialog = new CommentOperationDialog(Robolectric.buildActivity(android.app.Activity.class).setup().get());
        dialog.setOperationData(data);
        dialog.show();
        dialog.findViewById(R.id.operation_copy).performClick();
        ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", cm.getText().toString());
    }

    @Test
    public void newerLocalCommentsGoAboveTheServerPageAndOlderOnesAreDropped() throws Exception {
        List<InfoCommentData> server = Arrays.asList(comment("s1", "2024-01-02 10:00:00"), comment("s2", "2024-01-01 10:00:00"));
        List<InfoCommentData> local = new ArrayList<InfoCommentData>(Arrays.asList(
                comment("l1", "2024-01-03 10:00:00"), comment("s1", "2024-01-02 10:00:00"), comment("l0", "2023-12-31 10:00:00")));
        assertEquals(Arrays.asList("l1", "s1", "s2"), ids(CommentUtils.combineComments(server, local)));
    }

    @Test
    public void aServerCommentWithoutADateKeepsTheServerPageAndTheLocalComments() throws Exception {
        List<InfoCommentData> server = Arrays.asList(comment("s1", ""));
        List<InfoCommentData> local = new ArrayList<InfoCommentData>(Arrays.asList(comment("l1", "2024-01-03 10:00:00")));
        assertEquals(Arrays.asList("l1", "s1"), ids(CommentUtils.combineComments(server, local)));
    }

    private static InfoCommentData comment(String id, String pdate) throws Exception {
        return InfoCommentData.create(new org.json.JSONObject().put("id", id).put("pdate", pdate).put("message", id));
    }

    private static List<String> messages(List<InfoCommentData> list) {
        List<String> m = new ArrayList<String>();
        for (InfoCommentData d : list) {
            m.add(d.message);
        }
        return m;
    }

    private static List<String> ids(List<InfoCommentData> list) {
        List<String> m = new ArrayList<String>();
        for (InfoCommentData d : list) {
            m.add(d.id);
        }
        return m;
    }
}
