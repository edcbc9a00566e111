/*
 * A vertical LinearLayout that embeds the news portal page for one scene/subscene pair. It is set
 * up either from XML attributes, which makes it start by itself once attached, or from a Bundle
 * passed to manualStart. In both cases innerStart runs the one-time setup: fetching, timer,
 * inflation and creation of the page controller. The host forwards activity lifecycle and focus
 * calls, which record activityStatus and focusStatus. The timer reads these fields to decide
 * whether reading time counts, and showNews reads them to decide whether a popup may appear.
 * Methods that use pageController need innerStart to have run first, because the controller is
 * created only there.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.InViewNewsListener;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.TimeCalcManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.dialog.PopupHelper;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.location.RequestScheduler;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.CityListActivity;
import com.qihoo360.newssdk.page.manager.ActivityCallbackRegistry;
import com.qihoo360.newssdk.page.helper.NewsViewCallback;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.portal.NewsPortalViewHelper;
import com.qihoo360.newssdk.page.portal.PortalMediaView;
import com.qihoo360.newssdk.storage.SdkStatusStore;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedPortalView extends LinearLayout implements DisplayStateListener,
    InViewNewsListener, LifeCycleInterface, StartInterface, ActivityCallbackRegistry.Callback, NewsViewCallback {

    /**
     * Read once when the class loads. It gates every debug log in this class and in
     * MediaUpdateCallback.
     */
    static final boolean debug = NewsSDK.isDebug();
    private NewsPortalViewHelper pageController;
    private boolean started = false;
    private boolean autoStart = false;
    private final SceneCommData sceneData = new SceneCommData();
    private int sceneTitlePos;
    private int themeStyle;
    private int timerCount = 0;

    private String channel;

    /**
     * One handler per view. It carries the repeating timer, the channel-guide request and
     * media-update messages posted from MediaUpdateCallback.
     */
    final LoopHandler loopHandler = new LoopHandler(this);

    /**
     * 0 until the host calls in. Create and new intent set 1, pause sets 2, resume sets 3, destroy
     * sets 4. Only 2 and 4 block time counting and popups.
     */
    private int activityStatus = 0;
    /**
     * 0 while the host reports focus and 1 after it reports focus lost. It only has an effect when
     * NewsSDK.isSupportFocus() is true.
     */
    private int focusStatus = 0;
    private Context context;

    /**
     * Holds the view through a WeakReference, so queued or delayed messages do not keep a detached
     * view alive. Once the view is collected, every message is dropped.
     */
    static class LoopHandler extends Handler {
        private final WeakReference<NewsEmbedPortalView> viewRef;
        public static final int MSG_ON_TIMER = 0;
        public static final int MSG_NEW_CHANNEL_GUIDE = 1;
        public static final int MSG_CHECK_MEDIA_UPDATE = 2;
        /**
         * The timer period in milliseconds, which is 10 seconds. handleTimer credits exactly 10
         * seconds per tick, so the two values must stay in step.
         */
        public static final int LOOP_CHECK_TIME = 10 * 1000;

        public LoopHandler(NewsEmbedPortalView view) {
            viewRef = new WeakReference<NewsEmbedPortalView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedPortalView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_TIMER:
                    // Clears any other pending tick before handling this one, so a second timer
                    // chain cannot build up and double the tick rate.
                    removeMessages(MSG_ON_TIMER);
                    view.handleTimer();
                    // Re-posts itself after each tick, which makes the timer run forever once
                    // innerStart sends the first delayed message.
                    sendEmptyMessageDelayed(MSG_ON_TIMER, LOOP_CHECK_TIME);
                    break;
                case MSG_NEW_CHANNEL_GUIDE:
                    view.showChannelGuide();
                    break;
                case MSG_CHECK_MEDIA_UPDATE:
                    view.handleMediaUpdate(msg);
                    break;
                default:
                    break;
            }
        }

    }

    /**
     * Leaves the scene at 0 and autoStart false, so this view shows nothing until manualStart
     * supplies a scene.
     */
    public NewsEmbedPortalView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NewsEmbedPortalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The XML path. A positive newssdk_scene turns on autoStart and fills sceneData. Scene 0,
     * which is also the default, ignores every other attribute and waits for manualStart.
     */
    public NewsEmbedPortalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        this.context = context;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int refer_scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int refer_subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // Unset values fall back to these defaults: title position 100, theme -1, pull-to-refresh
        // on, and every force or no-image flag off.
        int titlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int themeId = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        boolean forceHideIgnoreButton = a
            .getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail =
            a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen =
            a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode =
            a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        int customViewWidth = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding =
            a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        String stype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        boolean supportReturnHome =
            a.getBoolean(R.styleable.NewsSDKAttr_newssdk_support_return_home, false);

        if (scene > 0) {
            autoStart = true;
            sceneData.isPortal = true;
            sceneData.scene = scene;
            sceneData.subscene = subscene;
            sceneData.referScene = refer_scene;
            sceneData.referSubscene = refer_subscene;
            sceneData.rootScene = scene;
            sceneData.rootSubscene = subscene;
            sceneData.enablePullToRefresh = enablePullToRefresh;
            sceneData.enableInviewSearchbar = enableInviewSearchbar;
            sceneData.customViewWidth = customViewWidth;
            sceneData.forceIgnorePadding = forceIgnorePadding;
            sceneData.supportReturnHome = supportReturnHome;
            // An empty or missing stype falls back to "portal".
            if (TextUtils.isEmpty(stype)) {
                sceneData.stype = "portal";
            } else {
                sceneData.stype = stype;
            }
            this.channel = channel;
            sceneTitlePos = titlePos;
            // Each per-scene override is written only when the attribute is set explicitly. An
            // absent attribute leaves whatever ThemeManager or ViewStateManager already holds for
            // this scene, instead of resetting it to the default read above.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(sceneData.scene, sceneData.subscene, themeId);
            }
            // Read after the optional set just above, so a theme given in XML is picked up here.
            // Otherwise the scene's existing theme is used.
            themeStyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene);

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                ViewStateManager.setForceHideIgnoreButton(sceneData.scene, sceneData.subscene,
                    forceHideIgnoreButton);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                ViewStateManager.setForceJumpVideoDetail(sceneData.scene, sceneData.subscene,
                    forceJumpVideoDetail);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                ViewStateManager.setForceShowOnTop(sceneData.scene, sceneData.subscene, forceShowOnTop);
            }

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                ViewStateManager.setForceShowFullscreen(sceneData.scene, sceneData.subscene, forceShowFullscreen);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                ViewStateManager.setEnableNoImageMode(sceneData.scene, sceneData.subscene, enableNoImageMode);
            }
        }
        // The TypedArray must be recycled after the last read. Every hasValue check above
        // therefore has to stay before this line.
        a.recycle();
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Posts a guide request each time the window regains focus. The guide itself decides
        // whether it is needed.
        if (hasWindowFocus) {
            loopHandler.sendEmptyMessage(LoopHandler.MSG_NEW_CHANNEL_GUIDE);
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoStart) {
            // Only the XML path starts here. Re-attaching is harmless because innerStart runs its
            // body only once.
            innerStart();
        }
    }

    /**
     * One-time setup. The started flag makes repeat calls no-ops, and a scene of 0 skips setup
     * without setting the flag, so a later call with a valid scene can still start.
     */
    private void innerStart() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "innerStart");
        }
        if (!started && sceneData.scene > 0) {
            started = true;
            NewsChannelManager.forceFetchChannels();
            PolicyConfig.fetchPolicy();
            RequestScheduler.prefetchAll();
            // The first tick fires 10 seconds after start, and the handler keeps re-posting it
            // from then on.
            loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_ON_TIMER,
                LoopHandler.LOOP_CHECK_TIME);
            PageStarter.startPage(sceneData.scene, sceneData.subscene, this);
            ThemeManager.registerSceneThemeChange(sceneData.scene, sceneData.subscene,
                this);
            ActivityCallbackRegistry.register(CityListActivity.class.getSimpleName(), this);
            InViewNewsManager.addListener(this);
            // The layout must be inflated before NewsPortalViewHelper is built, since the helper
            // is given this view to work on.
            inflate(getContext(), R.layout.newssdk_page_news_portal_view, this);
            pageController = new NewsPortalViewHelper(this, sceneData, getContext());
            pageController.setTitleHeight(sceneTitlePos);
            this.setOrientation(VERTICAL);
            // A channel from XML or extras opens that channel at once. With none, the controller
            // keeps its own default.
            if (!TextUtils.isEmpty(channel)) {
                pageController.switchToChannel(channel);
            }
            // Applies the style resolved in the constructor or in manualStart.
            initTheme(themeStyle);
        }
    }

    /**
     * Only asks NewsChannelManager. It does not need the view to be started.
     */
    public boolean canJumpToChannel(String channel) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "canJumpToChannel channel:" + channel);
        }
        return NewsChannelManager.hasChannel(channel);
    }

    /**
     * Needs pageController, so it only works after start.
     */
    public void jumpToTop(boolean scrollToTop) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "jumpToTop needRefresh:" + scrollToTop);
        }
        pageController.scrollCurrentToTop(scrollToTop);
    }

    /**
     * Moves to the channel. forceRefresh is written to the debug log and not passed on.
     */
    @Override
    public void jumpToChannelTop(final String channel, final boolean forceRefresh) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "jumpToChannelTop channel:" + channel + " needRefresh:" + forceRefresh);
        }
        pageController.jumpToChannel(channel);
    }

    /**
     * The Bundle path, used only when XML did not set a scene. It mirrors the constructor's setup,
     * reading from extras instead of attributes. Per-scene overrides apply only for keys present
     * in extras.
     */
    @Override
    public void manualStart(Bundle extras) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "manualStart");
        }
        // With autoStart true, the whole call is ignored, including any initial template list in
        // extras.
        if (!autoStart) {
            sceneData.scene = NewsExportArgsUtil.fetchScene(extras);
            sceneData.subscene = NewsExportArgsUtil.fetchSubscene(extras);
            sceneData.referScene = NewsExportArgsUtil.fetchReferScene(extras);
            sceneData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(extras);
            sceneData.rootScene = NewsExportArgsUtil.fetchScene(extras);
            sceneData.rootSubscene = NewsExportArgsUtil.fetchSubscene(extras);
            sceneData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(extras);
            sceneData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(extras);
            sceneData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(extras);
            sceneData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(extras);
            String stype = NewsExportArgsUtil.fetchCustomStype(extras);
            if (TextUtils.isEmpty(stype)) {
                sceneData.stype = "portal";
            } else {
                sceneData.stype = stype;
            }
            // May be null or empty. innerStart then skips switching, and addOnChannelTop falls
            // back to "youlike".
            channel = NewsExportArgsUtil.fetchChannel(extras);
            sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(extras);

            int themeId = NewsExportArgsUtil.fetchSceneTheme(extras);
            // Checked by key, so an absent theme does not overwrite the scene's stored theme with
            // the fetched default.
            if (extras.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(sceneData.scene, sceneData.subscene, themeId);
            }
            themeStyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene);

            if (extras.containsKey("extra_key_force_hide_ignore_button")) {
                ViewStateManager.setForceHideIgnoreButton(sceneData.scene, sceneData.subscene,
                        NewsExportArgsUtil.fetchForceHideIgnoreButton(extras));
            }

            if (extras.containsKey("extra_key_force_jump_video_detail")) {
                ViewStateManager.setForceJumpVideoDetail(sceneData.scene, sceneData.subscene,
                        NewsExportArgsUtil.fetchForceJumpVideoDetail(extras));
            }

            if (extras.containsKey("extra_key_force_show_on_top")) {
                ViewStateManager.setForceShowOnTop(sceneData.scene, sceneData.subscene,
                        NewsExportArgsUtil.fetchForceShowOnTop(extras));
            }
            if (extras.containsKey("extra_key_force_show_fullscreen")) {
                ViewStateManager.setForceShowFullscreen(sceneData.scene, sceneData.subscene,
                        NewsExportArgsUtil.fetchForceShowFullscreen(extras));
            }

            if (extras.containsKey("extra_key_enable_no_image_mode")) {
                ViewStateManager.setEnableNoImageMode(sceneData.scene, sceneData.subscene,
                        NewsExportArgsUtil.fetchEnableNoImageMode(extras));
            }

            // The order matters. innerStart creates pageController, which addOnChannelTop needs
            // next. If extras yield a scene of 0, no controller is created.
            innerStart();
            // Pushes any initial templates from extras onto the top of the starting channel.
            addOnChannelTop(channel, NewsExportArgsUtil.fetchInitialTemplateList(extras));
        }
    }

    /**
     * Uses the channel stored at start, which may be null and would then map to "youlike".
     */
    @Override
    public void addOnTop(String jsonListString) {
        addOnChannelTop(channel, jsonListString);
    }

    @Override
    public void addOnTop(Bundle extras) {
        String initialTemplateList = NewsExportArgsUtil.fetchInitialTemplateList(extras);
        addOnTop(initialTemplateList);
    }

    /**
     * Turns a JSON list string into templates and places them at the top of a channel. Entries
     * that fail to deserialize are dropped. The refresh is still called when the list ends up
     * empty, including when the conversion returns null.
     */
    @Override
    public void addOnChannelTop(String channel, String jsonListString) {
        List<BaseTemplate> list = new ArrayList<BaseTemplate>();
        List<String> ml = NewsExportArgsUtil.conventJsonStringToListData(jsonListString);
        if (ml != null && ml.size() > 0) {
            for (String jo : ml) {
                BaseTemplate bt = TemplateFactory.deserialize(jo);
                if (bt != null) {
                    list.add(bt);
                }
            }
        }
        // For example, a null or "" channel sends the templates to "youlike", while "video" sends
        // them to "video".
        if (TextUtils.isEmpty(channel)) {
            pageController.refreshChannelTop("youlike", list);
        } else {
            pageController.refreshChannelTop(channel, list);
        }
    }

    @Override
    public void addOnChannelTop(String channel, Bundle extras) {
        String initialTemplateList = NewsExportArgsUtil.fetchInitialTemplateList(extras);
        addOnChannelTop(channel, initialTemplateList);
    }

    @Override
    public List<String> getViewDatas() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "getViewDatas");
        }
        return null;
    }

    @Override
    public void callOnCreate() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnCreate");
        }
        // Counts as active, so timer counting and popups are allowed.
        activityStatus = 1;
    }

    @Override
    public void callOnNewIntent() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnNewIntent");
        }
        activityStatus = 1;
    }

    /**
     * Status 4 stops time counting and popups, although the timer messages keep arriving.
     */
    @Override
    public void callOnDestroy() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnDestroy");
        }
        // Set before notifying the registry, so any timer tick that runs afterward already sees
        // the destroyed state.
        activityStatus = 4;
        PageRegistry.onDestroy(sceneData.scene, sceneData.subscene);
        TimeCalcManager.checkScene(sceneData, 0);
    }

    @Override
    public void callOnPause() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnPause");
        }
        // Status 2 pauses reading-time counting and blocks showNews until resume.
        activityStatus = 2;
        PageRegistry.onPause(sceneData.scene, sceneData.subscene);
    }

    /**
     * Besides marking the page active, this checks whether PortalMediaView collected channels
     * while the page was away. If so, it shows the media red dot once and clears the set so the
     * next resume does not repeat it.
     */
    @Override
    public void callOnResume() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnResume");
        }
        activityStatus = 3;
        PageRegistry.onResume(sceneData.scene, sceneData.subscene);
        if (PortalMediaView.hasChannels()) {
            pageController.updateImediaRedDot(true);
            PortalMediaView.clearChannels();
        }
    }

    @Override
    public boolean callOnBackPressed() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnBackPressed");
        }
        // The result says whether a page in this scene consumed the back press.
        return PageRegistry.onBackPressed(sceneData.scene, sceneData.subscene);
    }

    /**
     * Only focusStatus changes here, and only when support for focus is on does it affect counting
     * and popups.
     */
    @Override
    public void callOnFocus(boolean hasFocus) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "callOnFocus");
        }
        if (hasFocus) {
            focusStatus = 0;
        } else {
            focusStatus = 1;
        }
        PageRegistry.onFocusChanged(sceneData.scene, sceneData.subscene, hasFocus);
    }

    /**
     * Runs every 10 seconds. The page timer fires on ticks 0, 6, 12 and so on, which is 10 s, 70 s
     * and 130 s after start. After that, 10 seconds of reading time are added unless the page is
     * paused, destroyed or unfocused.
     */
    private void handleTimer() {
        if (debug) {
            Log.d("NewsEmbedPortalView", "handleTimer");
        }
        // every sixth tick, i.e. once per 60 seconds
        if (timerCount++ % 6 == 0) {
            // timerCount increases on every tick, even when the time credit below is skipped.
            PageRegistry.onTimer(sceneData.scene, sceneData.subscene);
        }

        // only count reading time while the page is active and focused
        if (activityStatus == 2 || activityStatus == 4 || (NewsSDK.isSupportFocus() && focusStatus == 1)) {
            return;
        }
        // Adds 10 seconds to match LOOP_CHECK_TIME. The 0 is passed as-is, the same value
        // callOnDestroy uses with checkScene.
        TimeCalcManager.addSecond(sceneData, 0, 10);
    }

    /**
     * Posted on every window focus gain. pageController decides whether the edit guide actually
     * shows.
     */
    private void showChannelGuide() {
        pageController.showEditGuideIfNeeded();
    }

    /**
     * Handles a city result that MediaUpdateCallback found to have no media update. It stores the
     * city name, adds the "imedia" channel with a red dot, and resets the clicked flag so the dot
     * counts as unseen.
     */
    private void handleMediaUpdate(Message msg) {
        if (debug) {
            Log.d("NewsEmbedPortalView", ",media no update response");
        }
        // msg.obj is expected to be the city name String from MediaUpdateCallback. A message
        // without one is ignored.
        if (msg != null && msg.obj != null) {
            String cityName = (String) msg.obj;
            SdkStatusStore.setLastMediaNoUpdateRequest(getContext(), cityName);
            NewsChannelManager.addChannel("imedia");
            pageController.setChannelRedDot("imedia", true);
            SdkStatusStore.setMediaNoReddotShowClicked(getContext(), false);
        }
    }
    /**
     * showGuide is not used. The controller both jumps and shows.
     */
    @Override
    public void jumpToChannelInner(String channelId, boolean showGuide) {
        pageController.jumpToChannelAndShow(channelId);
    }
    /**
     * Only the theme ID is passed on. The scene argument is not checked, since this view
     * registered only for its own scene in innerStart.
     */
    @Override
    public void onThemeChanged(int scene, int themeId) {
        pageController.onThemeChanged(themeId);
    }

    /**
     * Also used for the initial theme. It needs pageController, so it only works after start.
     */
    public void initTheme(int themeId) {
        pageController.applyTheme(themeId);
    }

    @Override
    public void changeSceneTitlePos(int pos) {
        pageController.setTitleHeight(pos);
    }

    /**
     * Only stores the new theme for this scene. Negative IDs, such as the -1 default, are ignored.
     * The visible update comes through onThemeChanged once ThemeManager notifies the registered
     * view.
     */
    @Override
    public void changeSceneTheme(int themeId) {
        if (themeId >= 0) {
            ThemeManager.setThemeIdWithScene(sceneData.scene, sceneData.subscene, themeId);
        }
    }

    /**
     * Writes the per-scene flag right away. Unlike the startup paths, there is no presence check
     * here.
     */
    @Override
    public void forceHideIgnoreButton(boolean forceHideIgnoreButton) {
        ViewStateManager.setForceHideIgnoreButton(sceneData.scene, sceneData.subscene,
                forceHideIgnoreButton);
    }

    @Override
    public void forceJumpVideoDetail(boolean forceJumpVideoDetail) {
        ViewStateManager.setForceJumpVideoDetail(sceneData.scene, sceneData.subscene,
                forceJumpVideoDetail);
    }

    @Override
    public void forceShowOnTop(boolean forceShowOnTop) {
        ViewStateManager.setForceShowOnTop(sceneData.scene, sceneData.subscene, forceShowOnTop);
    }

    @Override
    public void forceShowFullscreen(boolean forceShowFullscreen) {
        ViewStateManager.setForceShowFullscreen(sceneData.scene, sceneData.subscene,
                forceShowFullscreen);
    }

    @Override
    public void enableNoImageMode(boolean enableNoImageMode) {
        ViewStateManager.setEnableNoImageMode(sceneData.scene, sceneData.subscene,
                enableNoImageMode);
    }

    /**
     * Returns false without showing anything while the host is paused, destroyed or unfocused,
     * which is the same rule the timer uses. Otherwise the result is whatever PopupHelper returns
     * for the confirm popup.
     */
    @Override
    public boolean showNews(long docId, String newsJsonStr) {
        if (debug) {
            Log.d("NewsEmbedPortalView", "showNews taskId:" + docId);
            Log.d("NewsEmbedPortalView", "showNews newsJsonStr:" + newsJsonStr);
            Log.d("NewsEmbedPortalView", "showNews mActivityStatus:" + activityStatus);
            Log.d("NewsEmbedPortalView", "showNews mFocusStatus:" + focusStatus);
        }
        if (activityStatus == 2 || activityStatus == 4 || (NewsSDK.isSupportFocus() && focusStatus == 1)) {
            return false;
        }

        return PopupHelper.showConfirmPopup(getContext(), this, docId, newsJsonStr);
    }

    /**
     * Scrolls the given channel to its top, and refreshes it when needRefresh is set.
     */
    @Override
    public void jumpToTopInner(String channelId, boolean needRefresh) {
        pageController.scrollToTopForChannel(channelId, needRefresh);
    }
    
    /**
     * Called through the registration under CityListActivity's simple name made in innerStart. The
     * type is ignored, and data is handed to the controller to switch to the chosen city's
     * channel.
     */
    @Override
    public void callback(int type, Bundle data){
        pageController.jumpToCityChannel(data);
    }
	/**
	 * Changes only sceneData.stype, which pageController also holds, since it was given this
	 * sceneData in innerStart.
	 */
	@Override
	public void changeStype(String stype) {
		sceneData.stype = stype;
	}
}
