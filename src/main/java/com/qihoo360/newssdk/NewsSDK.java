/*
 * Holds the SDK's process-wide settings, host callbacks and device profile in static fields, and
 * starts and stops its subsystems. init keeps the application context and resolves settings
 * through updateParams. It then collects device identifiers and screen metrics, and finally
 * registers receivers and initialises managers. updateParams takes a setting from SdkConfig when
 * SdkConfig supplies one, and otherwise from the host's Bundle. market and the feature switches
 * come only from the Bundle. Callbacks arrive through setters, all state is read back through
 * static getters, and uninit tears the subsystems down without clearing any field.
 */
package com.qihoo360.newssdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Base64;

import com.qihoo360.newssdk.control.DownloadMonitor;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.broadcast.ApkDownloadManager;
import com.qihoo360.newssdk.control.broadcast.DownloadReceiverManager;
import com.qihoo360.newssdk.control.broadcast.LoginManager;
import com.qihoo360.newssdk.control.broadcast.NotifyReceiverManager;
import com.qihoo360.newssdk.control.broadcast.ShareManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.location.RequestScheduler;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.control.ScreenMonitor;
import com.qihoo360.newssdk.env.constant.SdkConfig;
import com.qihoo360.newssdk.export.AppDownloadInterface;
import com.qihoo360.newssdk.export.BackgroundChangeMonitor;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.export.InViewNewsControl;
import com.qihoo360.newssdk.export.LoginInterface;
import com.qihoo360.newssdk.export.PrefInterface;
import com.qihoo360.newssdk.export.ReturnToHomeInterface;
import com.qihoo360.newssdk.export.ShareInterface;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.ThemeChangeMonitor;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.DeviceIdUtils;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.OperatorUtils;
import com.qihoo360.newssdk.util.VersionInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Every member is static, so there is one shared configuration per process and values persist
 * until overwritten, including across uninit and a later init.
 */
public class NewsSDK {

    /**
     * Begins with a dot so it can follow a package name directly, e.g. com.example.app becomes
     * com.example.app.permission.NEWS_SDK_BROADCAST.
     */
    public static final String BROADCAST_PERMESSION_POSTFIX = ".permission.NEWS_SDK_BROADCAST";

    /**
     * Bundle keys read by updateParams from the Bundle given to init or updateParams; a missing
     * key never resets the matching field except for KEY_NETWORK_TRAFFIC_MODE.
     */
    public final static String KEY_OPEN_SDK_MODE = "KEY_OPENSDK_MODE";

    /**
     * Credential keys; when the matching SdkConfig getter returns a non-empty string, that value
     * wins and the Bundle entry is ignored.
     */
    public final static String KEY_APP_ID = "KEY_APP_ID";
    public final static String KEY_APP_KEY = "KEY_APP_KEY";
    public final static String KEY_APP_SECRET = "KEY_APP_SECRET";
    /**
     * Only the Bundle can set market; SdkConfig is not consulted for it.
     */
    public final static String KEY_MARKET = "KEY_MARKET";
    public final static String KEY_PRODUCT = "KEY_PRODUCT";

    /**
     * Keys for the values stored in ttPartner and ttSecretKey, spelled as the host must use them.
     */
    public final static String KEY_TT_PARTENER = "KEY_TT_PARTENER";
    public final static String KEY_TT_SECRET_KEY = "KEY_TT_SECRET_KEY";

    /**
     * Read with getBoolean; a non-null Boolean from SdkConfig takes precedence over these entries.
     */
    public final static String KEY_IS_DEBUG = "KEY_IS_DEBUG";
    public final static String KEY_IS_TEST_ENV = "KEY_IS_TEST_ENV";
    public final static String KEY_IS_DEMO_MODE = "KEY_IS_DEMO_MODE";

    /**
     * Scene ids read with getInt; a zero from the matching SdkConfig getter counts as unset, and
     * only then is the Bundle entry used.
     */
    public final static String KEY_APPINFO_SCENE = "KEY_APPINFO_SCENE";
    public final static String KEY_APPINFO_SUBSCENE = "KEY_APPINFO_SUBSCENE";
    public final static String KEY_VIDEOINFO_SCENE = "KEY_VIDEOINFO_SCENE";
    public final static String KEY_VIDEOINFO_SUBSCENE_NEWS = "KEY_VIDEOINFO_SUBSCENE_NEWS";
    public final static String KEY_VIDEOINFO_SUBSCENE_AD = "KEY_VIDEOINFO_SUBSCENE_AD";
    public final static String KEY_NEWSINFO_SCENE = "KEY_NEWSINFO_SCENE";
    public final static String KEY_NEWSINFO_SUBSCENE_NEWS = "KEY_NEWSINFO_SUBSCENE_NEWS";
    public final static String KEY_NEWSINFO_SUBSCENE_AD = "KEY_NEWSINFO_SUBSCENE_AD";

