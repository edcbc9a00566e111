// Part of the server stand-in: reads its data folder, stubs/server/data.
package standin;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * The stand-in server's data folder (stubs/server/data, or the folder named by -Dstandin.data), read on
 * each answer:
 * - channels.json: the channel tabs `[{name,c,status:"show"|"hide",update,ext,u,subcate:[{name,c,status,logo}]}]`
 * - policy.json: the scene policy `[{scene,subscene,channel,action,templates:[int],mvadinfos:[{adspaceid,supported_templates}]}]`
 * - cities.json: the city list `[{c,name,index}]`
 * - apps.json: the apps that may ask for an access token `[{ap,sign,secret,expires_in}]`
 * - attention.json: the followed media of the media channel `[{id,name,pic,ptitle,pdate,url}]`
 * - news/&lt;channel&gt;.json: the feed items of a channel, each with its show time `timestamp` (seconds)
 */
public class Store {

    private static Store instance;

    private final File dir;

    Store(File dir) {
        this.dir = dir;
    }

    public static synchronized Store get() {
        if (instance == null) {
            String path = System.getProperty("standin.data");
            instance = new Store(new File(path != null ? path : "stubs/server/data"));
        }
        return instance;
    }

    public File dir() {
        return dir;
    }

    public JSONArray channels() throws Exception {
        return array("channels.json");
    }

    public JSONArray policy() throws Exception {
        return array("policy.json");
    }

    public JSONArray cities() throws Exception {
        return array("cities.json");
    }

    public JSONArray attention() throws Exception {
        return array("attention.json");
    }

    public JSONObject app(String appId) throws Exception {
        JSONArray apps = array("apps.json");
        for (int i = 0; i < apps.length(); i++) {
            JSONObject app = apps.getJSONObject(i);
            if (app.optString("ap").equals(appId)) {
                return app;
            }
        }
        return null;
    }

    /** The items of a channel, newest show time first; none for an unknown channel. */
    public List<JSONObject> news(String channel) throws Exception {
        List<JSONObject> items = new ArrayList<JSONObject>();
        if (channel == null || !channel.matches("[A-Za-z0-9_]+")) {
            return items;
        }
        File file = new File(new File(dir, "news"), channel + ".json");
        if (!file.isFile()) {
            return items;
        }
        JSONArray arr = new JSONArray(read(file));
        for (int i = 0; i < arr.length(); i++) {
            items.add(arr.getJSONObject(i));
        }
        Collections.sort(items, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                long ta = a.optLong("timestamp");
                long tb = b.optLong("timestamp");
                return ta < tb ? 1 : (ta > tb ? -1 : 0);
            }
        });
        return items;
    }

    private JSONArray array(String name) throws Exception {
        return new JSONArray(read(new File(dir, name)));
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            return new String(StandInServer.readAll(in), StandInServer.UTF8);
        } finally {
            in.close();
        }
    }
}
