package com.qihoo360.newssdk.view.launch;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.export.StartActivityInterface;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.AdWebViewPage;
import com.qihoo360.newssdk.page.NewsNativeWebPage;
import com.qihoo360.newssdk.page.NewsWebViewPage;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.NewsWebView;
import com.qihoo360.newssdk.view.ContainerConst;
import com.qihoo360.newssdk.view.action.UrlFilter;

/**
 * Public entry for starting the SDK pages.
 * The several names of one meaning are the names the callers use.
 * Each launcher first tries the host's StartActivityInterface when NewsSDK allows it. Otherwise it
 * falls back to an explicit Intent for a class in the NewsSDK.getPkgName() package.
 */
public class ActivityLauncher {

    private static final String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";
    private static final String KEY_START_POSITION = "key_start_position";

    // ---- pages started by Bundle

    public static boolean launchChannelEdit(Context context, Bundle bundle) {
        return startActivityByName(context, ContainerConst.ACTIVITY_CHANNEL_EDITOR_PAGE, bundle);
    }

    public static boolean startSelectCity(Context context, Bundle bundle) {
        return startActivityByName(context, ContainerConst.ACTIVITY_CITYLIST_PAGE, bundle);
    }

    public static boolean launchSubChannel(Context context, Bundle bundle) {
        return startActivityByName(context, ContainerConst.ACTIVITY_SUBCHANNEL_PAGE, bundle);
    }

    public static boolean startImagePage(Context context, Bundle bundle) {
        return startActivityByName(context, ContainerConst.ACTIVITY_IMAGE_PAGE, bundle);
    }

    public static boolean startCommentInfoPage(Activity activity, Bundle bundle) {
        return startActivityByName(activity, ContainerConst.ACTIVITY_COMMENT_INFO_PAGE, bundle);
    }

    /** the video page */
    public static boolean launch(Context context, Bundle bundle) {
        return startActivityByName(context, ContainerConst.ACTIVITY_VIDEO_PAGE, bundle);
    }

    // ---- an url in the SDK web page

    public static boolean openUrl(Context context, String url, Bundle bundle) {
        return startWebPageActivity(context, url, bundle);
    }

    public static boolean launch(Context context, String url, Bundle bundle) {
        return openUrl(context, url, bundle);
    }

    public static boolean launchUrl(Context context, String url, Bundle bundle) {
        return openUrl(context, url, bundle);
    }

    public static boolean openPage(Context context, String url, Bundle bundle) {
        return openUrl(context, url, bundle);
    }

    // ---- an url in the ad web page

    public static boolean openUrl(Context context, String url, BaseTemplate template) {
        return startAdWebPageActivity(context, url, template, null);
    }

    public static boolean launch(Context context, String url, BaseTemplate template) {
        return openUrl(context, url, template);
    }

    public static boolean launchPath(Context context, String url, BaseTemplate template) {
        return openUrl(context, url, template);
    }

    // ---- an article

    public static boolean openNews(Context context, NewsItem newsItem) {
        return startNewsActivity(context, newsItem, null);
    }

    public static boolean launch(Context context, NewsItem newsItem) {
        return openNews(context, newsItem);
    }

    public static boolean openDetail(Context context, NewsItem newsItem) {
        return openNews(context, newsItem);
    }

    public static boolean openH5Page(Context context, NewsItem newsItem) {
        return openNews(context, newsItem);
    }

    /** the native gallery (NewsImagePage) */
    public static boolean openNativePage(Context context, NewsItem newsItem) {
        return startActivityWithTemplate(context, ContainerConst.ACTIVITY_IMAGE_PAGE, newsItem, null);
    }