    /**
     * Feature switches; all are read only from the Bundle except KEY_IS_SUPPORT_NATIVEWEB,
     * KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD and KEY_DISABLE_CLOUD_POLICY, which a non-null SdkConfig
     * value overrides.
     */
    public final static String KEY_IS_SUPPORT_DOWNLOAD = "KEY_IS_SUPPORT_DOWNLOAD";
    public final static String KEY_IS_SUPPORT_LOGIN = "KEY_IS_SUPPORT_LOGIN";
    public final static String KEY_IS_SUPPORT_SHARE_V1 = "KEY_IS_SUPPORT_SHARE_V1";
    public final static String KEY_IS_SUPPORT_SHARE_V2 = "KEY_IS_SUPPORT_SHARE_V2";
    public final static String KEY_IS_SUPPORT_SHARE_TYPE = "KEY_IS_SUPPORT_SHARE_TYPE";
    public final static String KEY_IS_SUPPORT_STARTACTIVITY = "KEY_IS_SUPPORT_STARTACTIVITY";
    public final static String KEY_IS_SUPPORT_CUSTOM_PREF = "KEY_IS_SUPPORT_CUSTOM_PREF";
    public final static String KEY_IS_SUPPORT_FAVOURITE = "KEY_IS_SUPPORT_FAVOURITE";
    public final static String KEY_IS_SUPPORT_FOCUS = "KEY_IS_SUPPORT_FOCUS";
    public final static String KEY_IS_SUPPORT_AUTOORIENTATION = "KEY_IS_SUPPORT_AUTOORIENTATION";
    public final static String KEY_IS_SUPPORT_NATIVEWEB = "KEY_IS_SUPPORT_NATIVEWEB";
    public final static String KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD = "KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD";
    public final static String KEY_DISABLE_CLOUD_POLICY = "KEY_DISABLE_CLOUD_POLICY";

    /**
     * When this key is absent, updateParams sets networkTraffic back to 1 instead of keeping the
     * previous value.
     */
    public final static String KEY_NETWORK_TRAFFIC_MODE = "KEY_NETWORK_TRAFFIC_MODE";

    /**
     * Resolved settings start at Java defaults (false, 0, null) until updateParams runs, and keep
     * their last value whenever neither source provides a new one.
     */
    private static boolean openSdkMode;

    private static String appId;
    private static String appKey;
    private static String appSecret;
    private static String market;
    private static String product;

    private static boolean debug;
    private static boolean testEnv;
    private static boolean demoMode;

    private static int appInfoScene;
    private static int appInfoSubscene;
    private static int videoInfoScene;
    private static int videoInfoSubsceneNews;
    private static int videoInfoSubsceneAd;
    private static int newsInfoScene;
    private static int newsInfoSubsceneNews;
    private static int newsInfoSubsceneAd;

    /**
     * Can be set both by the setters below and by updateParams; whichever runs last wins.
     */
    private static boolean supportShareV1;
    private static boolean supportShareV2;
    private static int supportShareType;

    private static boolean supportLogin;
    private static boolean supportDownload;
    private static boolean supportStartActivity;
    private static boolean supportCustomPref;
    private static boolean supportFavourite;
    private static boolean supportFocus;
    private static boolean supportAutoOrientation;
    private static boolean supportNativeWeb;
    private static boolean supportCustomMvadDownload;
    private static boolean disableCloudPolicy;

    //网络流量使用策略
    private static int networkTraffic;

    /**
     * Callback setters only store the reference, so they may be called before or after init; null
     * clears a callback, and each getter returns null until its setter runs.
     */
    public static void setShareInterface(ShareInterface shareInterface) {
        NewsSDK.shareInterface = shareInterface;
    }

    public static void setLoginInterface(LoginInterface loginInterface) {
        NewsSDK.loginInterface = loginInterface;
    }

    public static void setDownloadInterface(AppDownloadInterface downloadInterface) {
        NewsSDK.downloadInterface = downloadInterface;
    }

    public static void setStartActivityInterface(StartActivityInterface startActivityInterface) {
        NewsSDK.startActivityInterface = startActivityInterface;
    }

    public static void setPrefInterface(PrefInterface prefInterface) {
        NewsSDK.prefInterface = prefInterface;
    }

    public static void setFavouriteInterface(FavouriteInterface favouriteInterface) {
        NewsSDK.favouriteInterface = favouriteInterface;
    }

