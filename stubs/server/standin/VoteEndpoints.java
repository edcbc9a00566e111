// Server stand-in for members.example's like/bury counts (article/zc, zc_add).
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The like / bury counts of feed items (GAPS.md §9 E13, E14): members.example/article/zc?url=&lt;newsId&gt; (or
 * url[]=… for several) answers {errno:0,data:[{url,zan,cai}]}; members.example/article/zc_add?url=&lt;newsId&gt;
 * &amp;token=&lt;contentId&gt;&amp;do=1|2|3|4 (like, bury, undo like, undo bury) moves the count by one and answers
 * {errno,errmsg,data:"&lt;new count&gt;"}. The counts start from the item's likesCount / buryCount in the news
 * files of the {@link Store} and are kept in memory; an unknown item or a token other than the item's contentId
 * is refused.
 */
class VoteEndpoints {

    static final String MEMBERS = "members.example";

    /** newsId → {zan, cai} moved since start. */
    private static final Map<String, int[]> MOVED = new HashMap<String, int[]>();

    static void register(final Store store) {
        StandInServer.route(MEMBERS, "/article/zc", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONArray data = new JSONArray();
                for (Map.Entry<String, String> p : request.params.entrySet()) {
                    if (p.getKey().equals("url") || p.getKey().startsWith("url[")) {
                        JSONObject item = item(store, p.getValue());
                        int[] counts = counts(item, p.getValue());
                        data.put(new JSONObject().put("url", p.getValue())
                                .put("zan", String.valueOf(counts[0])).put("cai", String.valueOf(counts[1])));
                    }
                }
                return StandInServer.Response.json(NewsApiEndpoints.ok(data));
            }
        });
        StandInServer.route(MEMBERS, "/article/zc_add", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                String id = request.param("url");
                JSONObject item = item(store, id);
                int what = (int) request.longParam("do", 0);
                if (item == null || !item.optString("contentId").equals(request.param("token")) || what < 1 || what > 4) {
                    return StandInServer.Response.json(NewsApiEndpoints.error(1, "bad vote"));
                }
                int slot = what == 1 || what == 3 ? 0 : 1;
                synchronized (MOVED) {
                    int[] moved = MOVED.get(id);
                    if (moved == null) {
                        moved = new int[2];
                        MOVED.put(id, moved);
                    }
                    moved[slot] += what <= 2 ? 1 : -1;
                }
                return StandInServer.Response.json(NewsApiEndpoints.ok(String.valueOf(counts(item, id)[slot])));
            }
        });
    }

    /** {zan, cai} of the item now; 0, 0 for an unknown one. */
    static int[] counts(JSONObject item, String id) {
        int[] counts = new int[2];
        if (item != null) {
            counts[0] = Integer.parseInt(item.optString("likesCount", "0"));
            counts[1] = Integer.parseInt(item.optString("buryCount", "0"));
            synchronized (MOVED) {
                int[] moved = MOVED.get(id);
                if (moved != null) {
                    counts[0] += moved[0];
                    counts[1] += moved[1];
                }
            }
        }
        return counts;
    }

    /** The feed item of any channel whose newsId is id, or null. */
    static JSONObject item(Store store, String id) throws Exception {
        File[] files = new File(store.dir(), "news").listFiles();
        if (files == null || id.length() == 0) {
            return null;
        }
        for (File f : files) {
            String name = f.getName();
            if (name.endsWith(".json")) {
                List<JSONObject> items = store.news(name.substring(0, name.length() - 5));
                for (JSONObject item : items) {
                    if (id.equals(item.optString("newsId"))) {
                        return item;
                    }
                }
            }
        }
        return null;
    }
}
