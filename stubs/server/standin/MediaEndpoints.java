// Server stand-in for galleries, video info/votes/follow, the app store and its reviews.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The gallery, video and app-store servers (GAPS.md §9 E4, E7, E26-E34), answered from the {@link Store}'s
 * data folder (media/ and news/video.json) and the state kept here:
 * - portal.example/detail?url=&lt;gallery page&gt; (E30): the gallery of media/galleries.json with that page URL,
 *   its images served as files from media/img (cdn.example/media/&lt;file&gt;); portal.example/detail/relate?url=
 *   (E7): the other galleries as ImageTemplate items;
 * - video.example/info?vid=N (E26): the video of news/video.json whose playUrl names vid N, with its author
 *   (media/zmt.json, by the item's source), vote, follow, share and related URLs; /play?vid=N|sd (E27): the
 *   stream URL, /stream?vid=N (E34) serving media/video/sample.mp4 (each play counts towards `playcnt`);
 *   /zc_get, /zc_add?do=1|2 (E29): like / dislike counts per video; /zmt/att_get, /zmt/att_add?do=1|2 (E28):
 *   whether the user (login cookie Q, else the device `token`) follows the author `id`;
 * - portal.example/relate?url=&lt;video page&gt; (E4): the other videos as RelateVideoItem values;
 * - api.appstore.example/iservice/getAppDetail?pname= (E31) and reviews.appstore.example/comment/{getWeightComments,
 *   getComments, getScore} (E32) from media/appstore.json: reviews by likes, newest first, and the star counts
 *   (score1 = five stars) with the mean as 0-100.
 */
class MediaEndpoints {

    static final String PORTAL = "portal.example";
    static final String VIDEO = "video.example";
    static final String CDN = "cdn.example";
    static final String APPSTORE = "api.appstore.example";
    static final String REVIEWS = "reviews.appstore.example";

    /** vid → {zan, cai}. */
    private static final Map<String, int[]> VOTES = new HashMap<String, int[]>();
    /** vid → plays started. */
    private static final Map<String, Integer> PLAYS = new HashMap<String, Integer>();
    /** user + " " + author id of every follow. */
    private static final Set<String> FOLLOWS = new HashSet<String>();

    static void register(final Store store) {
        final File media = new File(store.dir(), "media");
        File[] images = new File(media, "img").listFiles();
        if (images != null) {
            for (final File f : images) {
                StandInServer.route(CDN, "/media/" + f.getName(), new StandInServer.Endpoint() {
                    @Override
                    public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                        return file(f, "image/png");
                    }
                });
            }
        }
        StandInServer.route(PORTAL, "/detail", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(gallery(media, request.param("url")));
            }
        });
        StandInServer.route(PORTAL, "/detail/relate", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(relatedGalleries(media, request.param("url")));
            }
        });
        StandInServer.route(VIDEO, "/info", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(videoInfo(store, media, request.param("vid")));
            }
        });
        StandInServer.route(VIDEO, "/play", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String vid = request.param("vid");
                int bar = vid.indexOf('|');
                vid = bar >= 0 ? vid.substring(0, bar) : vid;
                if (video(store, vid) == null) {
                    return error(1, "no video " + vid);
                }
                return StandInServer.Response.json(new JSONObject().put("errno", 0)
                        .put("data", new JSONObject().put("url", "http://" + VIDEO + "/stream?vid=" + vid)));
            }
        });
        StandInServer.route(VIDEO, "/stream", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String vid = request.param("vid");
                if (video(store, vid) == null) {
                    return null;
                }
                synchronized (PLAYS) {
                    PLAYS.put(vid, plays(vid) + 1);
                }
                return file(new File(new File(media, "video"), "sample.mp4"), "video/mp4");
            }
        });
        StandInServer.route(VIDEO, "/zc_get", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                int[] v = votes(request.param("vid"));
                return StandInServer.Response.json(new JSONObject().put("errno", 0)
                        .put("data", new JSONArray().put(new JSONObject().put("zan", v[0]).put("cai", v[1]))));
            }
        });
        StandInServer.route(VIDEO, "/zc_add", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String vid = request.param("vid");
                int what = (int) request.longParam("do", 0);
                if (video(store, vid) == null || (what != 1 && what != 2)) {
                    return error(1, "bad vote");
                }
                int[] v = votes(vid);
                synchronized (VOTES) {
                    v[what - 1]++;
                }
                return StandInServer.Response.json(new JSONObject().put("errno", 0).put("errmsg", "")
                        .put("data", v[what - 1]));
            }
        });
        StandInServer.route(VIDEO, "/zmt/att_get", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String user = user(request);
                if (user == null) {
                    return error(2, "no user");
                }
                boolean follows;
                synchronized (FOLLOWS) {
                    follows = FOLLOWS.contains(user + " " + request.param("id"));
                }
                return StandInServer.Response.json(new JSONObject().put("errno", 0).put("data", follows ? 1 : 2));
            }
        });
        StandInServer.route(VIDEO, "/zmt/att_add", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String user = user(request);
                int what = (int) request.longParam("do", 0);
                if (user == null || author(media, request.param("id"), "id") == null || (what != 1 && what != 2)) {
                    return error(1, "bad follow");
                }
                synchronized (FOLLOWS) {
                    if (what == 1) {
                        FOLLOWS.add(user + " " + request.param("id"));
                    } else {
                        FOLLOWS.remove(user + " " + request.param("id"));
                    }
                }
                return StandInServer.Response.json(new JSONObject().put("errno", 0).put("errmsg", "").put("data", what));
            }
        });
        StandInServer.route(PORTAL, "/relate", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(relatedVideos(store, request.param("url")));
            }
        });
        StandInServer.route(APPSTORE, "/iservice/getAppDetail", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(appDetail(media, request.param("pname")));
            }
        });
        StandInServer.route(REVIEWS, "/comment/getWeightComments", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(weightComments(media, request.param("objid"),
                        (int) request.longParam("count", 3)));
            }
        });
        StandInServer.route(REVIEWS, "/comment/getComments", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(comments(media, request.param("baike"),
                        (int) request.longParam("start", 0), (int) request.longParam("count", 3)));
            }
        });
        StandInServer.route(REVIEWS, "/comment/getScore", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(score(media, request.param("objid")));
            }
        });
    }

    // ---- galleries

    static JSONObject gallery(File media, String url) throws Exception {
        JSONArray galleries = array(media, "galleries.json");
        for (int i = 0; i < galleries.length(); i++) {
            JSONObject g = galleries.getJSONObject(i);
            if (g.optString("url").equals(url)) {
                JSONArray img = new JSONArray();
                JSONArray images = g.getJSONArray("images");
                for (int j = 0; j < images.length(); j++) {
                    JSONObject m = images.getJSONObject(j);
                    img.put(new JSONObject().put("desc", m.optString("desc")).put("width", m.optInt("width"))
                            .put("height", m.optInt("height")).put("title", m.optString("title"))
                            .put("url", "http://" + CDN + "/media/" + m.optString("file")));
                }
                JSONObject data = new JSONObject().put("src", g.optString("src")).put("title", g.optString("title"))
                        .put("pub_time", g.optString("pub_time")).put("content", g.optString("title"))
                        .put("wapurl", url).put("category", g.optString("category")).put("rptid", g.optString("rptid"))
                        .put("index", 0).put("img_data", new JSONArray().put(new JSONObject().put("img", img)));
                JSONObject ext = new JSONObject()
                        .put("relateUrl", "http://" + PORTAL + "/detail/relate?url=" + URLEncoder.encode(url, "UTF-8"))
                        .put("shareUrl", url + "?from=share");
                return new JSONObject().put("errno", 0).put("data", data).put("ext", ext);
            }
        }
        return new JSONObject().put("errno", 1).put("errmsg", "no gallery " + url);
    }

    static JSONObject relatedGalleries(File media, String url) throws Exception {
        JSONArray galleries = array(media, "galleries.json");
        JSONArray data = new JSONArray();
        for (int i = 0; i < galleries.length() && data.length() < 10; i++) {
            JSONObject g = galleries.getJSONObject(i);
            if (!g.optString("url").equals(url)) {
                data.put(new JSONObject().put("url", g.optString("url")).put("title", g.optString("title"))
                        .put("img", "http://" + CDN + "/media/" + g.getJSONArray("images").getJSONObject(0).optString("file")));
            }
        }
        return new JSONObject().put("errno", 0).put("data", data);
    }

    // ---- videos

    /** The item of news/video.json whose playUrl ends with vid=&lt;vid&gt;. */
    static JSONObject video(Store store, String vid) throws Exception {
        for (JSONObject item : store.news("video")) {
            if (!vid.isEmpty() && item.optString("playUrl").endsWith("vid=" + vid)) {
                return item;
            }
        }
        return null;
    }

    static JSONObject videoInfo(Store store, File media, String vid) throws Exception {
        JSONObject item = video(store, vid);
        if (item == null) {
            return new JSONObject().put("errno", 1).put("errmsg", "no video " + vid);
        }
        String[] hms = item.optString("videoDuration", "0:0").split(":");
        int seconds = 0;
        for (String part : hms) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        String v = "http://" + VIDEO;
        JSONObject data = new JSONObject().put("redirect", "").put("category", "video")
                .put("pub_time", item.optLong("publishTime")).put("title", item.optString("title"))
                .put("content", item.optString("summary")).put("description", item.optString("summary"))
                .put("playcnt", plays(vid)).put("wapurl", item.optString("u")).put("vid", vid).put("type", "mp4")
                .put("width", 640).put("height", 360).put("duration", seconds).put("img_url", item.optString("i"))
                .put("rptid", item.optString("newsId")).put("playLink", v + "/play?vid=" + vid + "|sd")
                .put("tag", new JSONArray().put(item.optString("source")));
        JSONObject author = author(media, item.optString("source"), "source");
        if (author != null) {
            data.put("zmt", new JSONObject().put("id", author.optString("id")).put("pic", author.optString("pic"))
                    .put("name", author.optString("name")).put("desc", author.optString("desc"))
                    .put("att_add", v + "/zmt/att_add?id=" + author.optString("id"))
                    .put("att_get", v + "/zmt/att_get?id=" + author.optString("id"))
                    .put("portal_url", author.optString("portal_url")));
        }
        JSONObject ext = new JSONObject().put("zc_get", v + "/zc_get?vid=" + vid).put("zc_add", v + "/zc_add?vid=" + vid)
                .put("shareUrl", item.optString("u") + "?from=share")
                .put("relateUrl", "http://" + PORTAL + "/relate?url=" + item.optString("u") + "&f=json");
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data).put("ext", ext);
    }

    static JSONObject relatedVideos(Store store, String url) throws Exception {
        JSONArray values = new JSONArray();
        for (JSONObject item : store.news("video")) {
            if (!item.optString("u").equals(url)) {
                String playUrl = item.optString("playUrl");
                String vid = playUrl.substring(playUrl.indexOf("vid=") + 4);
                values.put(new JSONObject().put("title", item.optString("title")).put("source", item.optString("source"))
                        .put("imageUrl", item.optString("i")).put("itemId", item.optString("newsId"))
                        .put("relateUrl", playUrl).put("reportInfo", "&ext=" + item.optString("newsId"))
                        .put("videoInfo", new JSONObject().put("duration", item.optString("videoDuration"))
                                .put("playCount", plays(vid))));
            }
        }
        return new JSONObject().put("errno", 0)
                .put("data", new JSONObject().put("video", new JSONArray().put(new JSONObject().put("values", values))));
    }

    static int plays(String vid) {
        synchronized (PLAYS) {
            Integer n = PLAYS.get(vid);
            return n == null ? 0 : n;
        }
    }

    static int[] votes(String vid) {
        synchronized (VOTES) {
            int[] v = VOTES.get(vid);
            if (v == null) {
                v = new int[2];
                VOTES.put(vid, v);
            }
            return v;
        }
    }

    /** The user of a request: the login cookie's Q, else the device token. */
    static String user(StandInServer.Request request) {
        String cookie = request.headers.get("cookie");
        if (cookie != null) {
            for (String part : cookie.split(";")) {
                if (part.trim().startsWith("Q=") && part.trim().length() > 2) {
                    return "Q:" + part.trim().substring(2);
                }
            }
        }
        String token = request.param("token");
        return token.isEmpty() ? null : "T:" + token;
    }

    static JSONObject author(File media, String value, String key) throws Exception {
        JSONArray authors = array(media, "zmt.json");
        for (int i = 0; i < authors.length(); i++) {
            if (authors.getJSONObject(i).optString(key).equals(value)) {
                return authors.getJSONObject(i);
            }
        }
        return null;
    }

    // ---- app store

    static JSONObject app(File media, String key, String value) throws Exception {
        JSONArray apps = array(media, "appstore.json");
        for (int i = 0; i < apps.length(); i++) {
            if (!value.isEmpty() && apps.getJSONObject(i).optString(key).equals(value)) {
                return apps.getJSONObject(i);
            }
        }
        return null;
    }

    static JSONObject appDetail(File media, String pname) throws Exception {
        JSONObject app = app(media, "pname", pname);
        if (app == null) {
            return new JSONObject().put("errno", "1002").put("data", new JSONArray());
        }
        String cdn = "http://" + CDN + "/media/";
        StringBuilder shots = new StringBuilder();
        JSONArray files = app.getJSONArray("screenshots");
        for (int i = 0; i < files.length(); i++) {
            shots.append(i > 0 ? "|" : "").append(cdn).append(files.getString(i));
        }
        JSONObject d = new JSONObject();
        for (String k : new String[]{"apkid", "name", "size", "download_times", "type", "version_code", "version_name",
                "brief", "id", "update_time", "list_tag", "corp"}) {
            d.put(k, app.get(k));
        }
        d.put("logo_url", cdn + app.optString("logo")).put("logo_url_160", cdn + app.optString("logo"))
                .put("thrumb_small", shots.toString()).put("trumb", shots.toString())
                .put("thrumb_2g", shots.toString()).put("thrumb_3g", shots.toString()).put("thrumb_wifi", shots.toString());
        return new JSONObject().put("errno", "0").put("data", new JSONArray().put(d));
    }

    static List<JSONObject> reviews(File media, String id) throws Exception {
        List<JSONObject> list = new ArrayList<JSONObject>();
        JSONObject app = app(media, "id", id);
        if (app != null) {
            JSONArray reviews = app.getJSONArray("reviews");
            for (int i = 0; i < reviews.length(); i++) {
                JSONObject r = reviews.getJSONObject(i);
                list.add(new JSONObject().put("content", r.optString("content"))
                        .put("create_time", r.optString("create_time")).put("username", r.optString("username"))
                        .put("image_url", "http://" + CDN + "/media/avatar.png").put("avatar", "http://" + CDN + "/media/avatar.png")
                        .put("msgid", r.optString("msgid")).put("comment_id", r.optString("msgid"))
                        .put("isadmin", r.optString("isadmin")).put("qid", r.optString("username"))
                        .put("replies", String.valueOf(r.optInt("replies"))).put("likes", String.valueOf(r.optInt("likes")))
                        .put("stars", r.optInt("stars")));
            }
        }
        return list;
    }

    static JSONArray weightComments(File media, String id, int count) throws Exception {
        List<JSONObject> list = reviews(media, id);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Integer.valueOf(b.optString("likes")).compareTo(Integer.valueOf(a.optString("likes")));
            }
        });
        return new JSONArray(list.subList(0, Math.min(count, list.size())));
    }

    static JSONObject comments(File media, String id, int start, int count) throws Exception {
        List<JSONObject> list = reviews(media, id);
        Collections.sort(list, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return b.optString("create_time").compareTo(a.optString("create_time"));
            }
        });
        JSONArray messages = new JSONArray();
        for (int i = start; i < list.size() && i < start + count; i++) {
            JSONObject m = list.get(i);
            m.put("create_time", "(" + m.optString("create_time") + ")");
            messages.put(m);
        }
        return new JSONObject().put("data", new JSONObject().put("messages", messages));
    }

    static JSONObject score(File media, String id) throws Exception {
        int[] stars = new int[6];
        int sum = 0;
        List<JSONObject> list = reviews(media, id);
        for (JSONObject r : list) {
            stars[r.optInt("stars")]++;
            sum += r.optInt("stars");
        }
        JSONObject data = new JSONObject();
        for (int s = 1; s <= 5; s++) {
            data.put("score" + s, stars[6 - s]);
        }
        data.put("score", list.isEmpty() ? 0 : sum * 20 / list.size());
        return new JSONObject().put("errno", 0).put("data", data);
    }

    // ---- common

    static StandInServer.Response error(int errno, String errmsg) throws Exception {
        return StandInServer.Response.json(new JSONObject().put("errno", errno).put("errmsg", errmsg));
    }

    static StandInServer.Response file(File f, String type) throws Exception {
        InputStream in = new FileInputStream(f);
        try {
            return new StandInServer.Response(200, type, StandInServer.readAll(in));
        } finally {
            in.close();
        }
    }

    static JSONArray array(File media, String name) throws Exception {
        InputStream in = new FileInputStream(new File(media, name));
        try {
            return new JSONArray(new String(StandInServer.readAll(in), StandInServer.UTF8));
        } finally {
            in.close();
        }
    }
}