    public static void setThemeChangeMonitor(ThemeChangeMonitor themeChangeMonitor) {
        NewsSDK.themeChangeMonitor = themeChangeMonitor;
    }

    public static void setBackgroundChangeMonitor(BackgroundChangeMonitor backgroundChangeMonitor) {
        NewsSDK.backgroundChangeMonitor = backgroundChangeMonitor;
    }

    public static void setReturnToHomeInterface(ReturnToHomeInterface returnToHomeInterface) {
        NewsSDK.returnToHomeInterface = returnToHomeInterface;
    }

    /**
     * Stores a plugin version in pluginInfos keyed by name; calling again with the same name
     * replaces the earlier version.
     */
    public static void setPluginVersion(String plugin, int version) {
        pluginInfos.put(plugin, version);
    }

    /**
     * Hands the template ids straight to PolicyConfig under the given scene, subScene, position
     * and adspaceid; this class keeps no copy.
     */
    public static void setLocalPolicy(int scene, int subScene, int position, String adspaceid, int[] templates) {
        PolicyConfig.putTemplates(scene, subScene, position, adspaceid, templates);
    }

    /**
     * Like setLocalPolicy, but passes whole MvAdInfo entries to PolicyConfig.
     */
    public static void setLocalMvAdInfos(int scene, int subScene, int position, String adspaceid, MvAdInfo[] mvAdInfos) {
        PolicyConfig.putAdInfos(scene, subScene, position, adspaceid, mvAdInfos);
    }
    /**
     * rule share content type
     */
    public static void setSupportShareType(int contentType) {
        // Stored as given with no check against the SHARE_TO_* values; a later updateParams whose
        // Bundle holds KEY_IS_SUPPORT_SHARE_TYPE overwrites it.
        NewsSDK.supportShareType = contentType;
    }

    /**
     * Overwritten by any later updateParams whose Bundle contains KEY_IS_SUPPORT_SHARE_V1.
     */
    public static void setSupportShareV1(boolean supportShare) {
        NewsSDK.supportShareV1 = supportShare;
    }

    /**
     * Overwritten by any later updateParams whose Bundle contains KEY_IS_SUPPORT_SHARE_V2.
     */
    public static void setSupportShareV2(boolean supportShare) {
        NewsSDK.supportShareV2 = supportShare;
    }

    /**
     * The Context exactly as passed to init; null before init, and uninit does not clear it.
     */
    private static Context appContext;

    /**
     * Device profile filled by init; a field whose lookup throws keeps its previous value, which
     * is null or 0 on the first init.
     */
    private static String pkgName;
    private static String mid;
    private static String imei;
    private static String imsi;
    private static String combo;
    private static String version;
    private static String maker;
    private static String model;
    private static String brand;
    private static String userAgent;
    private static String os;
    private static String osv;
    /**
     * Set to System.currentTimeMillis() when init runs, so every init call moves it forward.
     */
    private static long installedTime;
    private static int screenWidth;
    private static int screenHeight;
    private static float screenDensity;

    /**
     * Operator type derived from the IMSI read in init; stays 0 on first init if that call throws.
     */
    private static int carrier;

    /**
     * Pair of an ad space id and its template ids. The array reference is stored as passed, so
     * later changes the caller makes to it show up in toJson.
     */
    public static class MvAdInfo {
        public final String adspaceid;
        public final int[] supported_templates;

        public MvAdInfo(String adspaceid, int[] supported_templates) {
            this.adspaceid = adspaceid;
            this.supported_templates = supported_templates;
        }

        /**
         * Builds a JSON object through JsonUtils; adspaceid "s1" with templates {3, 7} gives
         * {"adspaceid":"s1","supported_templates":[3,7]}.
         */
        public JSONObject toJson() {
            JSONObject jo = new JSONObject();
            JsonUtils.putString(jo, "adspaceid", adspaceid);
            JSONArray ja = new JSONArray();
            // A null or zero-length array skips the loop, but the key is still written with an
            // empty JSON array.
            if (supported_templates != null && supported_templates.length > 0) {
                for (int i = 0; i < supported_templates.length; i++) {
                    ja.put(supported_templates[i]);
                }
            }
            JsonUtils.putJsonArray(jo, "supported_templates", ja);
            return jo;
        }
    }

    /**
     * Filled late in init through getContext(), which relies on appContext having been set first.
     */
    private static String macAddress;
    private static String language;
    private static String androidId;

    // 第三方插件版本号
    private static final HashMap<String, Integer> pluginInfos = new HashMap<String, Integer>();