    /** the video detail page, starting at the given position (ms) */
    public static boolean openDetailPage(Context context, NewsItem newsItem, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_START_POSITION, position);
        bundle.putString(KEY_SCENE_COMM_DATA, newsItem.toSceneComm().toJsonString());
        return startActivityWithTemplate(context, ContainerConst.ACTIVITY_VIDEO_PAGE, newsItem, bundle);
    }

    public static boolean launch(Context context, NewsItem newsItem, int position) {
        return openDetailPage(context, newsItem, position);
    }

    // ---- plugin

    public static boolean openTemplate(Context context, String id, NewsItem newsItem) {
        return startPluginActivity(context, id, newsItem, null);
    }

    public static boolean open(Context context, String id, NewsItem newsItem) {
        return openTemplate(context, id, newsItem);
    }

    // ---- related article

    public static boolean launch(Context context, RelateNewsData data) {
        // with its scene data: the page's comment bar and reading time need it
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCENE_COMM_DATA, data.toSceneComm().toJsonString());
        return startRelateNewsActivity(context, data, bundle);
    }

    // ---- app detail (always with scene data: AppDetailActivity reads it)

    public static boolean openAppDetail(Context context, BaseTemplate template) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCENE_COMM_DATA, template.toSceneComm().toJsonString());
        return startActivityWithTemplate(context, ContainerConst.ACTIVITY_APP_DETAIL_PAGE, template, bundle);
    }

    public static boolean startAppDetail(Context context, BaseTemplate template) {
        return openAppDetail(context, template);
    }

    public static boolean launchDetail(Context context, BaseTemplate template) {
        return openAppDetail(context, template);
    }

    public static boolean launch(Context context, AppTemplate template) {
        return openAppDetail(context, template);
    }

    public static boolean openDetail(Context context, MvTemplate template) {
        return openAppDetail(context, template);
    }

    public static boolean openDetailPage(Context context, MvTemplate template) {
        return openAppDetail(context, template);
    }

    // ---- search

    public static boolean launchSearch(Context context, SceneCommData sceneData) {
        Bundle bundle = new Bundle();
        if (sceneData != null) {
            bundle.putString(KEY_SCENE_COMM_DATA, sceneData.toJsonString());
        }
        return startSearchActivity(context, bundle);
    }

    // ---- switch the portal to a channel

    public static boolean openChannel(int scene, int subscene, String code) {
        if (NewsChannelManager.hasChannel(code)) {
            PageStarter.switchChannel(scene, subscene, code);
            return true;
        }
        return false;
    }

    // ---- remove an ignored card from its list

    public static void launch(BaseTemplate template) {
        ItemRemoveRegistry.remove(template);
    }

    public static void notifyIgnored(BaseTemplate template) {
        launch(template);
    }

    public static void ignoreTemplate(BaseTemplate template) {
        launch(template);
    }

    public static void applyIgnore(BaseTemplate template) {
        launch(template);
    }

    public static void launchFeedback(BaseTemplate template) {
        launch(template);
    }

    public static void removeTemplate(BaseTemplate template) {
        launch(template);
    }

    public static void dismissScene(BaseTemplate template) {
        launch(template);
    }

    public static void hideTemplate(BaseTemplate template) {
        launch(template);
    }

    public static void handleIgnore(BaseTemplate template) {
        launch(template);
    }

    public static void ignoreNews(BaseTemplate template) {
        launch(template);
    }

    public static void onTemplateIgnored(BaseTemplate template) {
        launch(template);
    }

    public static void recordIgnore(BaseTemplate template) {
        launch(template);
    }

    public static void notifyItemIgnored(BaseTemplate template) {
        launch(template);
    }

    static boolean startActivityWithTemplate(Context context, String className, BaseTemplate data, Bundle bundle) {
        boolean res = false;
        final Bundle _bundle = new Bundle();
        _bundle.putString("extra_key_initial_template", data.toJsonString());
        if (bundle!=null) {
            // Caller extras are merged last, so a caller key "extra_key_initial_template" replaces
            // the serialized template.
            _bundle.putAll(bundle);
        }
        // active first
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), className, _bundle);
            }
        }
        if (!res) {
            Intent intent = new Intent();
            // The component pairs the host package with the full class name, so the activity must
            // be declared in that package's manifest.
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), className));
            intent.putExtras(_bundle);
            context.startActivity(intent);
        }
        // The result is always true, whichever path started the activity, so callers cannot learn
        // the outcome from it.
        return true;
    }

    static boolean startActivityByName(Context context, String className, Bundle bundle) {
        boolean res = false;
        // active first
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), className, bundle);
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), className));
            intent.putExtras(bundle);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startNewsActivity(Context context, NewsItem newsItem, Bundle bundle) {
        boolean res = false;
        final Bundle _bundle = new Bundle();
        _bundle.putString("extra_key_initial_template", newsItem.toJsonString());
        if (bundle!=null) {
            _bundle.putAll(bundle);
        }

        int relateStyle = parseRelateStyle(newsItem.url);
        String webClsName = NewsWebViewPage.class.getName();
        // Styles 1 and 2 pick NewsNativeWebPage. 0, any other number and an unparseable value keep
        // NewsWebViewPage. The other web launchers repeat this rule.
        if(relateStyle == 1 || relateStyle == 2) {
            webClsName = NewsNativeWebPage.class.getName();
        }
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                // The host gets the url after UrlFilter.replaceUidAndSign. If it declines, it is
                // asked for the chosen page class, and only if that also fails is an explicit
                // Intent sent.
                res = startActivityInterface.startWebViewActivity(context, NewsSDK.getPkgName(), UrlFilter.replaceUidAndSign(newsItem.url), _bundle);
                if (!res) {
                    res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), webClsName, _bundle);
                }
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), webClsName));
            intent.putExtras(_bundle);
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the page. Launchers that
            // omit it need an Activity context, or startActivity throws.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startSearchActivity(Context context, Bundle bundle) {
        boolean res = false;
        Bundle _bundle = new Bundle();
        if (bundle != null) {
            _bundle.putAll(bundle);
        }

        // active first
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchActivity", _bundle);
            }
        }
        if (!res) {
            Intent intent = new Intent();
            // The class is named by a string, not a class reference, yet it is still resolved in
            // the NewsSDK.getPkgName() package.
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchActivity"));
            intent.putExtras(_bundle);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startSearchResultActivity(Context context, Bundle bundle) {
        boolean res = false;
        Bundle _bundle = new Bundle();
        if (bundle != null) {
            _bundle.putAll(bundle);
        }

        // active first
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchResultActivity", _bundle);
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), "com.qihoo.haosou.msosdk.SearchResultActivity"));
            intent.putExtras(_bundle);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startWebPageActivity(Context context, String url, Bundle bundle) {
        Bundle _bundle = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            _bundle.putString("extra_key_initial_url", url);
        }
        if (bundle != null) {
            _bundle.putAll(bundle);
        }

        int relateStyle = parseRelateStyle(url);
        String webClsName = NewsWebViewPage.class.getName();
        if(relateStyle == 1 || relateStyle == 2) {
            webClsName = NewsNativeWebPage.class.getName();
        }
        boolean res = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                // The host web view gets only the filtered url and no extras. The bundle holding
                // the raw url reaches only the page-class fallbacks.
                res = startActivityInterface.startWebViewActivity(context, NewsSDK.getPkgName(), UrlFilter.replaceUidAndSign(url), null);
                if (!res) {
                    res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), webClsName, _bundle);
                }
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), webClsName));
            intent.putExtras(_bundle);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startRelateNewsActivity(Context context, RelateNewsData relateNewsData, Bundle bundle) {
        boolean res = false;
        final Bundle _bundle = new Bundle();
        // Related news travels under "key_relateNews", not the template key the other launchers
        // use.
        _bundle.putString("key_relateNews", relateNewsData.toJsonString());
        if (bundle != null) {
            _bundle.putAll(bundle);
        }

        int relateStyle = parseRelateStyle(relateNewsData.url);
        String webClsName = NewsWebViewPage.class.getName();
        if(relateStyle == 1 || relateStyle == 2) {
            webClsName = NewsNativeWebPage.class.getName();
        }
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startWebViewActivity(context, NewsSDK.getPkgName(), UrlFilter.replaceUidAndSign(relateNewsData.url), _bundle);
                if (!res) {
                    res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), webClsName, _bundle);
                }
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), webClsName));
            intent.putExtras(_bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startWebInfoActivity(Context context, NewsWebView.WebInfoData webInfo) {
        boolean res = false;
        Bundle bundle = new Bundle();
        // Scene data is optional, while web info is always serialized. No caller extras are merged
        // in this launcher.
        if (webInfo.sceneData != null) {
            bundle.putString("extra_key_scene_comm_data", webInfo.sceneData.toJsonString());
        }
        bundle.putString("key_web_info", webInfo.toJsonString());
        int relateStyle = parseRelateStyle(webInfo.url);
        String webClsName = NewsWebViewPage.class.getName();
        if(relateStyle == 1 || relateStyle == 2) {
            webClsName = NewsNativeWebPage.class.getName();
        }
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                res = startActivityInterface.startWebViewActivity(context, NewsSDK.getPkgName(), UrlFilter.replaceUidAndSign(webInfo.url), bundle);
                if (!res) {
                    res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), webClsName, bundle);
                }
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), webClsName));
            intent.putExtras(bundle);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
        return true;
    }

    static boolean startAdWebPageActivity(Context context, String url, BaseTemplate data, Bundle bundle) {
        final Bundle _bundle = new Bundle();
        if (!TextUtils.isEmpty(url)) {
            _bundle.putString("extra_key_initial_url", url);
        }
        if (data != null) {
            _bundle.putString("extra_key_initial_template", data.toJsonString());
        }
        if (bundle != null) {
            _bundle.putAll(bundle);
        }

        boolean res = false;
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                // As in startWebPageActivity, the host web view receives only the filtered url.
                // The url and template extras go only to AdWebViewPage.
                res = startActivityInterface.startWebViewActivity(context, NewsSDK.getPkgName(), UrlFilter.replaceUidAndSign(url), null);
                if (!res) {
                    res = startActivityInterface.startActivity(context, NewsSDK.getPkgName(), AdWebViewPage.class.getName(), _bundle);
                }
            }
        }
        if (!res) {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName(NewsSDK.getPkgName(), AdWebViewPage.class.getName()));
            intent.putExtras(_bundle);
            context.startActivity(intent);
        }
        return true;
    }


    static boolean startPluginActivity(Context context, String id, NewsItem data, Bundle bundle) {
        boolean res = false;
        final Bundle _bundle = new Bundle();
        _bundle.putString("extra_key_initial_template", data.toJsonString());
        if (bundle != null) {
            _bundle.putAll(bundle);
        }
        if (NewsSDK.isSupportStartActivity()) {
            StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
            if (startActivityInterface != null) {
                // If the host lacks support or refuses the plugin id, the item opens as an
                // ordinary news page.
                res = startActivityInterface.startPlugin(context, id, _bundle);
            }
        }
        if (!res) {
            // default news activity
            startNewsActivity(context, data, bundle);
        }
        return true;
    }

    /**
     * 解析url中，处理原生问题
     * @param url
     * @return
     * 0：webview
     * 1:原生
     * 2:纯native页面
     */

    public static int parseRelateStyle(String url){
        // Returns 0 without reading the url when native web is unsupported, so every launcher then
        // opens NewsWebViewPage.
        if(!NewsSDK.isSupportNativeWeb()){
            return 0;
        }

        if (TextUtils.isEmpty(url)){
            return 0;
        }

        //1:原生   2：纯native页面
        int relateResult = 0;
        String relateStyle = "relatestyle=";

        try {
            if(url.contains(relateStyle)){
                int relateStyleIndex = url.indexOf(relateStyle);
                // Only the first "relatestyle=" counts. Its value ends at the next '&', or at the
                // end of the url when no '&' follows.
                int relateStyleEndIndex = url.indexOf("&", relateStyleIndex);
                String mRelateStyle = null;

                if(relateStyleEndIndex > 0){
                    mRelateStyle = url.substring(relateStyleIndex + relateStyle.length(), relateStyleEndIndex);
                }else{
                    mRelateStyle = url.substring(relateStyleIndex+relateStyle.length());
                }
                // Example: "...?id=7&relatestyle=2&x=1" yields "2", so 2. An empty value or one
                // like "2#top" makes Integer.valueOf throw, and the catch below turns that into 0,
                // the plain web view.
                relateResult = Integer.valueOf(mRelateStyle);
            }
        } catch (Throwable e) {
        }

        return relateResult;
    }
}
