package com.qihoo360.newssdk;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.export.PrefInterface;
import com.qihoo360.newssdk.export.request.RequestExport;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.format.KeyFormatter;
import com.qihoo360.newssdk.news.model.AccessToken;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.LocationCache;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import standin.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start jobs of a host, each from its start, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class StartJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    @After
    public void uninit() {
        NewsSDK.uninit(app);
    }

    /** The SDK's settings are static: start each test from a host without custom prefs or local-only policy. */
    @Before
    public void resetHostSettings() {
        NewsSDK.setPrefInterface(null);
        Bundle b = new Bundle();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, false);
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, false);
        NewsSDK.updateParams(app, b);
    }

    private static Bundle settings() {
        Bundle b = new Bundle();
        b.putString(NewsSDK.KEY_MARKET, "m1");
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_LOGIN, true);
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_DOWNLOAD, false);
        return b;
    }

    private void initAndWait(Bundle b) throws Exception {
        NewsSDK.init(app, b);
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SdkStatusStore.getLastCheckChannelsTime(app) > 0
                        && SdkStatusStore.getLastQueryNewsPolicyTime(app) > 0
                        && LocationCache.getCityList(app) != null;
            }
        });
    }

    private static void await(Callable<Boolean> done) throws Exception {
        long deadline = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    private static List<String> codes(List<TemplateUserState> states) {
        List<String> codes = new ArrayList<String>();
        for (TemplateUserState s : states) {
            codes.add(s.channel.code);
        }
        return codes;
    }

    @Test
    public void initFetchesChannelsPolicyAndCities() throws Exception {
        initAndWait(settings());

        List<String> shown = codes(NewsChannelManager.getShownChannels(app));
        assertTrue(shown.toString(), shown.contains("keji") && shown.contains("yule"));
        assertFalse(shown.contains("junshi"));
        assertEquals("[junshi]", codes(NewsChannelManager.getHiddenChannels(app)).toString());
        String kejiKey = KeyFormatter.formatTripleWithSuffix(1, 1, 0, "keji");
        assertEquals(5, PolicyConfig.getTemplates(kejiKey).size());
        assertEquals("keji_feed", PolicyConfig.getAdInfos(kejiKey)[0].adspaceid);
        assertEquals(9, LocationCache.getCityList(app).size());
        assertNull(LocationCache.getRequestLocation(app));
        assertEquals("m1", NewsSDK.getMarket());
        assertNotNull(NewsSDK.getMid());
        assertTrue(ImageLoader.getInstance().isInited());
        assertFalse(StandInServer.received("newsapi.example", "/sdkv2/access_token").isEmpty());
    }

    @Test
    public void uninitUnregistersTheReceivers() throws Exception {
        int before = shadowOf(app).getRegisteredReceivers().size();
        initAndWait(settings());
        int registered = shadowOf(app).getRegisteredReceivers().size();
        NewsSDK.uninit(app);

        assertTrue(registered > before);
        assertTrue(shadowOf(app).getRegisteredReceivers().size() < registered);
    }

    @Test
    public void customPrefGoesThroughTheHostStore() throws Exception {
        final Map<String, Object> store = new HashMap<String, Object>();
        NewsSDK.setPrefInterface(new MapPrefs(store));
        Bundle b = settings();
        b.putBoolean(NewsSDK.KEY_IS_SUPPORT_CUSTOM_PREF, true);
        initAndWait(b);

        assertTrue(store.keySet().toString(), store.containsKey("news_sdk_status/sdk_status_last_check_channel_time"));
        assertTrue(String.valueOf(store.get("news_sdk_location/city_list")).contains("beijing"));
        assertTrue(app.getSharedPreferences("news_sdk_status", Context.MODE_PRIVATE).getAll().isEmpty());
    }

    @Test
    public void localPolicyIsUsedWhenCloudPolicyIsDisabled() throws Exception {
        Bundle b = settings();
        b.putBoolean(NewsSDK.KEY_DISABLE_CLOUD_POLICY, true);
        initAndWait(b);
        NewsSDK.setLocalPolicy(1, 1, 0, "keji", new int[]{1, 1, 1});

        assertEquals(3, byPolicy("keji").size());
    }

    @Test
    public void requestByPolicyMixesTheCloudPolicy() throws Exception {
        initAndWait(settings());

        List<BaseTemplate> list = byPolicy("keji");
        assertEquals(5, list.size());
        assertEquals("科技新闻 第1条", ((NewsItem) list.get(0)).title);
    }

    @Test
    public void requestNewsGivesTheChannelsItems() throws Exception {
        initAndWait(settings());
        List<BaseTemplate> list = news("shehui");

        assertEquals(4, list.size());
        NewsItem first = (NewsItem) list.get(0);
        assertEquals("社会新闻 第1条", first.title);
        assertEquals("shehui", first.channel);
    }

    @Test
    public void aTokenTheServerRejectsIsDroppedAndANewOneAsked() throws Exception {
        initAndWait(settings());
        AccessToken.saveToken("{\"access_token\":\"forged\",\"expires_in\":7200,\"create_ts\":"
                + System.currentTimeMillis() / 1000 + "}");

        assertNull(news("shehui"));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AccessToken.loadToken() == null;
            }
        });
        assertEquals(4, news("shehui").size());
    }

    @Test
    public void pullGivesNewerItemsAndNextPageOlder() throws Exception {
        initAndWait(settings());
        List<BaseTemplate> first = page(0, 0, 0);
        long newest = ((NewsItem) first.get(0)).timestamp;
        long oldest = ((NewsItem) first.get(first.size() - 1)).timestamp;

        List<BaseTemplate> next = page(2, newest, oldest);
        assertEquals(5, next.size());
        assertTrue(((NewsItem) next.get(0)).timestamp < oldest);
        List<BaseTemplate> pull = page(1, ((NewsItem) next.get(0)).timestamp, 0);
        assertEquals(newest, ((NewsItem) pull.get(0)).timestamp);
    }

    private List<BaseTemplate> news(String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        final AtomicBoolean done = new AtomicBoolean();
        RequestExport.requestNews(app, 1, 1, 0, channel, 4, new NewsApi.ResponseCallback() {
            @Override
            public void onResponse(Request request, List<BaseTemplate> model, int status) {
                got.set(model);
                done.set(true);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return done.get();
            }
        });
        return got.get();
    }

    private List<BaseTemplate> byPolicy(String channel) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        RequestExport.requestByPolicy(app, 1, 1, 0, channel, new PolicyApply.ResponseCallback() {
            @Override
            public void onResponse(List<BaseTemplate> list) {
                got.set(list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    private List<BaseTemplate> page(int action, long newest, long oldest) throws Exception {
        final AtomicReference<List<BaseTemplate>> got = new AtomicReference<List<BaseTemplate>>();
        SceneCommData comm = new SceneCommData();
        comm.scene = 1;
        comm.subscene = 1;
        comm.stype = "";
        PolicyApply.requestNews(app, comm, action, "keji", newest, oldest, new PolicyApply.ResponseCallback() {
            @Override
            public void onResponse(List<BaseTemplate> list) {
                got.set(list);
            }
        });
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got.get() != null;
            }
        });
        return got.get();
    }

    /** A host store: every value under "file/key". */
    static class MapPrefs implements PrefInterface {
        private final Map<String, Object> map;

        MapPrefs(Map<String, Object> map) {
            this.map = map;
        }

        private Object get(String file, String key, Object def) {
            synchronized (map) {
                Object v = map.get(file + "/" + key);
                return v == null ? def : v;
            }
        }

        private void put(String file, String key, Object value) {
            synchronized (map) {
                map.put(file + "/" + key, value);
            }
        }

        public void setString(Context c, String key, String value, String file) { put(file, key, value); }
        public String getString(Context c, String key, String def, String file) { return (String) get(file, key, def); }
        public boolean getBoolean(Context c, String key, boolean def, String file) { return (Boolean) get(file, key, def); }
        public void setBoolean(Context c, String key, boolean value, String file) { put(file, key, value); }
        public void setInt(Context c, String key, int value, String file) { put(file, key, value); }
        public int getInt(Context c, String key, int def, String file) { return (Integer) get(file, key, def); }
        public void setLong(Context c, String key, long value, String file) { put(file, key, value); }
        public long getLong(Context c, String key, long def, String file) { return (Long) get(file, key, def); }
        public void setFloat(Context c, String key, float value, String file) { put(file, key, value); }
        public float getFloat(Context c, String key, float def, String file) { return (Float) get(file, key, def); }

        public String[] getKeys(Context c, String file) {
            List<String> keys = new ArrayList<String>();
            synchronized (map) {
                for (String k : map.keySet()) {
                    if (k.startsWith(file + "/")) {
                        keys.add(k.substring(file.length() + 1));
                    }
                }
            }
            return keys.toArray(new String[0]);
        }

        public void removeKey(Context c, String file, String key) {
            synchronized (map) {
                map.remove(file + "/" + key);
            }
        }
    }
}
