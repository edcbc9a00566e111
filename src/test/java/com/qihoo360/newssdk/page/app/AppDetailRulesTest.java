package com.qihoo360.newssdk.page.app;

import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.page.app.comment.CommentItem;
import com.qihoo360.newssdk.page.app.comment.CommentParser;
import com.qihoo360.newssdk.page.app.view.AppInfoScoreView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The score and comment rules the app detail page rests on. */
@RunWith(RobolectricTestRunner.class)
public class AppDetailRulesTest {

    @Test
    public void eachStarCountSitsBesideItsOwnStars() {
        AppInfoScoreView view = new AppInfoScoreView(RuntimeEnvironment.getApplication());
        AppInfoScoreView.ScoreInfo info = new AppInfoScoreView.ScoreInfo();
        info.fiveStarCount = 10;
        info.fourStarCount = 6;
        info.threeStarCount = 2;
        info.twoStarCount = 1;
        info.oneStarCount = 1;
        info.totalCount = 20;
        info.totalScore = 90;
        view.bindScores(info);

        // row 1 carries the five-star image, row 5 the one-star image
        assertEquals("10", count(view, R.id.app_info_comment_score_content_1));
        assertEquals(50, bar(view, R.id.app_info_comment_score_content_1));
        assertEquals("6", count(view, R.id.app_info_comment_score_content_2));
        assertEquals("1", count(view, R.id.app_info_comment_score_content_5));
        assertEquals("4.5", ((TextView) view.findViewById(R.id.app_info_comment_score_total_score)).getText().toString());
    }

    private static String count(AppInfoScoreView v, int row) {
        return ((TextView) v.findViewById(row).findViewById(R.id.app_info_comment_score_tv)).getText().toString();
    }

    private static int bar(AppInfoScoreView v, int row) {
        return ((ProgressBar) v.findViewById(row).findViewById(R.id.app_info_comment_score_pg)).getProgress();
    }

    @Test
    public void score1IsFiveStarsAndThreeStarsAreSplit() throws Exception {
        AppInfoScoreView.ScoreInfo info = new AppInfoScoreView.ScoreInfo();
        CommentParser.fillScores(new JSONObject("{\"data\":{\"score1\":40,\"score2\":20,\"score3\":10,\"score4\":5,\"score5\":3,\"score\":80}}"), info);

        assertEquals(40, info.fiveStarCount);
        assertEquals(21, info.fourStarCount);
        assertEquals(2, info.threeStarCount);
        assertEquals(12, info.twoStarCount);
        assertEquals(3, info.oneStarCount);
        assertEquals(78, info.totalCount);
    }

    @Test
    public void hotCommentsTakeTheAppNameAndRepliesAreCountedFromTheirList() throws Exception {
        List<CommentItem> list = new ArrayList<CommentItem>();
        CommentParser.parseCommentArray("便签本", new JSONArray("[{\"username\":\"官方\",\"isadmin\":\"1\",\"content\":\"a &amp; b\","
                + "\"replies\":\"\",\"likes\":\"3\",\"reply_list\":\"[{\\\"username\\\":\\\"x\\\",\\\"content\\\":\\\"re\\\"}]\"},"
                + "{\"username\":\"小明\",\"isadmin\":\"0\",\"content\":\"ok\",\"replies\":\"2\"}]"), list);

        assertEquals("便签本", list.get(0).getUserName());
        assertEquals("a & b", list.get(0).getContent());
        assertEquals(1, list.get(0).getReplyCount());
        assertEquals("小明", list.get(1).getUserName());
        assertEquals(2, list.get(1).getReplyCount());
    }

    @Test
    public void storeCommentsDropTheTimeBrackets() throws Exception {
        List<CommentItem> list = CommentParser.parseComments("便签本",
                new JSONObject("{\"data\":{\"messages\":[{\"username\":\"阿花\",\"content\":\"好\",\"create_time\":\"(2026-11-22 12:00:00)\"}]}}"));
        assertEquals("2026-11-22 12:00:00", list.get(0).getTime());
        assertTrue(CommentParser.parseComments("x", new JSONObject("{}")) == null);
    }
}
