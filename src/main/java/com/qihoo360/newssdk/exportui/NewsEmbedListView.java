/*
 * Embeds the SDK's news list as a view that a host screen either declares in a layout or starts by
 * hand, and forwards host lifecycle events to PageRegistry keyed by its scene and subscene.
 * Configuration comes from XML attributes in the three-argument constructor, which marks the view
 * for automatic start, or from a Bundle passed to manualStart, which is ignored once the XML path
 * has set autoStart. Both paths end in addSearchBar, which runs once: it registers the view with
 * PageStarter, starts and shows the list, and schedules a LoopHandler timer that notifies the
 * registry every minute. Setter methods write per-scene display flags into ThemeManager and
 * ViewStateManager, while the channel-jump and title-position calls throw RuntimeException.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.portal.NewsPortalSingleView;
import com.qihoo360.newssdk.page.helper.NewsViewCallback;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.helper.PageRegistry;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedListView extends NewsPortalSingleView implements LifeCycleInterface,
        StartInterface, NewsViewCallback {
    /**
     * Read once when the class loads; when false, every log call below is skipped.
     */
    private static final boolean debug2 = NewsSDK.isDebug();

    /**
     * Drives the periodic timer and holds the view through a WeakReference, so a queued message
     * does not keep the view reachable; once the view is collected, the next message returns early
     * and the loop ends.
     */
    static class LoopHandler extends Handler {
        public static final int MSG_ON_TIMER = 0;
        /**
         * 1000 * 10 * 6 = 60000 ms, so ticks come one minute apart.
         */
        public static final int LOOP_CHECK_TIME = 1000 * 10 * 6;

        private final WeakReference<NewsEmbedListView> viewRef;

        public LoopHandler(NewsEmbedListView fragment) {
            viewRef = new WeakReference<NewsEmbedListView>(fragment);
        }

        @Override
        public void handleMessage(final Message msg) {
            NewsEmbedListView fragment = viewRef.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_TIMER:
                    // Drops any other queued tick first, so even if the timer was posted twice
                    // only one chain of one-minute messages survives.
                    removeMessages(MSG_ON_TIMER);
                    fragment.refreshOnShow();
                    // Re-posting after the notify keeps the loop going; the first message is
                    // posted by addSearchBar.
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
            }
        }
    }

    /**
     * Reads no attributes, so autoStart stays false and the host must call manualStart.
     */
    public NewsEmbedListView(Context context) {
        super(context);
    }

    public NewsEmbedListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The field initializers for loopHandler, innerStarted and autoStart run right after super
     * returns and before this body, so setting autoStart here is not undone by its false
     * initializer.
     */
    public NewsEmbedListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = array.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = array.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = array.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int referScene = array.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int referSubscene = array.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // Defaults are title position 100 and theme -1 when the attributes are unset; the theme
        // value is applied only when the attribute is present.
        int sceneTitlePos = array.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int sceneTheme = array.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        boolean forceHideIgnoreButton = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        int customViewWidth = array.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        String stype = array.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        boolean supportReturnHome = array.getBoolean(R.styleable.NewsSDKAttr_newssdk_support_return_home, false);
        // A positive scene is what turns XML configuration on; with scene 0 or absent, none of the
        // values are stored and the view waits for manualStart.
        if (scene > 0) {
            this.commData.scene = scene;
            this.commData.subscene = subscene;
            this.commData.referScene = referScene;
            this.commData.referSubscene = referSubscene;
            // The root scene and subscene start out equal to the scene and subscene themselves.
            this.commData.rootScene = scene;
            this.commData.rootSubscene = subscene;
            this.commData.enablePullToRefresh = enablePullToRefresh;
            this.commData.enableInviewSearchbar = enableInviewSearchbar;
            this.commData.customViewWidth = customViewWidth;
            this.commData.forceIgnorePadding = forceIgnorePadding;
            this.commData.stype = stype;
            this.commData.supportReturnHome = supportReturnHome;
            this.channel = channel;
            this.sceneTitlePos = sceneTitlePos;
            // The hasValue checks mean only attributes written in the layout change the shared
            // per-scene state; missing ones leave whatever ThemeManager or ViewStateManager
            // already holds for this scene and subscene.
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, sceneTheme);
            }
            // Read after the optional set, so the style reflects a theme just given in XML.
            this.themeStyle = ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene);
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, forceHideIgnoreButton);
            }
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, forceJumpVideoDetail);
            }
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, forceShowOnTop);
            }
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, forceShowFullscreen);
            }
            if (array.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, enableNoImageMode);
            }
            autoStart = true;
        }
        // Recycled only after every read, including the hasValue checks above.
        array.recycle();
    }

    /**
     * Created during field initialization and bound to this instance; the same handler carries
     * every tick for the view's lifetime.
     */
    private final LoopHandler loopHandler = new LoopHandler(this);
    /**
     * innerStarted becomes true once addSearchBar has run; autoStart is true only when XML
     * supplied a positive scene.
     */
    private boolean innerStarted = false;
    private boolean autoStart = false;
    private int themeStyle;
    private int sceneTitlePos;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // XML-configured views start when attached; the innerStarted guard in addSearchBar keeps a
        // later attach from starting the view again.
        if (autoStart) {
            addSearchBar();
        }
    }

    /**
     * 调用本方法设置参数并启动
     */
    @Override
    public void manualStart(Bundle args) {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "manualStart");
        }
        // Once XML configuration has set autoStart, the whole Bundle is ignored, including its
        // initial templates.
        if (!autoStart) {
            commData.scene = NewsExportArgsUtil.fetchScene(args);
            commData.subscene = NewsExportArgsUtil.fetchSubscene(args);
            commData.referScene = NewsExportArgsUtil.fetchReferScene(args);
            commData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(args);
            commData.rootScene = NewsExportArgsUtil.fetchScene(args);
            commData.rootSubscene = NewsExportArgsUtil.fetchSubscene(args);
            commData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(args);
            commData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(args);
            commData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(args);
            commData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(args);
            commData.stype = NewsExportArgsUtil.fetchCustomStype(args);
            this.channel = NewsExportArgsUtil.fetchChannel(args);
            this.sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(args);
            int themeid = NewsExportArgsUtil.fetchSceneTheme(args);
            // These raw keys mirror the XML hasValue checks: a flag is written only when the
            // Bundle carries its key, so absent keys keep the existing per-scene settings.
            if (args.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, themeid);
            }
            this.themeStyle = ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene);
            if (args.containsKey("extra_key_force_hide_ignore_button")) {
                ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(args));
            }
            if (args.containsKey("extra_key_force_jump_video_detail")) {
                ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(args));
            }
            if (args.containsKey("extra_key_force_show_on_top")) {
                ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceShowOnTop(args));
            }
            if (args.containsKey("extra_key_force_show_fullscreen")) {
                ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(args));
            }
            if (args.containsKey("extra_key_enable_no_image_mode")) {
                ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(args));
            }
            // Must follow the field assignments, because registration uses scene, subscene and
            // channel; on a second manualStart it does nothing, but the fields above and the
            // templates below are still applied.
            addSearchBar();
            String cacheNewsListString = NewsExportArgsUtil.fetchInitialTemplateList(args);
            // The initial templates are placed on top after the list has been started and shown.
            addOnTop(cacheNewsListString);
        }
    }

    /**
     * Parses the JSON string into per-item strings, deserializes each one and keeps only the
     * non-null templates; for example, three strings of which one fails to deserialize yield two
     * templates. refreshOnTop is called even when the list stays empty.
     */
    @Override
    public void addOnTop(String newsListString) {
        List<BaseTemplate> newsList = new ArrayList<BaseTemplate>();
        List<String> newsStringList = NewsExportArgsUtil.conventJsonStringToListData(newsListString);
        if (newsStringList != null && newsStringList.size() > 0) {
            for (String newsString : newsStringList) {
                BaseTemplate data = TemplateFactory.deserialize(newsString);
                if (data != null) {
                    newsList.add(data);
                }
            }
        }
        refreshOnTop(newsList);
    }

    @Override
    public void addOnTop(Bundle args) {
        String cacheNewsListString = NewsExportArgsUtil.fetchInitialTemplateList(args);
        addOnTop(cacheNewsListString);
    }

    /**
     * Builds the template list the same way as addOnTop(String) and hands it to refreshOnTop of
     * this view's list.
     */
    @Override
    public void addOnChannelTop(String channel, String newsListString) {
        List<BaseTemplate> newsList = new ArrayList<BaseTemplate>();
        List<String> newsStringList = NewsExportArgsUtil.conventJsonStringToListData(newsListString);
        if (newsStringList != null && newsStringList.size() > 0) {
            for (String newsString : newsStringList) {
                BaseTemplate data = TemplateFactory.deserialize(newsString);
                if (data != null) {
                    newsList.add(data);
                }
            }
        }
        refreshOnTop(newsList);
    }

    @Override
    public void addOnChannelTop(String channel, Bundle args) {
        String cacheNewsListString = NewsExportArgsUtil.fetchInitialTemplateList(args);
        addOnChannelTop(channel, cacheNewsListString);
    }

    /**
     * Runs the start sequence at most once per instance: it registers this view with PageStarter
     * under its scene, subscene and channel, schedules the first timer tick one minute ahead, and
     * then calls start and show.
     */
    private void addSearchBar() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "innerStart");
        }
        if (!innerStarted) {
            // The flag is set before the work, so any call that arrives while start or show is
            // running is also a no-op.
            innerStarted = true;
            PageStarter.register(commData.scene, commData.subscene, channel, this);
            loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER, LoopHandler.LOOP_CHECK_TIME);
            start();
            show();
        }
    }

    @Override
    public List<String> getViewDatas() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "getViewDatas");
        }
        return null;
    }

    @Override
    public void callOnCreate() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnCreate");
        }
    }

    @Override
    public void callOnNewIntent() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnNewIntent");
        }
    }

    /**
     * The lifecycle calls keep no state of their own; each is forwarded to PageRegistry under this
     * view's scene and subscene, so they depend on a scene having been set by XML or manualStart.
     */
    @Override
    public void callOnDestroy() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnDestroy");
        }
        PageRegistry.notifyDestroy(commData.scene, commData.subscene);
    }

    @Override
    public void callOnPause() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnPause");
        }
        PageRegistry.notifyPause(commData.scene, commData.subscene);
    }

    @Override
    public void callOnResume() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnResume");
        }
        PageRegistry.notifyResume(commData.scene, commData.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnBackPressed");
        }
        // Returns whatever the registry reports for this scene and subscene.
        return PageRegistry.notifyBackPressed(commData.scene, commData.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "callOnFocus");
        }
        PageRegistry.notifyFocus(commData.scene, commData.subscene, hasFocus);
    }

    /**
     * Called only from LoopHandler, once a minute; it forwards the tick to PageRegistry.
     */
    private void refreshOnShow() {
        if (NewsEmbedListView.debug2) {
            Log.d("NewsEmbedListView", "handleTimer");
        }
        PageRegistry.notifyTimer(commData.scene, commData.subscene);
    }

    /**
     * Returns true when the list is missing, holds no real rows, or shows its first row flush with
     * the top edge, and false otherwise. Real rows exclude header and footer views: an adapter
     * count of 3 with one header and one footer gives 1 row, so the scroll position is checked
     * next.
     */
    @Override
    public boolean enableIntentcept() {
        if (listView != null) {
            int realCount = listView.getAdapter().getCount() - listView.getHeaderViewsCount() - listView.getFooterViewsCount();
            if (realCount == 0) {
                return true;
            }
            // Position 0 alone is not enough: the first child must also sit at offset 0, so a
            // partly scrolled first row returns false.
            if (listView.getFirstVisiblePosition() == 0 && listView.getChildAt(0).getTop() == 0) {
                return true;
            }
        } else {
            return true;
        }
        return false;
    }

    // ==========================================================
    //                    类似 NEWSSDK 调用
    // ==========================================================

    public boolean canJumpToChannel(String channel) {
        // Channel-level operations are unsupported by this view and throw RuntimeException, so
        // callers must not invoke them on it.
        throw new RuntimeException("NewsEmbedListView not support canJumpToChannel");
    }

    /**
     * The refresh argument chooses between jump2TopAndRefresh and a plain jump2Top.
     */
    public void jumpToTop(boolean refresh) {
        if (refresh) {
            jump2TopAndRefresh();
        } else {
            jump2Top();
        }
    }

    @Override
    public void jumpToChannelTop(String channel, boolean refresh) {
        throw new RuntimeException("NewsEmbedListView not support jumpToChannelTop");
    }

    @Override
    public void jumpToChannelInner(String channel, boolean refresh) {
        throw new RuntimeException("NewsEmbedListView not support jumpToChannelInner");
    }

    @Override
    public void changeSceneTitlePos(int pos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    @Override
    public void changeSceneTheme(int themeId) {
        // Writes the theme id for this scene and subscene into ThemeManager.
        ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, themeId);
    }

    @Override
    public void forceHideIgnoreButton(boolean enable) {
        // This setter and the other force and mode setters write into ViewStateManager keyed by
        // scene and subscene, the same store that the start paths fill from XML or the Bundle.
        ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, enable);
    }

    @Override
    public void forceJumpVideoDetail(boolean enable) {
        ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, enable);
    }


    @Override
    public void forceShowOnTop(boolean enable) {
        ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, enable);
    }

    @Override
    public void forceShowFullscreen(boolean enable) {
        ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, enable);
    }


    @Override
    public void enableNoImageMode(boolean enable) {
        ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, enable);
    }

    @Override
    public void jumpToTopInner(String channel, boolean refresh) {
        // Acts only when the given channel equals the one set at start; calls for other channels
        // are ignored.
        if (this.channel.equals(channel)) {
            jumpToTop(refresh);
        }
    }

    @Override
    public void changeStype(String stype) {
        // Only the stored value changes; nothing is reloaded here.
        commData.stype = stype;
    }
}
