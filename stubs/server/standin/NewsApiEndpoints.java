// Server stand-in for newsapi.example (tabs, place, access_token, local, city, list) and media.example/video/list.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * The news API the SDK starts with (GAPS.md §9 E1-E3, E9-E11): newsapi.example/sdkv2/{tabs, place, list,
 * access_token, local, city} and media.example/video/list, answered from the {@link Store}.
 */
class NewsApiEndpoints {

    static final String NEWSAPI = "newsapi.example";

    /** Issued access tokens and their expiry (seconds since the epoch). */
    private static final Map<String, Long> TOKENS = new HashMap<String, Long>();

    static void register(final Store store) {
        StandInServer.route(NEWSAPI, "/sdkv2/tabs", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject denied = checkToken(request);
                return StandInServer.Response.json(denied != null ? denied : ok(store.channels()));
            }
        });
        StandInServer.route(NEWSAPI, "/sdkv2/place", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject denied = checkToken(request);
                return StandInServer.Response.json(denied != null ? denied : ok(store.policy()));
            }
        });
        StandInServer.route(NEWSAPI, "/sdkv2/city", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject denied = checkToken(request);
                if (denied != null) {
                    return StandInServer.Response.json(denied);
                }
                if (!"tbcity".equals(request.param("c"))) {
                    return StandInServer.Response.json(error(1, "unknown list " + request.param("c")));
                }
                return StandInServer.Response.json(ok(new JSONObject().put("city", store.cities())));
            }
        });
        // The located city goes back RSA-encrypted with a private key that is not to be had: answer without "enc".
        StandInServer.route(NEWSAPI, "/sdkv2/local", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject denied = checkToken(request);
                return StandInServer.Response.json(denied != null ? denied : ok(new JSONObject()));
            }
        });
        StandInServer.route(NEWSAPI, "/sdkv2/access_token", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(issueToken(store, request));
            }
        });
        StandInServer.Endpoint list = new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                JSONObject denied = checkToken(request);
                return StandInServer.Response.json(denied != null ? denied : list(store, request));
            }
        };
        StandInServer.route(NEWSAPI, "/sdkv2/list", list);
        StandInServer.route("media.example", "/video/list", list);
    }

    /**
     * `n` items of channel `c`, newest first: for a pull (`action` 1) those newer than `newest_showtime`, for
     * the next page (`action` 2) those older than `oldest_showtime` (a cursor of 0 or less bounds nothing),
     * else the newest.
     */
    static JSONObject list(Store store, StandInServer.Request request) throws Exception {
        int n = (int) request.longParam("n", 0);
        if (n <= 0) {
            n = 10;
        }
        long action = request.longParam("action", 0);
        long newest = action == 1 ? request.longParam("newest_showtime", 0) : 0;
        long oldest = action == 2 ? request.longParam("oldest_showtime", 0) : 0;
        JSONArray res = new JSONArray();
        for (JSONObject item : store.news(request.param("c"))) {
            long showtime = item.optLong("timestamp");
            if ((newest > 0 && showtime <= newest) || (oldest > 0 && showtime >= oldest)) {
                continue;
            }
            if (res.length() == n) {
                break;
            }
            res.put(item);
        }
        JSONObject answer = ok(new JSONObject().put("res", res));
        answer.put("sid", UUID.randomUUID().toString().replace("-", ""));
        return answer;
    }

    /** A token for a known app whose `chc` is md5(ts + rn + ap + sign + pn + app secret). */
    static JSONObject issueToken(Store store, StandInServer.Request request) throws Exception {
        JSONObject app = store.app(request.param("ap"));
        if (app == null || !app.optString("sign").equals(request.param("sign"))) {
            return error(10001, "unknown app");
        }
        String expected = md5(request.param("ts") + request.param("rn") + request.param("ap")
                + request.param("sign") + request.param("pn") + app.optString("secret"));
        if (!expected.equalsIgnoreCase(request.param("chc"))) {
            return error(10002, "bad chc");
        }
        long now = System.currentTimeMillis() / 1000;
        long expiresIn = app.optLong("expires_in", 7200);
        String token = md5(UUID.randomUUID().toString());
        synchronized (TOKENS) {
            TOKENS.put(token, now + expiresIn);
        }
        return ok(new JSONObject().put("access_token", token).put("expires_in", expiresIn).put("server_ts", now));
    }

    /** errno 50012 for an access_token this server did not issue or that has expired (none sent is let by). */
    static JSONObject checkToken(StandInServer.Request request) throws Exception {
        String token = request.param("access_token");
        if (token.length() == 0) {
            return null;
        }
        Long expiry;
        synchronized (TOKENS) {
            expiry = TOKENS.get(token);
        }
        if (expiry == null || expiry <= System.currentTimeMillis() / 1000) {
            return error(50012, "access_token invalid");
        }
        return null;
    }

    static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("errno", 0).put("errmsg", "").put("data", data);
    }

    static JSONObject error(int errno, String message) throws Exception {
        return new JSONObject().put("errno", errno).put("errmsg", message);
    }

    static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandInServer.UTF8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