    /**
     * Host callbacks; each is null until its setter is called.
     */
    private static ShareInterface shareInterface;
    private static LoginInterface loginInterface;
    private static AppDownloadInterface downloadInterface;
    private static StartActivityInterface startActivityInterface;
    private static PrefInterface prefInterface;
    private static FavouriteInterface favouriteInterface;
    private static ThemeChangeMonitor themeChangeMonitor;
    private static BackgroundChangeMonitor backgroundChangeMonitor;
    private static ReturnToHomeInterface returnToHomeInterface;

    public static final int TYPE_NEWS = 1;
    public static final int TYPE_SSP = 2;
    public static final int TYPE_MV = 3;
    public static final int TYPE_TT_NEWS = 4;

    /**
     * Each share target is a separate bit, four bits apart, so targets combine with | and are
     * tested with &. For example, SHARE_TO_WECHAT | SHARE_TO_QQ is 16 + 256 = 272, and 272 &
     * SHARE_TO_QQ is non-zero.
     */
    public static final int SHARE_TO_TIMELINE = 1; //微信朋友圈
    public static final int SHARE_TO_WECHAT = 1 << 4; //微信
    public static final int SHARE_TO_QQ = 1 << 8; //QQ
    public static final int SHARE_TO_QZONE = 1 << 12; // QZONE
    public static final int SHARE_TO_WEIBO = 1 << 16;
    public static final int SHARE_TO_WHATSAPP = 1 << 20;

