/*
 * A vertical layout that embeds one news or ad card for a single scene. It is configured either
 * from XML attributes in the three-argument constructor or from a Bundle in manualStart, and XML
 * wins: once the XML gives a positive scene, manualStart does nothing. Both paths end in
 * innerStart, which runs once, registers for theme changes, paints the background, and then either
 * posts the templates the caller passed in or asks PolicyApply for news. Results reach
 * showTemplates through LoopHandler, which reports a page view for the first template and adds a
 * card for it. Lifecycle calls are forwarded to PageRegistry, and display flags go into
 * ViewStateManager, both keyed by the scene and subscene pair.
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
import android.view.View;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry.ItemRemover;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedSingleView extends LinearLayout implements DisplayStateListener, LifeCycleInterface, StartInterface, ItemRemover {

    /**
     * Read once when the class loads, so changing the SDK debug setting later does not turn this
     * view's logging on or off.
     */
    private static final boolean DEBUG = NewsSDK.isDebug();

    /**
     * Handler created with the no-argument constructor, so it is bound to the looper of the thread
     * that builds the view. It holds the view weakly, so a pending message does not keep a
     * discarded view alive; if the view has been collected, the message is dropped.
     */
    static class LoopHandler extends Handler {

        public static final int MSG_ON_RESPONSE = 0;

        private final WeakReference<NewsEmbedSingleView> view;

        public LoopHandler(NewsEmbedSingleView view) {
            this.view = new WeakReference<NewsEmbedSingleView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedSingleView view = this.view.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_RESPONSE:
                    // The cast holds because both senders in innerStart post a List of
                    // BaseTemplate. The list from the news request may be null, and showTemplates
                    // guards against that before it adds a view.
                    view.showTemplates((List<BaseTemplate>) msg.obj);
                    break;
            }
        }
    }

    /**
     * Created during field initialisation, which is why the handler's looper is the constructing
     * thread's looper.
     */
    private final LoopHandler loopHandler = new LoopHandler(this);

    /**
     * Makes innerStart run only once; nothing resets it, so a later attach or manualStart after a
     * successful start has no effect.
     */
    private boolean started = false;
    /**
     * Set only when the XML gives a scene greater than zero. It decides whether attaching starts
     * the view and whether manualStart is ignored.
     */
    private boolean attrsLoaded = false;

    private final SceneCommData sceneComm = new SceneCommData();
    private int themeStyle;
    private int sceneTitlePos;

    private String channel;

    /**
     * Reads no attributes, so attrsLoaded stays false and the view does nothing until manualStart
     * supplies its arguments.
     */
    public NewsEmbedSingleView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NewsEmbedSingleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedSingleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(VERTICAL);
        final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        final int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        final int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        final String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        final int referScene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        final int referSubscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        // Defaults apply when an attribute is absent: title position 100, theme id -1,
        // pull-to-refresh on, all other flags off.
        final int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        final int intThemeId = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        final boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        final boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        final boolean forceHideIgnoreButton = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        final boolean forceJumpVideoDetail = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        final boolean forceShowOnTop = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        final boolean forceShowFullscreen = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        final boolean enableNoImageMode = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        final int cvw = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        final boolean forceIgnorePadding = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        final String stype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        // A scene of 0, the default when the attribute is missing, means every XML value here is
        // ignored, including the channel.
        if (scene > 0) {
            // 来自xml定义的
            this.sceneComm.scene = scene;
            this.sceneComm.subscene = subscene;
            this.sceneComm.referScene = referScene;
            this.sceneComm.referSubscene = referSubscene;
            // The root scene is this view's own scene, the same as in manualStart.
            this.sceneComm.rootScene = scene;
            this.sceneComm.rootSubscene = subscene;
            this.sceneComm.enablePullToRefresh = enablePullToRefresh;
            this.sceneComm.enableInviewSearchbar = enableInviewSearchbar;
            this.sceneComm.customViewWidth = cvw;
            this.sceneComm.forceIgnorePadding = forceIgnorePadding;
            this.sceneComm.stype = stype;
            this.channel = channel;
            this.sceneTitlePos = sceneTitlePos;
            // The hasValue checks mean only attributes actually written in XML overwrite the
            // per-scene settings, so getBoolean defaults never erase values set elsewhere for the
            // same scene.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(sceneComm.scene, sceneComm.subscene, intThemeId);
            }
            // Read after the optional setThemeIdWithScene, so the style reflects a theme set just
            // above.
            themeStyle = ThemeManager.getThemeRStyleWithScene(sceneComm.scene, sceneComm.subscene);
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                ViewStateManager.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene, forceHideIgnoreButton);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                ViewStateManager.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene, forceJumpVideoDetail);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                ViewStateManager.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, forceShowOnTop);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                ViewStateManager.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene, forceShowFullscreen);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                ViewStateManager.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enableNoImageMode);
            }

            attrsLoaded = true;
        }

        // Recycled on both branches, including when the scene is 0 and nothing was copied.
        a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only views configured from XML start on attach; Bundle-configured views start from
        // manualStart instead. Attaching again after a start returns early because of the started
        // flag.
        if (attrsLoaded) {
            innerStart(null);
        }
    }

    private void innerStart(List<BaseTemplate> initDatas) {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "innerStart");
        }
        if (started) {
            return;
        }
        // Returns without setting started, so a later call can still start once the scene and
        // channel are valid.
        if (sceneComm.scene <= 0 || TextUtils.isEmpty(channel)) {
            return;
        }
        started = true;

        // Registration means onThemeChanged will repaint the background when the theme for this
        // scene pair changes.
        ThemeManager.registerSceneThemeChange(sceneComm.scene, sceneComm.subscene, this);
        applyThemeBackground();

        // Data passed in also goes through the handler, so showTemplates always runs later on the
        // handler's looper, never inside innerStart. An empty list falls through to a network
        // request.
        if (initDatas != null && initDatas.size() > 0) {
            loopHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, initDatas).sendToTarget();
        } else {
            PolicyApply.requestNews(getContext(), sceneComm, 0, channel, 0L, 0L, new PolicyApply.ResponseCallback() {
                @Override
                public void onResponse(List<BaseTemplate> templateList) {
                    loopHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, templateList).sendToTarget();
                }
            });
        }
    }

    private void showTemplates(List<BaseTemplate> templateList) {
        // Card调整
        CardViewFactory.adjustTemplates(templateList);
        if (templateList != null && templateList.size() > 0) {
            // 首条模板曝光上报
            BaseTemplate mainTemplate = templateList.get(0);
            // A page view is reported only for these four template types and only when
            // impressionReported is still false.
            if (mainTemplate != null
                    && (mainTemplate instanceof AppTemplate
                    || mainTemplate instanceof MvTemplate
                    || mainTemplate instanceof NewsTemplate
                    || mainTemplate instanceof ActivityTemplate) && !mainTemplate.impressionReported) {
                ReportHelper.reportPv(getContext(), mainTemplate, null);
            }
        }
        // Only the first template gets a card; the rest of the list is dropped. addView appends,
        // and existing children are not removed.
        if (templateList != null && templateList.size() > 0) {
            ThemedContainerView tcv = CardViewFactory.createView(getContext(), templateList.get(0));
            if (tcv != null) {
                addView(tcv);
            }
        }
    }

    @Override
    public void manualStart(Bundle args) {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "manualStart");
        }
        // XML configuration takes priority, so Bundle arguments are ignored once attributes were
        // loaded. args must be non-null, because containsKey is called on it below.
        if (attrsLoaded) {
            return;
        }
        sceneComm.scene = NewsExportArgsUtil.fetchScene(args);
        sceneComm.subscene = NewsExportArgsUtil.fetchSubscene(args);
        sceneComm.referScene = NewsExportArgsUtil.fetchReferScene(args);
        sceneComm.referSubscene = NewsExportArgsUtil.fetchReferSubscene(args);
        sceneComm.rootScene = NewsExportArgsUtil.fetchScene(args);
        sceneComm.rootSubscene = NewsExportArgsUtil.fetchSubscene(args);
        sceneComm.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(args);
        sceneComm.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(args);
        sceneComm.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(args);
        sceneComm.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(args);
        sceneComm.stype = NewsExportArgsUtil.fetchCustomStype(args);
        channel = NewsExportArgsUtil.fetchChannel(args);
        sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(args);
        final int intThemeId = NewsExportArgsUtil.fetchSceneTheme(args);
        // As with hasValue in the constructor, a per-scene setting changes only when its key is
        // present in the Bundle.
        if (args.containsKey("extra_key_scene_theme")) {
            ThemeManager.setThemeIdWithScene(sceneComm.scene, sceneComm.subscene, intThemeId);
        }
        themeStyle = ThemeManager.getThemeRStyleWithScene(sceneComm.scene, sceneComm.subscene);
        if (args.containsKey("extra_key_force_hide_ignore_button")) {
            ViewStateManager.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(args));
        }
        if (args.containsKey("extra_key_force_jump_video_detail")) {
            ViewStateManager.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(args));
        }
        if (args.containsKey("extra_key_force_show_on_top")) {
            ViewStateManager.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, NewsExportArgsUtil.fetchForceShowOnTop(args));
        }
        if (args.containsKey("extra_key_force_show_fullscreen")) {
            ViewStateManager.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(args));
        }
        if (args.containsKey("extra_key_enable_no_image_mode")) {
            ViewStateManager.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(args));
        }

        // Always a non-null list; if it stays empty, innerStart requests news instead of showing
        // passed-in data.
        List<BaseTemplate> initDatas = new ArrayList<BaseTemplate>();

        // 上一级是否发过来列表数据
        String fromStr = NewsExportArgsUtil.fetchInitialTemplateList(args);
        // Entries that fail to deserialize are skipped. For example, three JSON strings with one
        // unreadable one give two templates, and only the first of those becomes a card.
        List<String> dataList = NewsExportArgsUtil.conventJsonStringToListData(fromStr);
        if (dataList != null && dataList.size() > 0) {
            for (String json : dataList) {
                BaseTemplate temp = TemplateFactory.deserialize(json);
                if (temp != null) {
                    initDatas.add(temp);
                }
            }
        }
        innerStart(initDatas);
    }

    /**
     * Returns one JSON string for each child card that has a template. The list is empty before
     * showTemplates has added a card.
     */
    @Override
    public List<String> getViewDatas() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "getViewDatas");
        }
        List<String> retDatas = new ArrayList<String>();
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View childView = getChildAt(i);
            if (childView instanceof ThemedContainerView) {
                BaseTemplate temp = ((ThemedContainerView) childView).getTemplate();
                if (temp != null) {
                    retDatas.add(temp.toJsonString());
                }
            }
        }
        return retDatas;
    }

    @Override
    public void callOnCreate() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnCreate");
        }
    }

    @Override
    public void callOnNewIntent() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnNewIntent");
        }
    }

    @Override
    public void callOnDestroy() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnDestroy");
        }
        // Lifecycle events go to the pages registered under this view's scene pair. Before
        // configuration that pair is still 0, 0.
        PageRegistry.dispatchDestroy(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnPause() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnPause");
        }
        PageRegistry.dispatchPause(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnResume() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnResume");
        }
        PageRegistry.dispatchResume(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnBackPressed");
        }
        // Returns the registry's answer, so the caller can tell whether a registered page handled
        // back.
        return PageRegistry.dispatchBackPressed(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "callOnFocus");
        }
        PageRegistry.dispatchFocus(sceneComm.scene, sceneComm.subscene, hasFocus);
    }

    @Override
    public void remove(BaseTemplate template) {
        if (DEBUG) {
            Log.d("NewsEmbedSingleView", "remove");
        }
    }

    @Override
    public void addOnTop(String tJsonStr) {
        // This single-card view does not support adding items; every addOnTop and addOnChannelTop
        // overload throws, so callers must not use them.
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, String tJsonStr) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void addOnTop(Bundle tJsonStrList) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, Bundle tJsonStrList) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void changeSceneTheme(int themeId) {
        // Only records the theme id for the scene pair; this method does not repaint anything
        // itself. Repainting happens in onThemeChanged.
        ThemeManager.setThemeIdWithScene(sceneComm.scene, sceneComm.subscene, themeId);
    }

    /**
     * Reads the portal background colour from the themeStyle resource. If obtaining the array
     * fails, the exception is caught, a stack trace is printed only in debug, and the background
     * stays unchanged. A missing colour falls back to 0xfff5f5f5.
     */
    private void applyThemeBackground() {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(themeStyle);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (a == null) {
            return;
        }
        int portalBgColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        a.recycle();
        setBackgroundColor(portalBgColor);
    }

    @Override
    public void changeSceneTitlePos(int pos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    /**
     * Stores the new style first, so later reads use it, then repeats the applyThemeBackground
     * steps. The scene argument is not compared with this view's scene.
     */
    @Override
    public void onThemeChanged(int scene, int themeStyle) {
        // 主题改变，更新背景色
        this.themeStyle = themeStyle;
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(themeStyle);
        } catch (Exception e) {
            if (DEBUG) {
                e.printStackTrace();
            }
        }
        if (a == null) {
            return;
        }
        int portalBgColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        a.recycle();
        setBackgroundColor(portalBgColor);
    }

    @Override
    public void forceHideIgnoreButton(boolean forceHide) {
        // These setters write per-scene state in ViewStateManager, keyed by scene and subscene
        // rather than by this view instance.
        ViewStateManager.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene, forceHide);
    }

    @Override
    public void forceJumpVideoDetail(boolean forceJump) {
        ViewStateManager.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene, forceJump);
    }

    @Override
    public void forceShowOnTop(boolean forceShow) {
        ViewStateManager.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, forceShow);
    }

    @Override
    public void forceShowFullscreen(boolean forceShow) {
        ViewStateManager.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene, forceShow);
    }

    @Override
    public void enableNoImageMode(boolean enable) {
        ViewStateManager.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enable);
    }

    @Override
    public void changeStype(String stype) {
        // Only replaces the field. A request already started in innerStart was given this same
        // sceneComm object, so the change shows only where the object is read after this call.
        sceneComm.stype = stype;
    }
}
