/*
 * Embeds a fixed, vertical list of news cards for one scene, subscene and channel. It is
 * configured either by XML attributes in the constructor or by a Bundle passed to manualStart, and
 * each path writes per-scene theme and view-state flags into ThemeManager and ViewStateManager.
 * innerStart then registers the view for theme changes and item removal, and either requests news
 * through PolicyApply or uses templates deserialized from the bundle. Either way the list goes
 * through LoopHandler to addTemplateViews, which reports pv for native ad templates and appends
 * one card container per template, each ending with a themed divider. Host lifecycle calls are
 * forwarded to PageRegistry, keyed by the same scene pair.
 */
package com.qihoo360.newssdk.exportui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.template.TemplateFactory;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.ui.common.DividerView;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class NewsEmbedView extends LinearLayout implements DisplayStateListener, LifeCycleInterface, StartInterface, ItemRemoveRegistry.ItemRemover {

    /**
     * Read once when the class loads; it gates every log call and stack trace in this view.
     */
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Title position taken from the attribute (default 100) or from the bundle in manualStart.
     */
    private int sceneTitlePos;
    /**
     * Theme style resource, read by applyBackground and getDivider, and replaced in
     * onThemeChanged.
     */
    private int themeStyle;

    /**
     * Created during construction, so with Handler's no-argument constructor its messages run on
     * the constructing thread's Looper.
     */
    private final LoopHandler loopHandler = new LoopHandler(this);

    /**
     * Set by the first innerStart that passes its checks, so a re-attach or a later manualStart
     * never requests or adds the cards a second time.
     */
    private boolean started = false;
    /**
     * True only when the XML gave a scene above 0; it makes onAttachedToWindow start the view and
     * turns manualStart into a no-op.
     */
    private boolean attrsSet = false;
    /**
     * Shared scene description: it is handed to PolicyApply and supplies the scene and subscene
     * keys for ThemeManager, ViewStateManager, ItemRemoveRegistry and PageRegistry.
     */
    private final SceneCommData sceneComm = new SceneCommData();
    /**
     * A null or empty channel keeps innerStart from starting.
     */
    private String channel;

    /**
     * Holds every divider created by getDivider, so onThemeChanged can restyle them all in place.
     */
    private List<DividerView> dividers = new ArrayList<>();

    /**
     * Without attributes attrsSet stays false, so nothing loads until manualStart supplies a
     * bundle.
     */
    public NewsEmbedView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    public NewsEmbedView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedView(final Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        TypedArray sceneArray = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);
        int scene = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = sceneArray.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int refer_scene = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int refer_subscene = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);
        int title_pos = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        // -1 is only a placeholder; it is applied only when the attribute is actually present.
        int theme = sceneArray.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);
        boolean forceHideIgnoreButton = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean forceJumpVideoDetail = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean forceShowOnTop = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean forceShowFullscreen = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enableNoImageMode = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);
        int customViewWidth = sceneArray.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = sceneArray.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);
        String stype = sceneArray.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);
        // Only a positive scene counts as configured; with the default 0 nothing is stored, and
        // the view waits for manualStart.
        if (scene > 0) {
            this.sceneComm.scene = scene;
            this.sceneComm.subscene = subscene;
            this.sceneComm.referScene = refer_scene;
            this.sceneComm.referSubscene = refer_subscene;
            // The root scene is the view's own scene, since an XML-declared view is the entry
            // point.
            this.sceneComm.rootScene = scene;
            this.sceneComm.rootSubscene = subscene;
            this.sceneComm.enablePullToRefresh = enablePullToRefresh;
            this.sceneComm.enableInviewSearchbar = enableInviewSearchbar;
            this.sceneComm.customViewWidth = customViewWidth;
            this.sceneComm.forceIgnorePadding = forceIgnorePadding;
            this.sceneComm.stype = stype;
            this.channel = channel;
            sceneTitlePos = title_pos;
            // The hasValue guards keep an absent attribute from overwriting a theme or flag
            // already set for this scene elsewhere.
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(this.sceneComm.scene, this.sceneComm.subscene, theme);
            }
            // Read after the optional theme write so themeStyle reflects the theme just set.
            themeStyle = ThemeManager.getThemeRStyleWithScene(this.sceneComm.scene, this.sceneComm.subscene);
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                ViewStateManager.setForceHideIgnoreButton(this.sceneComm.scene, this.sceneComm.subscene, forceHideIgnoreButton);
            }
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                ViewStateManager.setForceJumpVideoDetail(this.sceneComm.scene, this.sceneComm.subscene, forceJumpVideoDetail);
            }
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                ViewStateManager.setForceShowOnTop(this.sceneComm.scene, this.sceneComm.subscene, forceShowOnTop);
            }
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                ViewStateManager.setForceShowFullscreen(this.sceneComm.scene, this.sceneComm.subscene, forceShowFullscreen);
            }
            if (sceneArray.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                ViewStateManager.setEnableNoImageMode(this.sceneComm.scene, this.sceneComm.subscene, enableNoImageMode);
            }
            attrsSet = true;
        }
        // Releases the styled attributes; every value needed has already been copied out.
        sceneArray.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only XML-configured views start here; started makes repeated attachments harmless.
        if (attrsSet) {
            innerStart(null);
        }
    }

    /**
     * Returns silently, without setting started, when already started, when the scene is not
     * positive or when the channel is empty, so a later call with valid settings can still start.
     */
    private void innerStart(List<BaseTemplate> initialTemplates) {
        if (debug) {
            Log.d("NewsEmbedView", "innerStart");
        }
        if (started || sceneComm.scene <= 0 || TextUtils.isEmpty(channel)) {
            return;
        }
        started = true;
        // Registers this view for theme callbacks and for removal of its cards, then paints the
        // background from the current themeStyle.
        ThemeManager.registerSceneThemeChange(sceneComm.scene, sceneComm.subscene, this);
        ItemRemoveRegistry.register(sceneComm.scene, sceneComm.subscene, channel, this);
        applyBackground();

        // start
        if (initialTemplates == null || initialTemplates.size() <= 0) {
            PolicyApply.requestNews(getContext(), sceneComm, 0, channel, 0L, 0L, new PolicyApply.ResponseCallback() {
                @Override
                public void onResponse(List<BaseTemplate> datas) {
                    // Posting through loopHandler moves addTemplateViews onto the handler's Looper
                    // thread, whichever thread delivers the response.
                    loopHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, datas).sendToTarget();
                }
            });
        } else {
            // Initial templates also go through the handler, so they are added after innerStart
            // returns, not during it.
            loopHandler.obtainMessage(LoopHandler.MSG_ON_RESPONSE, initialTemplates).sendToTarget();
        }
    }

    /**
     * A null or empty list reaches only prepareTemplates; no views or reports result.
     */
    private void addTemplateViews(List<BaseTemplate> templates) {
        CardViewFactory.prepareTemplates(templates);

        // 针对native广告模板，给普通视图中赠送pv汇报
        if (templates != null && templates.size() > 0) {
            for (BaseTemplate template : templates) {
                if (template != null
                        && (template instanceof AppTemplate
                        || template instanceof MvTemplate
                        || template instanceof NewsTemplate
                        || template instanceof ActivityTemplate)) {
                    // Templates already flagged as impressed, for example restored ones, are not
                    // reported again.
                    if (!template.impressionReported) {
                        ReportHelper.reportPv(getContext(), template, null);
                    }
                }
            }
        }

        if (templates != null && templates.size() > 0) {

            for (BaseTemplate template : templates) {
                // createView may return null for a template it can't render; such templates get
                // neither a card nor a divider.
                ThemedContainerView templateContainer = CardViewFactory.createView(getContext(), template);
                if (templateContainer != null) {
                    DividerView dividerView = getDivider();
                    dividers.add(dividerView);
                    // Appending at getChildCount puts the divider last, so each card carries its
                    // own bottom divider.
                    templateContainer.addView(dividerView, templateContainer.getChildCount());
                    addView(templateContainer);
                }
            }
        }
    }

    @Override
    public void remove(BaseTemplate template) {
        if (debug) {
            Log.d("NewsEmbedView", "remove");
        }
        View view = findTemplateView(template);
        if (view != null) {
            removeView(view);
        }
    }

    private View findTemplateView(BaseTemplate template) {
        // Without a uniqueId there is nothing to match on, so nothing is removed.
        if (template == null || TextUtils.isEmpty(template.uniqueId)) {
            return null;
        }
        // Linear scan over direct children; only ThemedContainerView children carry templates.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ThemedContainerView) {
                BaseTemplate current = ((ThemedContainerView) child).getTemplate();
                if (current != null && template.uniqueId.equals(current.uniqueId)) {
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void manualStart(Bundle bundle) {
        if (debug) {
            Log.d("NewsEmbedView", "manualStart");
        }
        if (attrsSet) {
            return;
        }
        this.sceneComm.scene = NewsExportArgsUtil.fetchScene(bundle);
        this.sceneComm.subscene = NewsExportArgsUtil.fetchSubscene(bundle);
        this.sceneComm.referScene = NewsExportArgsUtil.fetchReferScene(bundle);
        this.sceneComm.referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
        this.sceneComm.rootScene = NewsExportArgsUtil.fetchScene(bundle);
        this.sceneComm.rootSubscene = NewsExportArgsUtil.fetchSubscene(bundle);
        this.sceneComm.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(bundle);
        this.sceneComm.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(bundle);
        this.sceneComm.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(bundle);
        this.sceneComm.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(bundle);
        this.sceneComm.stype = NewsExportArgsUtil.fetchCustomStype(bundle);
        this.channel = NewsExportArgsUtil.fetchChannel(bundle);
        sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(bundle);
        int theme = NewsExportArgsUtil.fetchSceneTheme(bundle);
        // Theme and flags are written only when their keys are present, keeping existing per-scene
        // values otherwise.
        if (bundle.containsKey("extra_key_scene_theme")) {
            ThemeManager.setThemeIdWithScene(this.sceneComm.scene, this.sceneComm.subscene, theme);
        }
        // Resolved after the optional theme write, as in the constructor.
        themeStyle = ThemeManager.getThemeRStyleWithScene(this.sceneComm.scene, this.sceneComm.subscene);
        if (bundle.containsKey("extra_key_force_hide_ignore_button")) {
            ViewStateManager.setForceHideIgnoreButton(this.sceneComm.scene, this.sceneComm.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(bundle));
        }
        if (bundle.containsKey("extra_key_force_jump_video_detail")) {
            ViewStateManager.setForceJumpVideoDetail(this.sceneComm.scene, this.sceneComm.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(bundle));
        }
        if (bundle.containsKey("extra_key_force_show_on_top")) {
            ViewStateManager.setForceShowOnTop(this.sceneComm.scene, this.sceneComm.subscene, NewsExportArgsUtil.fetchForceShowOnTop(bundle));
        }
        if (bundle.containsKey("extra_key_force_show_fullscreen")) {
            ViewStateManager.setForceShowFullscreen(this.sceneComm.scene, this.sceneComm.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(bundle));
        }
        if (bundle.containsKey("extra_key_enable_no_image_mode")) {
            ViewStateManager.setEnableNoImageMode(this.sceneComm.scene, this.sceneComm.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(bundle));
        }
        // Entries that fail to deserialize are dropped; if none survive, innerStart sees an empty
        // list and requests news instead.
        List<BaseTemplate> templates = new ArrayList<>();
        List<String> datas = NewsExportArgsUtil.conventJsonStringToListData(NewsExportArgsUtil.fetchInitialTemplateList(bundle));
        if (datas != null && datas.size() > 0) {
            for (String data : datas) {
                BaseTemplate template = TemplateFactory.deserialize(data);
                if (template != null) {
                    templates.add(template);
                }
            }
        }
        // The scene and channel checks happen inside innerStart; a second manualStart after a
        // successful start only overwrites sceneComm.
        innerStart(templates);
    }

    @Override
    public List<String> getViewDatas() {
        if (debug) {
            Log.d("NewsEmbedView", "getViewDatas");
        }
        List<String> results = new ArrayList<>();
        for (int i = 0; i < this.getChildCount(); i++) {
            View view = this.getChildAt(i);
            if (view instanceof ThemedContainerView) {
                BaseTemplate template = ((ThemedContainerView) view).getTemplate();
                if (template != null) {
                    results.add(template.toJsonString());
                }
            }
        }
        return results;
    }

    @Override
    public void callOnCreate() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnCreate");
        }
    }

    @Override
    public void callOnNewIntent() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnNewIntent");
        }
    }

    @Override
    public void callOnDestroy() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnDestroy");
        }
        PageRegistry.notifyDestroy(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnPause() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnPause");
        }
        PageRegistry.notifyPause(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnResume() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnResume");
        }
        PageRegistry.notifyResume(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (debug) {
            Log.d("NewsEmbedView", "callOnBackPressed");
        }
        // Returns whatever PageRegistry reports for this scene's back press.
        return PageRegistry.notifyBackPressed(sceneComm.scene, sceneComm.subscene);
    }

    @Override
    public void callOnFocus(boolean focused) {
        if (debug) {
            Log.d("NewsEmbedView", "callOnFocus");
        }
        PageRegistry.notifyFocus(sceneComm.scene, sceneComm.subscene, focused);
    }

    @Override
    public void addOnTop(String data) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, String data) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void addOnTop(Bundle datas) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, Bundle datas) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void changeSceneTheme(int theme) {
        ThemeManager.setThemeIdWithScene(sceneComm.scene, sceneComm.subscene, theme);
    }

    @Override
    public void changeSceneTitlePos(int sceneTitlePos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }

    @Override
    public void onThemeChanged(int theme_id, int theme_style) {
        themeStyle = theme_style;
        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(theme_style);
        } catch (Exception e) {
            if (debug) {
                e.printStackTrace();
            }
        }
        if (typedArray == null) {
            return;
        }
        Drawable divider = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        int bg_color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        typedArray.recycle();
        setBackgroundColor(bg_color);
        for (DividerView dividerView : dividers) {
            dividerView.setDividerDrawable(divider);
        }
    }

    @Override
    public void forceHideIgnoreButton(boolean forceHideIgnoreButton) {
        ViewStateManager.setForceHideIgnoreButton(sceneComm.scene, sceneComm.subscene, forceHideIgnoreButton);
    }

    @Override
    public void forceJumpVideoDetail(boolean forceJumpVideoDetail) {
        ViewStateManager.setForceJumpVideoDetail(sceneComm.scene, sceneComm.subscene, forceJumpVideoDetail);
    }

    @Override
    public void forceShowOnTop(boolean forceShowOnTop) {
        ViewStateManager.setForceShowOnTop(sceneComm.scene, sceneComm.subscene, forceShowOnTop);
    }

    @Override
    public void forceShowFullscreen(boolean forceShowFullscreen) {
        ViewStateManager.setForceShowFullscreen(sceneComm.scene, sceneComm.subscene, forceShowFullscreen);
    }

    @Override
    public void enableNoImageMode(boolean enableNoImageMode) {
        ViewStateManager.setEnableNoImageMode(sceneComm.scene, sceneComm.subscene, enableNoImageMode);
    }

    @Override
    public void changeStype(String stype) {
        sceneComm.stype = stype;
    }

    /**
     * Uses the same style lookup and default color as onThemeChanged; when the array can't be
     * obtained, the background is left as it is.
     */
    private void applyBackground() {
        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(themeStyle);
        } catch (Exception exception) {
            if (debug) {
                exception.printStackTrace();
            }
        }
        if (typedArray == null) {
            return;
        }
        int bg_color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xfff5f5f5);
        typedArray.recycle();
        setBackgroundColor(bg_color);
    }

    /**
     * Falls back to a DividerView with no drawable set when the style array can't be obtained;
     * either way the caller tracks it in dividers.
     */
    private DividerView getDivider() {
        TypedArray typedArray = null;
        try {
            typedArray = getResources().obtainTypedArray(themeStyle);
        } catch (Exception exception) {
            if (debug) {
                exception.printStackTrace();
            }
        }
        if (typedArray == null) {
            return new DividerView(getContext());
        }
        Drawable divider = typedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_listview_divider);
        typedArray.recycle();
        DividerView dividerView = new DividerView(getContext());
        dividerView.setDividerDrawable(divider);
        return dividerView;
    }

    /**
     * Static and holding only a weak reference, so a pending response doesn't keep a detached view
     * alive; if the view has been collected, the message is dropped.
     */
    static class LoopHandler extends Handler {

        public static final int MSG_ON_RESPONSE = 0;

        private final WeakReference<NewsEmbedView> viewRef;

        public LoopHandler(NewsEmbedView view) {
            viewRef = new WeakReference<NewsEmbedView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
                case MSG_ON_RESPONSE:
                    // Both senders in innerStart put a List<BaseTemplate> in obj, so the unchecked
                    // cast matches every MSG_ON_RESPONSE message.
                    view.addTemplateViews((List<BaseTemplate>) msg.obj);
                    break;
                default:
                    break;
            }
        }
    }
}