    /**
     * context and bundle must be non-null, because getPackageName and the unconditional market
     * lookup in updateParams are called on them directly. Calling init again overwrites every
     * field it sets.
     */
    public static void init(Context context, Bundle bundle) {
        appContext = context;
        // Set together with the context: the broadcast permission string and ComponentNames are
        // built from it.
        pkgName = appContext.getPackageName();

        // Runs before the device lookups and subsystem start-up, so the resolved flags, including
        // supportCustomMvadDownload tested at the end of init, are already in place.
        updateParams(context, bundle);

        mid = DeviceIdUtils.getMid(context);
        // Each lookup sits in its own try block, so a failure leaves only that one field unset and
        // init carries on; failures are dropped without logging.
        try {
            // Catches Throwable rather than Exception, so Errors thrown by the lookup are
            // swallowed as well.
            imei = DeviceIdUtils.getImei(context);
        } catch (Throwable e1) {
        }
        try {
            imsi = DeviceIdUtils.getImsi(context);
        } catch (Throwable e1) {
        }
        // Fixed value, not read from the device or the Bundle.
        combo = "commercial";
        version = VersionInfo.getVersionName(context);
        os = "android";
        osv = Build.VERSION.RELEASE;
        installedTime = System.currentTimeMillis();
        screenWidth = DensityUtils.getScreenWidth(context);
        screenHeight = DensityUtils.getScreenHeight(context);
        screenDensity = DensityUtils.getDensity(context);
        try {
            // Must follow the IMSI lookup because it passes imsi in; if that lookup failed, imsi
            // is null on first init.
            carrier = OperatorUtils.getOperatorType(context, imsi);
        } catch (Exception e) {
        }
        try {
            // Manufacturer, model, brand and user agent are stored Base64-encoded with NO_WRAP, so
            // no line breaks appear. Bytes come from the platform default charset; for example
            // "ab" becomes "YWI=".
            maker = String.valueOf(Base64.encodeToString(Build.MANUFACTURER
                    .getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }
        try {
            model = String.valueOf(Base64.encodeToString(Build.MODEL.getBytes(),
                    Base64.NO_WRAP));
        } catch (Exception e) {
        }
        try {
            brand = String.valueOf(Base64
                    .encodeToString(Build.BRAND.getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }
        try {
            // When the http.agent property is absent, getProperty returns null and getBytes
            // throws. The catch then leaves userAgent at its previous value.
            userAgent = String.valueOf(Base64.encodeToString(System.getProperty(
                    "http.agent").getBytes(), Base64.NO_WRAP));
        } catch (Exception e) {
        }
        try {
            macAddress = DeviceIdUtils.getMacAddress(getContext());
        } catch (Exception e) {
        }
        try {
            // Locale.toString form, such as en_US, with language and country joined by an
            // underscore.
            language = Locale.getDefault().toString();
        } catch (Exception e) {
        }
        try {
            // Read through getContext(), which is why appContext is assigned before anything else
            // in init.
            androidId = Settings.Secure.getString(getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }

        // Subsystem start-up runs only after every device field above has been filled in.
        ImageDisplayOptions.init(context);

        DownloadReceiverManager.register(context);
        NotifyReceiverManager.register(context);
        LoginManager.register(context);
        ShareManager.register(context);
        ScreenMonitor.register(context);
        DownloadMonitor.registerListeners();
        PolicyConfig.init(context);
        NewsChannelManager.init(context);
        RequestScheduler.sync(context);
        ThemeManager.init();
        SceneBackgroundManager.loadBackgrounds();
        ViewStateManager.init();
        InViewNewsManager.registerReceiver(context);
        InViewNewsControl.init(context);

        // Built-in APK download handling is registered only when custom ad downloads are not
        // enabled.
        if (!supportCustomMvadDownload) {
            ApkDownloadManager.register(context);
        }
    }

    /**
     * Resolves each setting in order of precedence. A set SdkConfig value wins: a non-null
     * Boolean, a non-empty String, or a non-zero int. Otherwise the Bundle entry is used when its
     * key is present, and otherwise the field keeps its current value. Can be called after init to
     * change settings.
     */
    public static void updateParams(Context context, Bundle bundle) {
        Boolean openSdkMode2 = SdkConfig.isOpenSdkMode();
        if (openSdkMode2 == null) {
            // The containsKey guard stops a missing key from resetting the field to getBoolean's
            // default of false.
            if (bundle.containsKey(KEY_OPEN_SDK_MODE)) {
                openSdkMode = bundle.getBoolean(KEY_OPEN_SDK_MODE);
            }
        } else {
            // Null was ruled out above, so unboxing the Boolean cannot throw here.
            openSdkMode = openSdkMode2;
        }
        String appId2 = SdkConfig.getAppId();
        // TextUtils.isEmpty treats both null and zero-length strings as unset, so either one falls
        // through to the Bundle.
        if (TextUtils.isEmpty(appId2)) {
            if (bundle.containsKey(KEY_APP_ID)) {
                appId = bundle.getString(KEY_APP_ID);
            }
        } else {
            appId = appId2;
        }

        String appKey2 = SdkConfig.getAppKey();
        if (TextUtils.isEmpty(appKey2)) {
            if (bundle.containsKey(KEY_APP_KEY)) {
                appKey = bundle.getString(KEY_APP_KEY);
            }
        } else {
            appKey = appKey2;
        }
        String appSecret2 = SdkConfig.getAppSecret();
        if (TextUtils.isEmpty(appSecret2)) {
            if (bundle.containsKey(KEY_APP_SECRET)) {
                appSecret = bundle.getString(KEY_APP_SECRET);
            }
        } else {
            appSecret = appSecret2;
        }
        // No SdkConfig source; this lookup runs on every call, so bundle is always dereferenced.
        if (bundle.containsKey(KEY_MARKET)) {
            market = bundle.getString(KEY_MARKET);
        }

        String product2 = SdkConfig.getProduct();
        if (TextUtils.isEmpty(product2)) {
            if (bundle.containsKey(KEY_PRODUCT)) {
                product = bundle.getString(KEY_PRODUCT);
            }
        } else {
            product = product2;
        }

        String ttPartner2 = SdkConfig.getTtPartner();
        if (TextUtils.isEmpty(ttPartner2)) {
            if (bundle.containsKey(KEY_TT_PARTENER)) {
                ttPartner = bundle.getString(KEY_TT_PARTENER);
            }
        } else {
            ttPartner = ttPartner2;
        }

        String ttSecretKey2 = SdkConfig.getTtSecretKey();
        if (TextUtils.isEmpty(ttSecretKey2)) {
            if (bundle.containsKey(KEY_TT_SECRET_KEY)) {
                ttSecretKey = bundle.getString(KEY_TT_SECRET_KEY);
            }
        } else {
            ttSecretKey = ttSecretKey2;
        }

        int appInfoScene_ = SdkConfig.getAppInfoPageScene();
        // Zero means unset. If SdkConfig returns 0 and the Bundle holds 5, appInfoScene becomes 5;
        // if SdkConfig returns 3, the Bundle is ignored and the field is 3. A scene of 0 therefore
        // cannot be forced through SdkConfig.
        if (appInfoScene_ == 0) {
            if (bundle.containsKey(KEY_APPINFO_SCENE)) {
                appInfoScene = bundle.getInt(KEY_APPINFO_SCENE);
            }
        } else {
            appInfoScene = appInfoScene_;
        }

        int appInfoSubscene_ = SdkConfig.getAppInfoPageSubscene();
        if (appInfoSubscene_ == 0) {
            if (bundle.containsKey(KEY_APPINFO_SUBSCENE)) {
                appInfoSubscene = bundle.getInt(KEY_APPINFO_SUBSCENE);
            }
        } else {
            appInfoSubscene = appInfoSubscene_;
        }

        int videoInfoScene_ = SdkConfig.getVideoInfoPageScene();
        if (videoInfoScene_ == 0) {
            if (bundle.containsKey(KEY_VIDEOINFO_SCENE)) {
                videoInfoScene = bundle.getInt(KEY_VIDEOINFO_SCENE);
            }
        } else {
            videoInfoScene = videoInfoScene_;
        }

        int videoInfoSubsceneNews_ = SdkConfig.getVideoInfoPageSubsceneNews();
        if (videoInfoSubsceneNews_ == 0) {
            if (bundle.containsKey(KEY_VIDEOINFO_SUBSCENE_NEWS)) {
                videoInfoSubsceneNews = bundle.getInt(KEY_VIDEOINFO_SUBSCENE_NEWS);
            }
        } else {
            videoInfoSubsceneNews = videoInfoSubsceneNews_;
        }

        int videoInfoSubsceneAd_ = SdkConfig.getVideoInfoPageSubsceneAd();
        if (videoInfoSubsceneAd_ == 0) {
            if (bundle.containsKey(KEY_VIDEOINFO_SUBSCENE_AD)) {
                videoInfoSubsceneAd = bundle.getInt(KEY_VIDEOINFO_SUBSCENE_AD);
            }
        } else {
            videoInfoSubsceneAd = videoInfoSubsceneAd_;
        }

        int newsInfoScene_ = SdkConfig.getNewsInfoPageScene();
        if (newsInfoScene_ == 0) {
            if (bundle.containsKey(KEY_NEWSINFO_SCENE)) {
                newsInfoScene = bundle.getInt(KEY_NEWSINFO_SCENE);
            }
        } else {
            newsInfoScene = newsInfoScene_;
        }

        int newsInfoSubsceneNews_ = SdkConfig.getNewsInfoPageSubsceneNews();
        if (newsInfoSubsceneNews_ == 0) {
            if (bundle.containsKey(KEY_NEWSINFO_SUBSCENE_NEWS)) {
                newsInfoSubsceneNews = bundle.getInt(KEY_NEWSINFO_SUBSCENE_NEWS);
            }
        } else {
            newsInfoSubsceneNews = newsInfoSubsceneNews_;
        }

        int newsInfoSubsceneAd_ = SdkConfig.getNewsInfoPageSubsceneAd();
        if (newsInfoSubsceneAd_ == 0) {
            if (bundle.containsKey(KEY_NEWSINFO_SUBSCENE_AD)) {
                newsInfoSubsceneAd = bundle.getInt(KEY_NEWSINFO_SUBSCENE_AD);
            }
        } else {
            newsInfoSubsceneAd = newsInfoSubsceneAd_;
        }

        Boolean debug_ = SdkConfig.isDebug();
        if (debug_ == null) {
            if (bundle.containsKey(KEY_IS_DEBUG)) {
                debug = bundle.getBoolean(KEY_IS_DEBUG);
            }
        } else {
            debug = debug_;
        }

        Boolean testEnv_ = SdkConfig.isTestEnv();
        if (testEnv_ == null) {
            if (bundle.containsKey(KEY_IS_TEST_ENV)) {
                testEnv = bundle.getBoolean(KEY_IS_TEST_ENV);
            }
        } else {
            testEnv = testEnv_;
        }

        Boolean demoMode2 = SdkConfig.isDemoMode();
        if (demoMode2 == null) {
            if (bundle.containsKey(KEY_IS_DEMO_MODE)) {
                demoMode = bundle.getBoolean(KEY_IS_DEMO_MODE);
            }
        } else {
            demoMode = demoMode2;
        }

        // From here the feature switches come only from the Bundle, so values set earlier through
        // setSupportShareV1, setSupportShareV2 or setSupportShareType are replaced whenever the
        // key is present.
        if (bundle.containsKey(KEY_IS_SUPPORT_DOWNLOAD)) {
            supportDownload = bundle.getBoolean(KEY_IS_SUPPORT_DOWNLOAD);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_LOGIN)) {
            supportLogin = bundle.getBoolean(KEY_IS_SUPPORT_LOGIN);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_SHARE_V1)) {
            supportShareV1 = bundle.getBoolean(KEY_IS_SUPPORT_SHARE_V1);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_SHARE_V2)) {
            supportShareV2 = bundle.getBoolean(KEY_IS_SUPPORT_SHARE_V2);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_SHARE_TYPE)) {
            supportShareType = bundle.getInt(KEY_IS_SUPPORT_SHARE_TYPE);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_STARTACTIVITY)) {
            supportStartActivity = bundle.getBoolean(KEY_IS_SUPPORT_STARTACTIVITY);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_CUSTOM_PREF)) {
            supportCustomPref = bundle.getBoolean(KEY_IS_SUPPORT_CUSTOM_PREF);
        }

