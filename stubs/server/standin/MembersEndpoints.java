// Server stand-in for members.example's followed-media list.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The followed-media feed of the media channel (GAPS.md §9 E8): members.example/attention/getAll, answered from
 * the {@link Store}'s attention.json. Every followed medium is listed; `update` is "1" for those whose latest
 * post (`pdate`, seconds) is newer than the client's last `htm`, and `update_time` is the newest `pdate`
 * (the client sends it back as the next `htm`).
 */
class MembersEndpoints {

    static final String MEMBERS = "members.example";

    static void register(final Store store) {
        StandInServer.route(MEMBERS, "/attention/getAll", new StandInServer.Endpoint() {
            @Override
            public StandInServer.Response answer(StandInServer.Request request) throws Exception {
                return StandInServer.Response.json(attention(store, request));
            }
        });
    }

    static JSONObject attention(Store store, StandInServer.Request request) throws Exception {
        long htm = request.longParam("htm", 0);
        JSONArray followed = store.attention();
        JSONArray data = new JSONArray();
        long newest = htm;
        for (int i = 0; i < followed.length(); i++) {
            JSONObject media = new JSONObject(followed.getJSONObject(i).toString());
            long pdate = media.optLong("pdate");
            media.put("update", pdate > htm ? "1" : "0");
            newest = Math.max(newest, pdate);
            data.put(media);
        }
        JSONObject answer = NewsApiEndpoints.ok(data);
        answer.put("moreurl", "http://members.example/attention/more");
        answer.put("update_time", String.valueOf(newest));
        return answer;
    }
}
