// Server stand-in for article pages, related news, comments.example and the short-link service.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.net.URI;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The detail pages' servers (GAPS.md §9 E6, E12, E25, E35):
 * - the article pages the feed items point at (their `u`), rendered from the item in the {@link Store}'s
 *   news/&lt;channel&gt;.json: title and summary, plus the page messages a real article page sends
 *   (`$setCommentbarVisiable:1`, `$contentRendered`);
 * - the related-news API `portal.example/news/relate?url=&lt;article&gt;&n=N`: the other items of the article's
 *   channel, newest first, as RelateNewsData;
 * - comments.example/comment/{post, lists, hot, like, count}: comments kept per page key in memory; post checks
 *   the SDK's sign and needs the login cookie `Q=..;T=..;` (Q names the user), a reply carries its parent
 *   (`pid`) and the replied comment (`reply_to`); lists pages newest first, hot orders by likes, like counts
 *   once per user (errno 1200 on a repeat), count answers several pages at once;
 * - portal.example/service/shorturl: checks the token `ts|md5(salt+ts+url)` and keeps one short link per long
 *   URL (`ifnew` only when it was made now); links to a blocked host (`*.blocked.example`) are refused (errno 2).
 */
class PageEndpoints {

    static final String COMMENTS = "comments.example";
    static final String PORTAL = "portal.example";
    static final String SIGN_SALT = "SIGN_SALT_PLACEHOLDER";
    static final String SHORT_URL_SALT = "SHORT_URL_TOKEN_SALT_PLACEHOLDER";

    /** Comments of every page key, oldest first. */
    private static final Map<String, List<JSONObject>> COMMENTS_BY_PAGE = new HashMap<String, List<JSONObject>>();
    /** comment id + " " + user of every like given. */
    private static final Set<String> LIKES = new HashSet<String>();
    private static final Map<String, String> SHORT_URLS = new HashMap<String, String>();
    private static int lastCommentId = 1000;

