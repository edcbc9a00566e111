package com.qihoo360.newssdk.view.launch;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.ContainerConst;

/**
 * Public entry for starting the SDK pages; hands on to the package-private ActivityLauncher2.
 * The several names of one meaning are the names the callers use.
 */
public class ActivityLauncher {

    private static final String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";
    private static final String KEY_START_POSITION = "key_start_position";

    // ---- pages started by Bundle

    public static boolean launchChannelEdit(Context context, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(context, ContainerConst.ACTIVITY_CHANNEL_EDITOR_PAGE, bundle);
    }

    public static boolean startSelectCity(Context context, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(context, ContainerConst.ACTIVITY_CITYLIST_PAGE, bundle);
    }

    public static boolean launchSubChannel(Context context, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(context, ContainerConst.ACTIVITY_SUBCHANNEL_PAGE, bundle);
    }

    public static boolean startImagePage(Context context, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(context, ContainerConst.ACTIVITY_IMAGE_PAGE, bundle);
    }

    public static boolean startCommentInfoPage(Activity activity, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(activity, ContainerConst.ACTIVITY_COMMENT_INFO_PAGE, bundle);
    }

    /** the video page */
    public static boolean launch(Context context, Bundle bundle) {
        return ActivityLauncher2.startActivityByName(context, ContainerConst.ACTIVITY_VIDEO_PAGE, bundle);
    }

    // ---- an url in the SDK web page

    public static boolean openUrl(Context context, String url, Bundle bundle) {
        return ActivityLauncher2.startWebPageActivity(context, url, bundle);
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
        return ActivityLauncher2.startAdWebPageActivity(context, url, template, null);
    }

    public static boolean launch(Context context, String url, BaseTemplate template) {
        return openUrl(context, url, template);
    }

    public static boolean launchPath(Context context, String url, BaseTemplate template) {
        return openUrl(context, url, template);
    }

    // ---- an article

    public static boolean openNews(Context context, NewsItem newsItem) {
        return ActivityLauncher2.startNewsActivity(context, newsItem, null);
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
        return ActivityLauncher2.startActivityWithTemplate(context, ContainerConst.ACTIVITY_IMAGE_PAGE, newsItem, null);
    }

    /** the video detail page, starting at the given position (ms) */
    public static boolean openDetailPage(Context context, NewsItem newsItem, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_START_POSITION, position);
        bundle.putString(KEY_SCENE_COMM_DATA, newsItem.toSceneComm().toJsonString());
        return ActivityLauncher2.startActivityWithTemplate(context, ContainerConst.ACTIVITY_VIDEO_PAGE, newsItem, bundle);
    }

    public static boolean launch(Context context, NewsItem newsItem, int position) {
        return openDetailPage(context, newsItem, position);
    }

    // ---- plugin

    public static boolean openTemplate(Context context, String id, NewsItem newsItem) {
        return ActivityLauncher2.startPluginActivity(context, id, newsItem, null);
    }

    public static boolean open(Context context, String id, NewsItem newsItem) {
        return openTemplate(context, id, newsItem);
    }

    // ---- related article

    public static boolean launch(Context context, RelateNewsData data) {
        // with its scene data: the page's comment bar and reading time need it
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCENE_COMM_DATA, data.toSceneComm().toJsonString());
        return ActivityLauncher2.startRelateNewsActivity(context, data, bundle);
    }

    // ---- app detail (always with scene data: AppDetailActivity reads it)

    public static boolean openAppDetail(Context context, BaseTemplate template) {
        Bundle bundle = new Bundle();
        bundle.putString(KEY_SCENE_COMM_DATA, template.toSceneComm().toJsonString());
        return ActivityLauncher2.startActivityWithTemplate(context, ContainerConst.ACTIVITY_APP_DETAIL_PAGE, template, bundle);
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
        return ActivityLauncher2.startSearchActivity(context, bundle);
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
}