        if (bundle.containsKey(KEY_IS_SUPPORT_FAVOURITE)) {
            supportFavourite = bundle.getBoolean(KEY_IS_SUPPORT_FAVOURITE);
        }
        if (bundle.containsKey(KEY_IS_SUPPORT_FOCUS)) {
            supportFocus = bundle.getBoolean(KEY_IS_SUPPORT_FOCUS);
        }
        if (bundle.containsKey(KEY_IS_SUPPORT_AUTOORIENTATION)) {
            supportAutoOrientation = bundle.getBoolean(KEY_IS_SUPPORT_AUTOORIENTATION);
        }
        // Unlike the fields above, networkTraffic never keeps its old value: it is the Bundle's
        // int or 1.
        if (bundle.containsKey(KEY_NETWORK_TRAFFIC_MODE)) {
            networkTraffic = bundle.getInt(KEY_NETWORK_TRAFFIC_MODE);
        } else {
            networkTraffic = 1;
        }
        Boolean supportNativeWeb_ = SdkConfig.isSupportNativeWeb();
        if (supportNativeWeb_ == null) {
            if (bundle.containsKey(KEY_IS_SUPPORT_NATIVEWEB)) {
                supportNativeWeb = bundle.getBoolean(KEY_IS_SUPPORT_NATIVEWEB);
            }
        } else {
            supportNativeWeb = supportNativeWeb_;
        }
        // Resolved before the check at the end of this method, which decides ApkDownloadManager
        // registration from it.
        Boolean supportCustomMvadDownload_ = SdkConfig.isSupportCustomMvadDownload();
        if (supportCustomMvadDownload_ == null) {
            if (bundle.containsKey(KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD)) {
                supportCustomMvadDownload = bundle.getBoolean(KEY_IS_SUPPORT_CUSTOM_MVAD_DOWNLOAD);
            }
        } else {
            supportCustomMvadDownload = supportCustomMvadDownload_;
        }