    static void register(final Store store) {
        for (final JSONObject item : allNews(store)) {
            final URI u = URI.create(item.optString("u"));
            if (u.getHost() != null && u.getPath() != null) {
                StandInServer.route(u.getHost(), u.getPath(), new StandInServer.Endpoint() {
                    @Override
                    public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                        return new StandInServer.Response(200, "text/html; charset=utf-8",
                                article(item).getBytes(StandInServer.UTF8));
                    }
                });
            }
        }
        StandInServer.route(PORTAL, "/news/relate", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(relate(store, request.param("url"), (int) request.longParam("n", 10)));
            }
        });
        StandInServer.route(PORTAL, "/service/shorturl", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(shortUrl(request.param("url"), request.param("token")));
            }
        });
        StandInServer.route(COMMENTS, "/comment/post", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(post(request));
            }
        });
        StandInServer.route(COMMENTS, "/comment/lists", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(lists(request));
            }
        });
        StandInServer.route(COMMENTS, "/comment/hot", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(hot(request.param("page_key")));
            }
        });
        StandInServer.route(COMMENTS, "/comment/like", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(like(request));
            }
        });
        StandInServer.route(COMMENTS, "/comment/count", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(count(request.param("urls")));
            }
        });
    }

    /** The items of every channel file in the data folder. */
    static List<JSONObject> allNews(Store store) {
        List<JSONObject> all = new ArrayList<JSONObject>();
        File[] files = new File(store.dir(), "news").listFiles();
        if (files != null) {
            for (File f : files) {
                String name = f.getName();
                if (name.endsWith(".json")) {
                    try {
                        all.addAll(store.news(name.substring(0, name.length() - 5)));
                    } catch (Exception e) {
                        // a broken channel file serves no pages
                    }
                }
            }
        }
        return all;
    }

    static String article(JSONObject item) {
        return "<html><head><meta charset=\"utf-8\"><title>" + item.optString("title") + "</title></head><body>"
                + "<h1>" + item.optString("title") + "</h1><p>" + item.optString("source") + "</p>"
                + "<p>" + item.optString("summary") + "</p>"
                + "<script>prompt('$setCommentbarVisiable:1');prompt('$contentRendered');</script>"
                + "</body></html>";
    }

    static JSONObject relate(Store store, String articleUrl, int n) throws Exception {
        String channel = null;
        for (File f : listNewsFiles(store)) {
            String c = f.getName().substring(0, f.getName().length() - 5);
            for (JSONObject item : store.news(c)) {
                if (item.optString("u").equals(articleUrl)) {
                    channel = c;
                }
            }
        }
        JSONArray data = new JSONArray();
        if (channel != null) {
            for (JSONObject item : store.news(channel)) {
                if (data.length() >= n) {
                    break;
                }
                if (item.optString("u").equals(articleUrl)) {
                    continue;
                }
                JSONObject r = new JSONObject();
                r.put("url", item.optString("u"));
                r.put("title", item.optString("title"));
                r.put("description", item.optString("summary"));
                r.put("img", first(item.optString("i")));
                r.put("news_id", item.optString("newsId"));
                r.put("display_type", 0);
                r.put("report_extra", channel);
                data.put(r);
            }
        }
        return NewsApiEndpoints.ok(data);
    }

    private static List<File> listNewsFiles(Store store) {
        List<File> list = new ArrayList<File>();
        File[] files = new File(store.dir(), "news").listFiles();
        if (files != null) {
            for (File f : files) {
                if (f.getName().endsWith(".json")) {
                    list.add(f);
                }
            }
        }
        return list;
    }

    private static String first(String images) {
        int bar = images.indexOf('|');
        return bar >= 0 ? images.substring(0, bar) : images;
    }

    static synchronized JSONObject shortUrl(String url, String token) throws Exception {
        int bar = token.indexOf('|');
        if (url.length() == 0 || bar < 0 || !md5(SHORT_URL_SALT + token.substring(0, bar) + url).equals(token.substring(bar + 1))) {
            return NewsApiEndpoints.error(1, "bad token");
        }
        if (url.matches("https?://[^/?#]*blocked\\.example([/?#:].*)?")) {
            return NewsApiEndpoints.error(2, "url not allowed");
        }
        String shortUrl = SHORT_URLS.get(url);
        boolean made = shortUrl == null;
        if (made) {
            shortUrl = "http://s.example/" + Integer.toString(SHORT_URLS.size() + 1, 36);
            SHORT_URLS.put(url, shortUrl);
        }
        return NewsApiEndpoints.ok(new JSONObject().put("url", shortUrl).put("ifnew", made));
    }

    /** The user named by the login cookie's Q, or "" without one. */
    static String user(StandInServer.Request request) {
        String cookie = request.headers.get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                String p = part.trim();
                if (p.startsWith("Q=") && p.length() > 2 && !p.equals("Q=null")) {
                    return p.substring(2);
                }
            }
        }
        return "";
    }

    static synchronized JSONObject post(StandInServer.Request request) throws Exception {
        String pageKey = request.param("page_key");
        String message = request.param("message");
        String sign = md5(request.param("url") + "_" + pageKey + "__15_" + message + "_" + SIGN_SALT);
        if (!sign.substring(8, sign.length() - 8).equals(request.param("sign"))) {
            return comments(1, "签名错误", null);
        }
        String user = user(request);
        if (user.length() == 0) {
            return comments(2, "请先登录", null);
        }
        if (pageKey.length() == 0 || message.trim().length() == 0) {
            return comments(3, "评论内容不能为空", null);
        }
        List<JSONObject> page = page(pageKey);
        JSONObject replied = find(page, request.param("reply_to"));
        JSONObject c = new JSONObject();
        c.put("id", String.valueOf(++lastCommentId));
        c.put("pid", request.param("pid"));
        c.put("page_id", pageKey);
        c.put("uid", user);
        c.put("user_info", userInfo(user));
        c.put("reply_to", replied != null ? userInfo(replied.optString("uid")) : "");
        c.put("message", message);
        c.put("likes", 0);
        c.put("ip", "127.0.0.1");
        c.put("status", 0);
        c.put("pdate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        c.put("anonymous", "0");
        page.add(c);
        return comments(0, "", withReplies(page, c));
    }

    static synchronized JSONObject lists(StandInServer.Request request) throws Exception {
        List<JSONObject> page = page(request.param("page_key"));
        boolean replies = "2".equals(request.param("type"));
        String pid = request.param("pid");
        List<JSONObject> chosen = new ArrayList<JSONObject>();
        for (int i = page.size() - 1; i >= 0; i--) {
            JSONObject c = page.get(i);
            if (replies ? c.optString("pid").equals(pid) && pid.length() > 0 : c.optString("pid").length() == 0) {
                chosen.add(c);
            }
        }
        int num = Math.max(1, (int) request.longParam("num", 5));
        int pageNo = Math.max(1, (int) request.longParam("page", 1));
        int pages = (chosen.size() + num - 1) / num;
        JSONArray list = new JSONArray();
        for (int i = (pageNo - 1) * num; i < Math.min(chosen.size(), pageNo * num); i++) {
            list.put(withReplies(page, chosen.get(i)));
        }
        JSONObject data = new JSONObject();
        data.put("comments", list);
        data.put("next", pageNo < pages ? pageNo + 1 : 0);
        data.put("pages", pages);
        data.put("total", chosen.size());
        return comments(0, "", data);
    }

    static synchronized JSONObject hot(String pageKey) throws Exception {
        List<JSONObject> page = page(pageKey);
        List<JSONObject> liked = new ArrayList<JSONObject>();
        for (JSONObject c : page) {
            if (c.optInt("likes") > 0) {
                liked.add(c);
            }
        }
        Collections.sort(liked, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optInt("likes") - a.optInt("likes");
            }
        });
        JSONArray data = new JSONArray();
        for (JSONObject c : liked) {
            data.put(withReplies(page, c));
        }
        JSONObject answer = comments(0, "", null);
        answer.put("data", data);
        return answer;
    }

    static synchronized JSONObject like(StandInServer.Request request) throws Exception {
        JSONObject c = find(page(request.param("page_key")), request.param("comment_id"));
        if (c == null) {
            return comments(4, "评论不存在", null);
        }
        String user = user(request);
        if (!LIKES.add(c.optString("id") + " " + (user.length() > 0 ? user : request.param("src")))) {
            return comments(1200, "已经赞过", null);
        }
        c.put("likes", c.optInt("likes") + 1);
        return comments(0, "", null);
    }

    /** `urls` is a JSON array of {"url":u} and {"page_key":k}: the count of each, under its page key. */
    static synchronized JSONObject count(String urls) throws Exception {
        JSONArray asked = new JSONArray(urls.length() > 0 ? urls : "[]");
        JSONObject data = new JSONObject();
        for (int i = 0; i < asked.length(); i++) {
            JSONObject o = asked.getJSONObject(i);
            String key = o.has("page_key") ? o.optString("page_key") : md5(o.optString("url"));
            data.put(key, page(key).size());
        }
        return NewsApiEndpoints.ok(data);
    }

    private static List<JSONObject> page(String pageKey) {
        List<JSONObject> page = COMMENTS_BY_PAGE.get(pageKey);
        if (page == null) {
            page = new ArrayList<JSONObject>();
            COMMENTS_BY_PAGE.put(pageKey, page);
        }
        return page;
    }

    private static JSONObject find(List<JSONObject> page, String id) {
        for (JSONObject c : page) {
            if (c.optString("id").equals(id)) {
                return c;
            }
        }
        return null;
    }

    /** A copy of the comment with its reply count in `ext` (sub_limit=0: the replies themselves are not sent). */
    private static JSONObject withReplies(List<JSONObject> page, JSONObject c) throws Exception {
        int replies = 0;
        for (JSONObject o : page) {
            if (o.optString("pid").equals(c.optString("id"))) {
                replies++;
            }
        }
        JSONObject copy = new JSONObject(c.toString());
        copy.put("ext", new JSONObject().put("sub_num", replies).toString());
        copy.put("sub_next", 0);
        copy.put("sub_comment", new JSONArray());
        return copy;
    }

    private static String userInfo(String user) throws Exception {
        ImageEndpoints.serve("/avatar/" + user + ".png");
        return new JSONObject().put("user_name", user).put("nick_name", user)
                .put("img_url", "http://cdn.example/avatar/" + user + ".png").toString();
    }

    private static JSONObject comments(int errno, String message, Object data) throws Exception {
        JSONObject answer = new JSONObject();
        answer.put("errno", errno);
        answer.put("message", message);
        if (data != null) {
            answer.put("data", data);
        }
        return answer;
    }

    static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandInServer.UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : d) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
