/*
 * Static helpers for a remote comment service and for following an author. Each comment call
 * builds a CommentParams form carrying client_id, src and a page key. It attaches the login cookie
 * when a LoginInterface gives one, posts through HttpUtils and parses the returned text as JSON.
 * Parse or network failures are swallowed and turned into null, 0 or 1. Follow calls build GET
 * URLs that use either the login cookie or a device token, and successful follow changes are
 * mirrored into the static followedIds list.
 */
package com.qihoo360.newssdk.video.comment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.comment.model.CommentListReturn;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.HashUtil;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.video.model.IntResult;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentApi {
    private static final String COMMENT_SEND_URL = "http://comments.example/comment/post?client_id=15";
    private static final String COMMENT_LIST_URL = "http://comments.example/comment/lists";
    /**
     * 热门评论
     */
    private static final String HOT_COMMENT_LIST_URL = "http://comments.example/comment/hot";
    private static final String COMMENT_LIKE_URL = "http://comments.example/comment/like";
    private static final String COMMENT_COUNT_URL = "http://comments.example/comment/count";
    private static final String CLIENTID = "15";

    /**
     * Returns null when no login interface is registered or it returns no bundle; otherwise the
     * cookie is "Q=<q>;T=<t>;" built from the bundle's Q and T entries.
     */
    public static String getLoginCookie(Context context) {
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        if (loginInterface != null) {
            Bundle bundle = loginInterface.getLoginInfo(context, null);
            if (bundle != null) {
                String q = bundle.getString("KEY_LOGININFO_Q");
                String t = bundle.getString("KEY_LOGININFO_T");
                String cookie = "Q=" + q + ";T=" + t + ";";
                return cookie;
            }
        }
        return null;
    }

    /**
     * Returns true only when the login bundle holds a non-empty QID. When requestLogin is set,
     * doLogin is started but this call still returns false.
     */
    public static boolean checkLogin(Context context, boolean requestLogin) {
        LoginInterface loginInterface = NewsSDK.getLoginInterface();
        boolean checkResult = false;
        if (loginInterface != null) {
            Bundle bundle = loginInterface.getLoginInfo(context, null);
            if (bundle == null || TextUtils.isEmpty(bundle.getString("KEY_LOGININFO_QID"))) {
                if (requestLogin) {
                    loginInterface.doLogin(context, null);
                }
            } else {
                checkResult = true;
            }
        }
        return checkResult;
    }
    /**
     * In-memory set of followed ids, kept free of duplicates by addFollowedId and updated by
     * setFollowState.
     */
    public static final List<String> followedIds = new ArrayList<String>();

    public static CommentSendReturn sendComment(Context context, String uid, String url, String pageKey, String replyTo, String message) {
        CommentParams params;
        String cookie = null;
        String result = null;

        params = new CommentParams(url, pageKey);
        params.put("pid", uid);
        params.put("url", url);
        params.put("reply_to", replyTo);
        params.put("message", message);
        String special = "";
        String pageKey1 = params.getPageKey();
        // Null url or page key become empty strings, and the special part is always empty. For url
        // "u", key "k" and message "m", the text is "u_k__15_m_" followed by the salt constant.
        String tempStr = (url == null ? "" : url) + "_" + (pageKey1 == null ? "" : pageKey1 )+"_"+special+"_"+CLIENTID+"_"+message+"_"+"SIGN_SALT_PLACEHOLDER";
        String sign = StringSplitter.digest(tempStr);
        // Drops the first and last 8 characters of the digest, so a digest shorter than 16
        // characters throws here.
        sign = sign.substring(8, sign.length() - 8);
        params.put("sign", sign);

        cookie = getLoginCookie(context);

        result = HttpUtils.postText(COMMENT_SEND_URL, AsyncTaskHelper.encodeParams(params), false, cookie);

        // A null or malformed response makes the JSONObject constructor throw; the exception is
        // caught and null is returned.
        try {
            JSONObject json = new JSONObject(result);
            return CommentSendReturn.create(json);
        } catch (Exception e) {

        }
        return null;
    }

    public static CommentListReturn getCommentList(Context context, int needUserIcon, String uid, String url, String pageKey, int page, int pageSize) {
        CommentParams params;
        String cookie = null;
        String result = null;

        params = new CommentParams(url, pageKey);
        params.put("type", needUserIcon + "");
        params.put("pid", uid);
        params.put("num", pageSize + "");
        params.put("page", page + "");
        // sub_limit is sent as "0" on every list request, next to the type flag, page number and
        // page size.
        params.put("sub_limit", "0");


        cookie = getLoginCookie(context);
        result = HttpUtils.postText(COMMENT_LIST_URL, AsyncTaskHelper.encodeParams(params), false, cookie);
        try {
            JSONObject json = new JSONObject(result);
            return CommentListReturn.create(json);
        } catch (Exception e) {

        }
        return null;
    }


    public static CommentListReturn getHotCommentList(Context context, String url, String pageKey) {
        CommentParams params;
        String cookie = null;
        String result = null;

        params = new CommentParams(url, pageKey);
        cookie = getLoginCookie(context);
        result = HttpUtils.postText(HOT_COMMENT_LIST_URL, AsyncTaskHelper.encodeParams(params), false, cookie);
        try {
            JSONObject json = new JSONObject(result);
            return CommentListReturn.createHot(json);
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Returns -1 only when the server answers errno 1200; success, every other errno and any
     * failure all return 1.
     */
    public static int likeComment(Context context, String url, String pageKey, String commentId) {
        CommentParams params;
        String cookie = null;
        String result = null;
        params = new CommentParams(url, pageKey);
        params.put("comment_id", commentId);
        params.put("is_index", "0");
        cookie = getLoginCookie(context);
        result = HttpUtils.postText(COMMENT_LIKE_URL, AsyncTaskHelper.encodeParams(params), false, cookie);
        try {
            JSONObject json = new JSONObject(result);
            int errno = json.optInt("errno");
            if (errno == 0) {
                return 1;
            } else if (errno == 1200) {
                return -1;
            } else {
                return 1;
            }
        } catch (Exception e) {

        }
        return 1;
    }

    public static int getCommentCount(Context context,  String url, String pageKey) {
        CommentParams params;
        String cookie = null;
        String result = null;

        // The batch form sends url and page key together as one "urls" JSON array.
        params = new CommentParams(url, pageKey, true);

        cookie = getLoginCookie(context);
        result = HttpUtils.postText(COMMENT_COUNT_URL, AsyncTaskHelper.encodeParams(params), false, cookie);
        try {
            JSONObject json = new JSONObject(result);
            JSONObject dataObj = json.optJSONObject("data");
            // The count is keyed by the page key. A missing data object throws
            // NullPointerException, which is printed, and 0 is returned.
            return dataObj.optInt(params.getPageKey());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Form fields for one request, with client_id and src always set. pageKey is the caller's key,
     * or a hash of the url when that key is empty, so getPageKey matches the key the server uses.
     */
    private static class CommentParams extends HashMap<String, String> {
        private String pageKey;

        public CommentParams(String url, String pageKey) {
            this(url, pageKey, false);
        }

        public CommentParams(String url, String pageKey, boolean batch) {
            super();
            put("client_id", CLIENTID);
            put("src", "android");

            this.pageKey = pageKey;
            if (TextUtils.isEmpty(this.pageKey)) {
                this.pageKey = HashUtil.hash(url);
            }

            try {
                // With an empty url no page_key, url or urls field is added, although getPageKey
                // still returns a value.
                if (!TextUtils.isEmpty(url)) {
                    if (batch) {
                        // Batch shape: [{"url":url},{"page_key":key}] sent as a string under
                        // "urls".
                        JSONArray ja = new JSONArray();

                        JSONObject jo = new JSONObject();
                        jo.put("url", url);
                        ja.put(jo);

                        jo = new JSONObject();
                        jo.put("page_key", this.pageKey);
                        ja.put(jo);
                        put("urls", ja.toString());
                    } else {
                        put("page_key", this.pageKey);
                        put("url", url);
                    }
                }
            } catch (Exception e) {
                // 忽略
            }
        }

        public String getPageKey() {
            return pageKey;
        }
    }

    /**
     * True only when the response has errno 0 and data equal to 1; an empty URL or any failure
     * gives false. A logged-in user is identified by cookie, otherwise by a URL-encoded device
     * token added as a query argument.
     */
    public static boolean isFollowing(Context context, String detailUrl) {
        if (TextUtils.isEmpty(detailUrl)) {
            return false;
        }
        boolean isFollowing = false;
        try {
            String result = null;
            if (checkLogin(context, false)) {
                String cookie = getLoginCookie(context);
                result = HttpUtils.fetchTextWithCookie(detailUrl, false, cookie);
            } else {
                if (!detailUrl.endsWith("&")) {
                    detailUrl = detailUrl + "&";
                }
                detailUrl = detailUrl + "token=" + URLEncoder.encode(DeviceIdUtils.getToken(context), "UTF-8");
                result = HttpUtils.fetchText(detailUrl, false);
            }

            JSONObject jo = new JSONObject(result);
            int errno = jo.optInt("errno");
            if (errno == 0) {
                int flagged = jo.optInt("data", 0);
                if (flagged == 1) {
                    isFollowing = true;
                }
            }
        } catch (Exception e) {

        }

        return isFollowing;
    }


    //// isfollowed ：关注(1)/取消关注(2)
    public static IntResult setFollowState(Context context, String detailUrl, String wid, int isFollowed) {
        // The result starts as errno -1 with a follow or unfollow failure message, and that is
        // what is returned for an empty URL or when the request or parse fails.
        IntResult followResult = new IntResult();
        followResult.errno = -1;
        if (isFollowed == 1) {
            followResult.errmsg = "关注失败";
        } else {
            followResult.errmsg = "取消关注失败";
        }
        if (TextUtils.isEmpty(detailUrl)) {
            return followResult;
        }
        String result = null;
        try {
            String url = detailUrl;
            String args = "";
            // Splits the URL into base and query so that default arguments can be checked against
            // the query alone.
            if (url.contains("?")) {
                try {
                    int idx = url.indexOf("?");
                    url = detailUrl.substring(0, idx);
                    args = detailUrl.substring(idx + 1);

                } catch (Exception e) {

                }
            }

            // existing query arguments, checked with a leading '&'
            String checkArgs = "&" + args;
            if (!checkArgs.contains("&sign")) {
                args = args + "&sign=" + NewsSDK.getAppKey();
            }
            if (!checkArgs.contains("&id")) {
                args = args + "&id=" + wid;
            }
            if (!checkArgs.contains("&wid")) {
                args = args + "&wid=" + NewsSDK.getMid();
            }
            if (!checkArgs.contains("&f")) {
                args = args + "&f=json";
            }
            if (!checkArgs.contains("&version")) {
                args = args + "&version=" + NewsSDK.getVersion();
            }
            if (args.startsWith("&")) {
                args = args.substring(1);
            }
            url = url + "?" + args;
            if (!url.endsWith("&")) {
                url = url + "&";
            }
            url = url + "do=" + isFollowed;

            // Same auth choice as isFollowing: the cookie when logged in, otherwise a token
            // argument.
            if (checkLogin(context, false)) {
                String cookie = getLoginCookie(context);
                result = HttpUtils.fetchTextWithCookie(url, false, cookie);
            } else {
                url = url + "&token=" + URLEncoder.encode(DeviceIdUtils.getToken(context), "UTF-8");
                result = HttpUtils.fetchText(url, false);
            }

            JSONObject jo = new JSONObject(result);
            followResult.errno = jo.optInt("errno");
            // The server's errmsg replaces the default only when present; on errno 0 it is then
            // overwritten by the local success text.
            followResult.errmsg = jo.optString("errmsg", followResult.errmsg);
            followResult.data = jo.optInt("data");
            // Data 1 means now following, so the id is added; data 2 means unfollowed, so the id
            // is removed. Any other data leaves followedIds unchanged.
            if (followResult.errno == 0) {
                if (followResult.data == 1) {
                    addFollowedId(wid);
                    followResult.errmsg = "关注成功";
                } else if (followResult.data == 2) {
                    removeFollowedId(wid);
                    followResult.errmsg = "取消关注";
                }
            }
        } catch (Exception e) {

        }

        return followResult;
    }

    /**
     * Empty ids are ignored, and an id already present is not added again.
     */
    public static void addFollowedId(String wid) {
        if (TextUtils.isEmpty(wid)) {
            return;
        }
        if (!followedIds.contains(wid)) {
            followedIds.add(wid);
        }
    }

    public static void removeFollowedId(String wid) {
        if (TextUtils.isEmpty(wid)) {
            return;
        }
        followedIds.remove(wid);
    }

    public static boolean containsFollowedId(String wid) {
        return followedIds.contains(wid);
    }

}
