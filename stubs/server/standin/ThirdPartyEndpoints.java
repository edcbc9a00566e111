// Server stand-in for the third-party news feed open.snssdk.com.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * open.snssdk.com, the third-party (Toutiao open API) feed, from data/tt.json
 * `{partners:[{partner,secret,expires_in}], articles:[{group_id,...,behot_time,...}]}`:
 * - /auth/access/device/: a signed query (signature = md5 of timestamp, nonce and the partner's secret, sorted and
 *   joined) gets `{ret:0,data:{access_token,expires_in}}`, else `{ret:1}`;
 * - /data/stream/v3/: signed query + a token it gave: with min_behot_time the articles newer than it (the newest
 *   {@link #PAGE} when none is newer: a refresh always answers), with max_behot_time the next {@link #PAGE} older
 *   than it; newest first `{ret:0,req_id,data:[…]}`; a bad signature or token gives `{ret:1}`;
 * - /log/app_log_for_partner/v1/: the article-open log, answered `{ret:0}` (the request is recorded by the server).
 */
public class ThirdPartyEndpoints {

    static final String HOST = "open.snssdk.com";
    static final int PAGE = 5;
    private static final SecureRandom RANDOM = new SecureRandom();
    /** Tokens given, by token: the partner. */
    private static final Map<String, String> TOKENS = new HashMap<String, String>();

    static void register(final Store store) {
        StandInServer.route(HOST, "/auth/access/device/", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject partner = signedPartner(store, request);
                if (partner == null) {
                    return StandInServer.Response.json(new JSONObject().put("ret", 1).put("msg", "bad signature"));
                }
                String token = Long.toHexString(RANDOM.nextLong()) + Long.toHexString(RANDOM.nextLong());
                synchronized (TOKENS) {
                    TOKENS.put(token, partner.optString("partner"));
                }
                JSONObject data = new JSONObject().put("access_token", token)
                        .put("expires_in", partner.optLong("expires_in", 7200));
                return StandInServer.Response.json(new JSONObject().put("ret", 0).put("data", data));
            }
        });
        StandInServer.route(HOST, "/data/stream/v3/", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject partner = signedPartner(store, request);
                String owner;
                synchronized (TOKENS) {
                    owner = TOKENS.get(request.param("access_token"));
                }
                if (partner == null || !partner.optString("partner").equals(owner)) {
                    return StandInServer.Response.json(new JSONObject().put("ret", 1).put("msg", "bad token"));
                }
                return StandInServer.Response.json(new JSONObject().put("ret", 0)
                        .put("req_id", Long.toHexString(RANDOM.nextLong()))
                        .put("data", page(articles(store), request)));
            }
        });
        StandInServer.route(HOST, "/log/app_log_for_partner/v1/", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(new JSONObject().put("ret", 0));
            }
        });
    }

    private static JSONArray page(List<JSONObject> articles, StandInServer.Request request) {
        JSONArray result = new JSONArray();
        if (request.params.containsKey("max_behot_time")) {
            long max = request.longParam("max_behot_time", Long.MAX_VALUE);
            for (JSONObject a : articles) {
                if (a.optLong("behot_time") < max && result.length() < PAGE) {
                    result.put(a);
                }
            }
            return result;
        }
        long min = request.longParam("min_behot_time", 0);
        for (JSONObject a : articles) {
            if (a.optLong("behot_time") > min && result.length() < PAGE) {
                result.put(a);
            }
        }
        if (result.length() == 0) {
            for (int i = 0; i < articles.size() && i < PAGE; i++) {
                result.put(articles.get(i));
            }
        }
        return result;
    }

    /** The partner whose secret signs the request, or null. */
    private static JSONObject signedPartner(Store store, StandInServer.Request request) throws Exception {
        JSONArray partners = data(store).getJSONArray("partners");
        for (int i = 0; i < partners.length(); i++) {
            JSONObject p = partners.getJSONObject(i);
            if (!p.optString("partner").equals(request.param("partner"))) {
                continue;
            }
            List<String> parts = new ArrayList<String>();
            parts.add(request.param("timestamp"));
            parts.add(request.param("nonce"));
            parts.add(p.optString("secret"));
            Collections.sort(parts);
            StringBuilder origin = new StringBuilder();
            for (String s : parts) {
                origin.append(s);
            }
            return md5(origin.toString()).equals(request.param("signature")) ? p : null;
        }
        return null;
    }

    /** The articles, newest behot_time first. */
    private static List<JSONObject> articles(Store store) throws Exception {
        JSONArray arr = data(store).getJSONArray("articles");
        List<JSONObject> items = new ArrayList<JSONObject>();
        for (int i = 0; i < arr.length(); i++) {
            items.add(arr.getJSONObject(i));
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long ta = a.optLong("behot_time");
                long tb = b.optLong("behot_time");
                return ta < tb ? 1 : (ta > tb ? -1 : 0);
            }
        });
        return items;
    }

    private static JSONObject data(Store store) throws Exception {
        InputStream in = new FileInputStream(new File(store.dir(), "tt.json"));
        try {
            return new JSONObject(new String(StandInServer.readAll(in), StandInServer.UTF8));
        } finally {
            in.close();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandInServer.UTF8));
        StringBuilder hex = new StringBuilder();
        for (byte b : d) {
            hex.append(String.format("%02x", b & 0xFF));
        }
        return hex.toString();
    }
}
