/*
 * Turns comment-service JSON into CommentItem lists and fills a star-score summary. parseComments
 * takes the "messages" array under "data" and maps each entry through parseMessage. parseComment
 * builds on parseMessage, replaces the avatar, key and hot flag from comment-specific keys, reads
 * reply and like counts, and recurses into a nested "reply_list" through parseCommentArray. String
 * fields read through optTrimmed become empty strings when the key is absent. fillScores stands
 * apart: it copies five star counts into a ScoreInfo and moves parts of the three-star count into
 * the neighbouring buckets.
 */
package com.qihoo360.newssdk.page.app.comment;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.page.app.view.AppInfoScoreView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentParser {

    /**
     * Read once when the class loads; it only decides whether caught exceptions print stack
     * traces.
     */
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Returns null when there is no "data" object or it has no "messages" array; otherwise it
     * returns one item per message, in array order.
     */
    public static List<CommentItem> parseComments(String commentKey,JSONObject commentsJson){
        JSONObject dataJson = commentsJson.optJSONObject("data");
        if(dataJson==null)return null;
        return parseMessages(dataJson,commentKey,false);
    }


    /**
     * Appends one parsed comment per array element to list. The second loop then walks the whole
     * list, including items already in it, and overwrites the user name of every hot item with
     * commentKey. jsonArray must be non-null.
     */
    public static void parseCommentArray(String commentKey,JSONArray jsonArray, List<CommentItem> list) {
        if(list == null){
            list = new ArrayList<CommentItem>();
        }
        int count = jsonArray.length();
        for(int i = 0; i < count ; i++){
            JSONObject json = jsonArray.optJSONObject(i);
            CommentItem item = parseComment(json,commentKey);
            list.add(item);
        }
        for(CommentItem item:list){
            if(item.isHot()){
                item.setUserName(commentKey);
            }
        }
    }

    private static List<CommentItem> parseMessages(JSONObject json,String senceName,boolean isAd){
        if(json==null)return null;
        JSONArray jsonArrayMessages = json.optJSONArray("messages");
        if(jsonArrayMessages ==null)return null;

        int commentCount = jsonArrayMessages.length();
        List<CommentItem> list = new ArrayList<CommentItem>();
        for(int j =0;j<commentCount;j++){
            // Each element must be a JSON object, because the cast throws on any other value.
            JSONObject jsonMessage = (JSONObject)jsonArrayMessages.opt(j);
            CommentItem item = parseMessage(jsonMessage);
            list.add(item);
        }
        return list;
    }

    private static CommentItem parseMessage(JSONObject json){
        // Drops carriage returns, tabs and backspace characters, then unescapes HTML entities;
        // "&amp;" is replaced last, so "&amp;lt;" ends as "&lt;" and not "<".
        String content = optTrimmed(json,"content").replaceAll("\r","").
                replaceAll("\t","").replaceAll("\b","").
                replaceAll("&lt;","<").replaceAll("&gt;",">").
                replaceAll("&apos;","'").replaceAll("&quot;","\"").replace("&amp;","&");
        // Removes parentheses anywhere in the value, so "(today)" becomes "today".
        String time= optTrimmed(json,"create_time").replace("(","").replace(")","");
        String userName= optTrimmed(json,"username");
        String avatarUrl= optTrimmed(json,"image_url");
        String commentId = optTrimmed(json,"msgid");
        // Only the value "1", in any case, marks the item hot; a missing key yields "" and so
        // false.
        String isHot = optTrimmed(json,"isadmin");
        String sourceStr =optTrimmed(json,"qid");
        CommentItem item = new CommentItem();
        item.setContent(content);
        item.setTime(time);
        item.setUserName(userName);
        item.setAvatarUrl(avatarUrl);
        item.setCommentKey(commentId);
        item.setHot(isHot.equalsIgnoreCase("1"));
        item.setSource(sourceStr);
        return item;
    }

    private static CommentItem parseComment(JSONObject json,String senceName){
        // Starts from the message fields and then overrides three of them with untrimmed optString
        // values, which are "" when the key is missing.
        CommentItem item = parseMessage(json);
        item.setAvatarUrl(json.optString("avatar"));
        item.setCommentKey(json.optString("comment_id"));
        item.setHot(json.optString("isadmin").equalsIgnoreCase("1"));
        boolean needSetReplies = false;
        // Integer.valueOf throws on "" or on non-numeric text. The flag then lets the count be
        // taken from the reply list below; without a reply_list the count stays unset.
        try{
            String replies = json.optString("replies");
            item.setReplyCount(Integer.valueOf(replies));
        }catch (NumberFormatException e){
            //如果解析错误，稍候自行计算
            needSetReplies = true;
        }

        // An unparseable like count leaves likes unset, and its trace prints even when debug is
        // off.
        try{
            String likes = json.optString("likes");
            item.setLikes(Integer.valueOf(likes));
        }catch (NumberFormatException e){
            e.printStackTrace();
        }
        // The list is read as a string and parsed again, so it works whether the field holds a
        // JSON array or a string that contains one.
        if(json.has("reply_list")){
            ArrayList<CommentItem> reply_list = new ArrayList<CommentItem>();
            try {
                JSONArray jsonArray = new JSONArray(json.optString("reply_list"));
                // Replies go through parseComment again, so nested reply lists are handled at any
                // depth, and hot replies get senceName as their user name.
                parseCommentArray(senceName,jsonArray,reply_list);
            } catch (JSONException e) {
                // Malformed JSON fails in the constructor before any reply is parsed, so the item
                // gets an empty list and, if the count was flagged, a reply count of 0.
                if(debug)e.printStackTrace();
            }
            item.setReplies(reply_list);
            if(needSetReplies){
                item.setReplyCount(reply_list.size());
            }
        }
        return item;
    }
    /**
     * Returns "" instead of throwing on any failure, including a null object; optString already
     * gives "" for a missing key.
     */
    private static String optTrimmed(JSONObject o,String name){
        String reValue = "";
        try{
            reValue = o.optString(name).trim();
        }catch (Exception e){
            if(debug) e.printStackTrace();
            reValue = "";
        }
        return reValue;
    }

    /**
     * Does nothing when "data" is absent. Keys score1 to score5 map to five stars down to one
     * star. Then 10% of the three-star count moves to four stars and 70% to two stars, both
     * truncated. For 25 three-star votes, 2 move up and 17 move down, leaving 6. The total is the
     * sum of the five buckets, so the move leaves it unchanged.
     */
    public static void fillScores(JSONObject commentsJson,AppInfoScoreView.ScoreInfo scoreInfo){
        if(commentsJson.has("data")){
            JSONObject dataJson = commentsJson.optJSONObject("data");
            scoreInfo.fiveStarCount = dataJson.optInt("score1");
            scoreInfo.fourStarCount = dataJson.optInt("score2");
            scoreInfo.threeStarCount = dataJson.optInt("score3");
            scoreInfo.twoStarCount = dataJson.optInt("score4");
            scoreInfo.oneStarCount = dataJson.optInt("score5");

            //3星好评
            int threeToFourStar = (int)(0.1*scoreInfo.threeStarCount);
            //3星差评
            int threeToTwoStar = (int)(0.7*scoreInfo.threeStarCount);


            scoreInfo.threeStarCount= scoreInfo.threeStarCount-threeToFourStar-threeToTwoStar;
            scoreInfo.fourStarCount += threeToFourStar;
            scoreInfo.twoStarCount += threeToTwoStar;

            scoreInfo.totalScore = dataJson.optInt("score");
            scoreInfo.totalCount = scoreInfo.fiveStarCount + scoreInfo.fourStarCount + scoreInfo.threeStarCount + scoreInfo.twoStarCount+scoreInfo.oneStarCount;
        }
    }
}