        Boolean disableCloudPolicy_ = SdkConfig.isDisableCloudPolicy();
        if (disableCloudPolicy_ == null) {
            if (bundle.containsKey(KEY_DISABLE_CLOUD_POLICY)) {
                disableCloudPolicy = bundle.getBoolean(KEY_DISABLE_CLOUD_POLICY);
            }
        } else {
            disableCloudPolicy = disableCloudPolicy_;
        }

        // Uses the value just resolved, so the registration reflects the settings of this call.
        if (!supportCustomMvadDownload) {
            ApkDownloadManager.register(context);
        }
    }

    /**
     * Stops the subsystems started by init in the same order. Static fields, callbacks and
     * pluginInfos are left as they are, so getters keep returning their last values.
     */
    public static void uninit(Context context) {
        DownloadReceiverManager.unregister(context);
        NotifyReceiverManager.unregister(context);
        LoginManager.unregister(context);
        ShareManager.unregister(context);
        ScreenMonitor.unregister(context);
        PolicyConfig.warmUp(context);
        NewsChannelManager.release(context);
        RequestScheduler.init(context);
        ThemeManager.uninit();
        SceneBackgroundManager.clear();
        ViewStateManager.release();
        InViewNewsManager.unregisterReceiver(context);
        InViewNewsControl.uninit(context);

        // Mirrors the conditional registration at the end of init, reading
        // supportCustomMvadDownload as it stands when uninit runs.
        if (!supportCustomMvadDownload) {
            ApkDownloadManager.unregister(context);
        }
    }

    /**
     * Returns null before init.
     */
    public static Context getContext() {
        return appContext;
    }

    public static boolean isOpenSdkMode() {
        return openSdkMode;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAppSecret() {
        return appSecret;
    }

    public static String getMarket() {
        return market;
    }

    public static String getProduct() {
        return product;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static boolean isDemoMode() {
        return demoMode;
    }

    public static boolean isSupportDownload() {
        return supportDownload;
    }

    public static boolean isSupportLogin() {
        return supportLogin;
    }

    public static boolean isSupportShareV1() {
        return supportShareV1;
    }

    public static boolean isSupportShareV2() {
        return supportShareV2;
    }

    /**
     * True when either share version is enabled, e.g. V1 false and V2 true gives true.
     */
    public static boolean isSupportShareAny() {
        return isSupportShareV1() || isSupportShareV2();
    }

    public static boolean isSupportStartActivity() {
        return supportStartActivity;
    }

    public static boolean isSupportCustomPref() {
        return supportCustomPref;
    }

    public static int getSupportShareType() {
        return supportShareType;
    }

    public static boolean isSupportCustomMvadDownload() {
        return supportCustomMvadDownload;
    }

    /**
     * Returns the flag resolved from SdkConfig or KEY_DISABLE_CLOUD_POLICY; false if neither set
     * it.
     */
    public static boolean disableCloudPolicy() {
        return disableCloudPolicy;
    }

    public static String getTtSecretKey() {
        return ttSecretKey;
    }

    /**
     * Returns ttPartner, resolved from SdkConfig or KEY_TT_PARTENER.
     */
    public static String getTtParter() {
        return ttPartner;
    }

    /**
     * Declared after their getters but filled in updateParams like appKey, with the same
     * SdkConfig-first precedence.
     */
    private static String ttSecretKey;

    private static String ttPartner;

    /**
     * Device getters return what the last init collected: null or 0 before init or when that
     * lookup threw.
     */
    public static String getMid() {
        return mid;
    }

    public static String getImei() {
        return imei;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getCombo() {
        return combo;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Returns Base64 text rather than the raw manufacturer name; the same holds for getModel,
     * getBrand and getUserAgent.
     */
    public static String getMaker() {
        return maker;
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getOs() {
        return os;
    }

    public static String getOsv() {
        return osv;
    }

    /**
     * The time init ran, not a time read from the package manager.
     */
    public static long getInstalledTime() {
        return installedTime;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static String getMacAddress() {
        return macAddress;
    }

    public static String getLanguage() {
        return language;
    }

    public static String getAndroidId() {
        return androidId;
    }


    public static float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Constant string, separate from the host app version returned by getVersion.
     */
    public static String getNewsSdkVersion() {
        return "1.1.7";
    }

    public static ShareInterface getShareInterface() {
        return shareInterface;
    }

    public static LoginInterface getLoginInterface() {
        return loginInterface;
    }

    public static AppDownloadInterface getDownloadInterface() {
        return downloadInterface;
    }

    public static StartActivityInterface getStartActivityInterface() {
        return startActivityInterface;
    }

    public static PrefInterface getPrefInterface() {
        return prefInterface;
    }

    public static FavouriteInterface getFavouriteInterface() {
        return favouriteInterface;
    }

    public static ThemeChangeMonitor getThemeChangeMonitor() {
        return themeChangeMonitor;
    }

    public static BackgroundChangeMonitor getBackgroundChangeMonitor() {
        return backgroundChangeMonitor;
    }

    public static ReturnToHomeInterface getReturnHomeInterface() {
        return returnToHomeInterface;
    }

    public static String getPkgName() {
        return pkgName;
    }

    /**
     * Returns the stored HashMap itself, not a copy, so changes made by a caller alter the
     * versions kept here.
     */
    public static Map<String, Integer> getPluginInfos() {
        return pluginInfos;
    }

    /**
     * Scene getters return the values resolved in updateParams; 0 when neither SdkConfig nor the
     * Bundle supplied one.
     */
    public static int getAppInfoPageScene() {
        return appInfoScene;
    }

    public static int getAppInfoPageSubscene() {
        return appInfoSubscene;
    }

    public static int getVideoInfoPageScene() {
        return videoInfoScene;
    }

    public static int getVideoInfoPageSubsceneNews() {
        return videoInfoSubsceneNews;
    }

    public static int getVideoInfoPageSubsceneAd() {
        return videoInfoSubsceneAd;
    }

    public static int getNewsInfoPageScene() {
        return newsInfoScene;
    }

    public static int getNewsInfoPageSubsceneNews() {
        return newsInfoSubsceneNews;
    }

    public static int getNewsInfoPageSubsceneAd() {
        return newsInfoSubsceneAd;
    }


    public static boolean isSupportFavourite() {
        return supportFavourite;
    }


    public static boolean isSupportFocus() {
        return supportFocus;
    }


    public static boolean isSupportAutoOrientation() {
        return supportAutoOrientation;
    }

    public static boolean isSupportNativeWeb() {
        return supportNativeWeb;
    }

    /**
     * Operator type from OperatorUtils, or 0 before init or when that call threw.
     */
    public static int getCarrier() {
        return carrier;
    }

    /**
     * 0 before the first updateParams; afterwards it is the Bundle's KEY_NETWORK_TRAFFIC_MODE
     * value or 1.
     */
    public static int getNetworkTraffic() {
        return networkTraffic;
    }

}
