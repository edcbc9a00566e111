/*
 * Embeds a vertical feed of news cards inside an enclosing ScrollView and appends more pages as
 * the user scrolls near the bottom. Settings come either from XML attributes in the constructor,
 * when a scene above 0 is given, or from a Bundle passed to manualStart. Both paths fill the
 * shared SceneCommData and then reach innerStart, which builds the footer and requests page 0. A
 * LoopHandler polls after attach until the ScrollView ancestor is found and the view is measured
 * and started, then registers a scroll listener whose checkLoadMore requests further pages. Each
 * request arms a 6-second timeout that a non-empty response cancels; responses add cards with
 * dividers above the footer, and paging stops after five non-empty pages.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.control.policy.PolicyApply;
import com.qihoo360.newssdk.export.support.LifeCycleInterface;
import com.qihoo360.newssdk.export.support.NewsExportArgsUtil;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.export.support.StartInterface;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.page.manager.ItemRemoveRegistry;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.ui.common.DividerView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Registered with ItemRemoveRegistry and ThemeManager in innerStart, so those registries can call
 * back into remove and onThemeChanged for this view's scene, subscene and channel.
 */
public class NewsEmbedRefreshView extends LinearLayout implements DisplayStateListener, LifeCycleInterface,
        StartInterface, ItemRemoveRegistry.ItemRemover {
    /**
     * Read once when the class loads; it gates every debug log below.
     */
    private static final boolean debugEnabled = NewsSDK.isDebug();

    /**
     * Built with the no-argument Handler constructor, so it posts to the looper of the thread that
     * constructs the view; responses, timeouts and parent polls are all handled there.
     */
    private final LoopHandler loopHandler = new LoopHandler(this);
    /**
     * Nearest ScrollView ancestor, cached once found; findScrollParent returns early while it is
     * set, and detach does not clear it.
     */
    private ScrollView scrollParent;
    /**
     * Non-null only while registered on the ScrollView's tree observer; onDetachedFromWindow
     * removes it and sets it back to null.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollChangedListener;
    /**
     * Null until innerStart inflates it, and the parent poll waits on it, so scroll handling never
     * begins before the view has started.
     */
    private View footerView;
    private ImageView loadingImage;
    private TextView tipText;

    /**
     * Number of non-empty responses, including the initial page 0; paging stops when it reaches 5.
     */
    private int pageCount = 0;
    /**
     * Set once pageCount reaches 5; after that checkLoadMore never starts another request.
     */
    private boolean loadedAll = false;
    /**
     * Set by checkLoadMore before a request and cleared by a response or a timeout, so the many
     * scroll callbacks in between cannot start duplicate requests.
     */
    private boolean loading = false;
    /**
     * Makes innerStart run its body once, so re-attaching or calling manualStart again does not
     * request page 0 a second time.
     */
    private boolean started = false;
    /**
     * True only when the XML attributes carried a scene above 0; it makes onAttachedToWindow start
     * the view and makes manualStart ignore its bundle.
     */
    private boolean configured = false;

    /**
     * Reaches the view through a WeakReference so pending delayed messages do not keep a discarded
     * view alive; messages that arrive after it is collected are dropped.
     */
    static class LoopHandler extends Handler {
        private final WeakReference<NewsEmbedRefreshView> viewRef;

        /**
         * Carries a non-empty page: the list in obj, its page index in arg1 and its size in arg2.
         */
        public static final int MSG_ON_RESPONSE = 0;
        /**
         * Posted 6000 ms after each request, with that request's page index in arg1.
         */
        public static final int MSG_REQUEST_TIME_OUT = 1;
        public static final int MSG_LOOP_CHECK_PARRENT = 2;

        public static final int LOOP_CHECK_PARENT_TIME = 50;

        public LoopHandler(NewsEmbedRefreshView view) {
            this.viewRef = new WeakReference<NewsEmbedRefreshView>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            NewsEmbedRefreshView view = viewRef.get();
            if (view == null) {
                return;
            }
            switch (msg.what) {
            case MSG_ON_RESPONSE:
                // removeMessages drops every pending timeout, not just the one for this page, so
                // one response cancels the timeouts of all outstanding requests.
                removeMessages(MSG_REQUEST_TIME_OUT);
                view.handleResponse(msg);
                break;
            case MSG_REQUEST_TIME_OUT: {
                view.handleTimeout(msg);
                break;
            }
            case MSG_LOOP_CHECK_PARRENT: {
                // Polls every 50 ms until an ancestor ScrollView is known, this view has been
                // measured and it has been started. After the listener is registered, no further
                // poll is scheduled.
                if (view.hasScrollParent() && view.getMeasuredHeight() > 0 && view.footerView != null) {
                    view.registerScrollListener();
                } else {
                    // Once scrollParent is cached this returns at once, so later polls only wait
                    // for measurement and start.
                    view.findScrollParent();
                    sendEmptyMessageDelayed(MSG_LOOP_CHECK_PARRENT, LOOP_CHECK_PARENT_TIME);
                }
                break;
            }
            }
        }
    }

    private final SceneCommData commData = new SceneCommData();
    private int sceneTitlePos;
    private int themeRStyle;
    private String channel;
    private List<DividerView> dividers = new ArrayList<DividerView>();

    /**
     * No attributes are read here, so configured stays false and the view stays idle until
     * manualStart supplies a Bundle.
     */
    public NewsEmbedRefreshView(Context context) {
        super(context);

        this.setOrientation(VERTICAL);
    }

    public NewsEmbedRefreshView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsEmbedRefreshView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.setOrientation(VERTICAL);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NewsSDKAttr);

        int scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene, 0);
        int subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_subscene, 0);
        String channel = a.getString(R.styleable.NewsSDKAttr_newssdk_channel);
        int refer_scene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_scene, 0);
        int refer_subscene = a.getInteger(R.styleable.NewsSDKAttr_newssdk_refer_subscene, 0);

        // Absent attributes default to 100 for the title position and -1 for the theme; the theme
        // default is never applied, because the theme is only set when the attribute exists.
        int sceneTitlePos = a.getInteger(R.styleable.NewsSDKAttr_newssdk_scene_title_pos, 100);
        int sceneTheme = a.getInt(R.styleable.NewsSDKAttr_newssdk_scene_theme, -1);
        boolean enablePullToRefresh = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh, true);
        boolean enableInviewSearchbar = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar, false);

        boolean force_hide_ignore_button = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button, false);
        boolean force_jump_video_detail = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail, false);
        boolean force_show_on_top = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_on_top, false);
        boolean force_show_fullscreen = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen, false);
        boolean enable_no_image_mode = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode, false);

        int customViewWidth = a.getInteger(R.styleable.NewsSDKAttr_newssdk_custom_view_width, 0);
        boolean forceIgnorePadding = a.getBoolean(R.styleable.NewsSDKAttr_newssdk_force_ignore_padding, false);

        String stype = a.getString(R.styleable.NewsSDKAttr_newssdk_custom_stype);

        // Attributes are read into locals first and applied only when scene is above 0; otherwise
        // they are discarded and the view waits for manualStart.
        if (scene > 0) {
            commData.scene = scene;
            commData.subscene = subscene;
            commData.referScene = refer_scene;
            commData.referSubscene = refer_subscene;
            // The root scene starts out equal to the scene itself.
            commData.rootScene = scene;
            commData.rootSubscene = subscene;

            commData.enablePullToRefresh = enablePullToRefresh;
            commData.enableInviewSearchbar = enableInviewSearchbar;

            commData.customViewWidth = customViewWidth;
            commData.forceIgnorePadding = forceIgnorePadding;

            commData.stype = stype;

            this.channel = channel;
            this.sceneTitlePos = sceneTitlePos;

            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_scene_theme)) {
                ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, sceneTheme);
            }

            // Resolved after any override above, so the background and dividers use the scene's
            // current theme.
            themeRStyle = ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene);

            // Each force flag is written to ViewStateManager only when its attribute is present,
            // so any value already stored for this scene and subscene is otherwise kept.
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button)) {
                ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, force_hide_ignore_button);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail)) {
                ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, force_jump_video_detail);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_on_top)) {
                ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, force_show_on_top);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen)) {
                ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, force_show_fullscreen);
            }
            if (a.hasValue(R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode)) {
                ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, enable_no_image_mode);
            }

            configured = true;
        }

         // Released on both the configured and unconfigured paths.
         a.recycle();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The poll is started on every attach, even before start; it keeps re-posting itself until
        // innerStart has created the footer.
        loopHandler.sendEmptyMessageDelayed(LoopHandler.MSG_LOOP_CHECK_PARRENT, LoopHandler.LOOP_CHECK_PARENT_TIME);

        // XML-configured views start here; Bundle-configured ones were started in manualStart.
        if (configured) {
            innerStart();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops a pending poll so it cannot register a scroll listener while the view is detached.
        loopHandler.removeMessages(LoopHandler.MSG_LOOP_CHECK_PARRENT);
        if (scrollParent != null && scrollChangedListener != null) {
            scrollParent.getViewTreeObserver().removeOnScrollChangedListener(scrollChangedListener);
            scrollChangedListener = null;
        }
        super.onDetachedFromWindow();
    }

    /**
     * Walks getParent upward and keeps the first ScrollView it meets. If a parent is not a View,
     * the cast throws and the catch ends the walk with scrollParent still null, so the poll
     * retries 50 ms later.
     */
    private void findScrollParent() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "finding scroll parent");
        }

        if (scrollParent != null) {
            return;
        }

        View p = this;;

        try {
            while (true) {
                p = (View) p.getParent();
                if (p == null) {
                    break;
                }

                if (p instanceof ScrollView) {
                    scrollParent = (ScrollView) p;

                    if (debugEnabled) {
                        Log.d("NewsEmbedRefreshView", "finded scroll parent = " + scrollParent.toString());
                    }
                    break;
                }
            }
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows the footer and listens for scrolls only when the content is taller than the viewport
     * plus 10 dp. Example at density 2: viewport 1000 px, content 1015 px; 1015 <= 1020, so it
     * returns, and because the poll does not reschedule after this call, no load-more is set up
     * for that attach.
     */
    private void registerScrollListener() {
        if (scrollParent == null) {
            return;
        }

        int scrolllViewHeight = scrollParent.getHeight();
        // Child 0 holds the scrolled content, so its measured height is the total content height.
        int firstChildHeight = scrollParent.getChildAt(0).getMeasuredHeight();

        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "register scroll listener:ScrolllViewHeight=" + scrolllViewHeight + ",first child = " + firstChildHeight);
        }

        if (firstChildHeight <= scrolllViewHeight + DensityUtils.dip2px(getContext(), 10.0F)) {
            return;
        }

        footerView.setVisibility(View.VISIBLE);

        scrollChangedListener = new ViewTreeObserver.OnScrollChangedListener() {

            @Override
            public void onScrollChanged() {
                checkLoadMore();
            }

        };
        scrollParent.getViewTreeObserver().addOnScrollChangedListener(scrollChangedListener);
    }

    /**
     * Requests a page when the viewport bottom comes within 160 dp of the content end. Example at
     * density 2: viewport 1000 px, content 3000 px, 160 dp = 320 px; a request starts once scrollY
     * passes 1680.
     */
    protected void checkLoadMore() {
        int scrollY = scrollParent.getScrollY();
        int height = scrollParent.getHeight();
        int scrollViewMeasuredHeight = scrollParent.getChildAt(0).getMeasuredHeight();

        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "scrollY:" + scrollY + "height:" + height + "scrollViewMeasuredHeight:"
                + scrollViewMeasuredHeight);
        }

        if (!loading && !loadedAll &&
            scrollY + height + DensityUtils.dip2px(getContext(), 160.0F) > scrollViewMeasuredHeight) {
            loading = true;
            loadNextPage();
        }
    }

    /**
     * Starts the footer spinner and then requests page index 2 on each call. The spinner is
     * stopped only by handleEmptyResponse's scroll-back, or hidden when paging ends.
     */
    private void loadNextPage() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "loadNextPage");
        }

        Animation rotateAnimation = createRotateAnimation();

        loadingImage.startAnimation(rotateAnimation);
        loadingImage.setVisibility(View.VISIBLE);

        int page = 2;
        requestPage(page);
    }

    private void innerStart() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "innerStart");
        }

        if (!started) {
            started = true;

            this.setOrientation(VERTICAL);

            // Inflated without a parent and not added to this layout yet; handleResponse adds it
            // after the first cards. It gets 10 dp of padding above and below.
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_listview_footer, null);
            footerView.setPadding(0, DensityUtils.dip2px(getContext(), 10.0F), 0, DensityUtils.dip2px(getContext(), 10.0F));
            tipText = (TextView) footerView.findViewById(R.id.tv_listview_load_tip);
            loadingImage = (ImageView) footerView.findViewById(R.id.iv_loading_progress);

            // Both registrations are keyed by commData and channel, so configuration must be
            // complete before innerStart runs.
            ItemRemoveRegistry.register(commData.scene, commData.subscene, channel, this);
            ThemeManager.registerSceneThemeChange(commData.scene, commData.subscene, this);

            applyBackground();

            // The initial load uses page index 0; unlike scroll loads, it neither sets loading nor
            // starts the spinner.
            int page = 0;
            requestPage(page);
        }
    }

    /**
     * Copied into a final local so the callback reports which request it answers. The timeout is
     * armed before the request, so a callback that never delivers a non-empty list still clears
     * loading after 6000 ms.
     */
    private void requestPage(int pageIndex) {
        final int page = pageIndex;

        Message msg = loopHandler.obtainMessage();
        msg.what = LoopHandler.MSG_REQUEST_TIME_OUT;
        msg.arg1 = page;

        loopHandler.sendMessageDelayed(msg, 6000L);

        PolicyApply.requestNews(getContext(), commData, page, channel, 0L, 0L, new PolicyApply.ResponseCallback() {

            @Override
            public void onResponse(List<BaseTemplate> datas) {
                CardViewFactory.prepareTemplates(datas);

                // Null or empty results post nothing; the pending timeout then handles them as an
                // empty page.
                if (datas != null && datas.size() > 0) {
                    Message msg = loopHandler.obtainMessage();
                    msg.what = LoopHandler.MSG_ON_RESPONSE;
                    msg.obj = datas;
                    msg.arg1 = page;
                    msg.arg2 = datas.size();

                    loopHandler.sendMessage(msg);
                }
            }

        });
    }

    private void handleResponse(Message msg) {
        if (msg == null || msg.obj == null) {
            return;
        }

        @SuppressWarnings("unchecked")
        List<BaseTemplate> datas = (List<BaseTemplate>) msg.obj;
        int page = msg.arg1;
        int size = msg.arg2;

        // Cleared on the handler's thread, together with adding the cards, so scrolling can then
        // trigger another request. An empty result is cleared through handleTimeout.
        loading = false;

        // Impressions are reported only for the four listed template types, and only for items
        // whose impressionReported flag is still false.
        if (datas != null && datas.size() > 0) {
            for (BaseTemplate data : datas) {
                if (data != null && (data instanceof AppTemplate || data instanceof MvTemplate
                    || data instanceof NewsTemplate || data instanceof ActivityTemplate)) {
                    if (data.impressionReported == false) {
                        ReportHelper.reportPv(getContext(), data, null);
                    }
                }
            }
        }

        if (datas != null && datas.size() > 0) {
            // The footer is taken out and re-added after the new cards so that it stays the last
            // child.
            removeView(footerView);

            for (BaseTemplate data : datas) {
                // createView may return null for a template it cannot render; such items get no
                // card and no divider.
                ThemedContainerView view = CardViewFactory.createView(getContext(), data);
                if (view != null) {
                    DividerView divider = getDivider();
                    // Kept so onThemeChanged can restyle every divider created so far.
                    dividers.add(divider);

                    // The divider is appended as the card's own last child, not as a sibling in
                    // this layout, so removing a card takes its divider off screen as well.
                    view.addView(divider, view.getChildCount());

                    addView(view);
                }
            }

            addView(footerView);

            pageCount++;

            int PAGE_COUNT_LIMIT = 5;

            // pageCount includes page 0, so the fifth non-empty response (the initial page plus
            // four scroll loads) sets loadedAll, shows the full-load tip and hides the spinner.
            if (pageCount >= PAGE_COUNT_LIMIT) {
                loadedAll = true;
                tipText.setText(R.string.load_full);
                loadingImage.setVisibility(View.GONE);
            }
        } else {
            handleEmptyResponse(page);
        }
    }

    /**
     * Treats a timeout as an empty page, using the page index stored in arg1, then clears loading
     * so the next scroll can try again.
     */
    private void handleTimeout(Message msg) {
        if (msg == null) {
            return;
        }

        handleEmptyResponse(msg.arg1);

        loading = false;
    }

    /**
     * Measures how far the footer extends into the viewport and, after 200 ms, scrolls back by
     * that amount plus 2 px and stops the spinner. Example: footer 100 px, content 3000 px,
     * scrollY 1950, viewport 1000; content below the viewport is 50 px, overflow = 100 - 50 = 50,
     * so it scrolls up 52 px. A negative overflow means the footer is below the viewport, so
     * nothing is done.
     */
    private void handleEmptyResponse(int page) {
        // Does nothing until the view has started and a ScrollView has been found, for example
        // when page 0 times out before the poll succeeds.
        if (footerView == null || scrollParent == null) {
            return;
        }

        int scrollY = scrollParent.getScrollY();
        int footerViewHeight = footerView.getHeight();
        int scrollViewMeasuredHeight = scrollParent.getChildAt(0).getHeight();

        final int overflow = footerViewHeight - (scrollViewMeasuredHeight - scrollY - scrollParent.getHeight());

        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "handleResponseNodata");
            Log.d("NewsEmbedRefreshView", scrollY + ":" + footerViewHeight + ":" + scrollViewMeasuredHeight + ":" + overflow);
        }

        // scroll back so the visible part of the footer is hidden again
        if (footerView != null && scrollParent != null && overflow >= 0) {
            postDelayed(new Runnable() {

                @Override
                public void run() {
                    scrollParent.smoothScrollBy(0, -overflow - 2);

                    loadingImage.clearAnimation();
                }

            }, 200);
        }
    }

    private boolean hasScrollParent() {
        return scrollParent != null;
    }

    /**
     * One full turn per second about the image centre, at a constant speed, repeating until
     * clearAnimation is called.
     */
    private Animation createRotateAnimation() {
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());

        return rotateAnimation;
    }

    @Override
    public void remove(BaseTemplate item) {
        View view = findTemplateView(item);
        if (view != null) {
            removeView(view);
        }
    }

    /**
     * Returns null for a null item or an empty uniqueId; the footer and any other non-card
     * children are skipped by the type check.
     */
    private View findTemplateView(BaseTemplate item) {
        if (item == null || TextUtils.isEmpty(item.uniqueId)) {
            return null;
        }

        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);

            if (view instanceof ThemedContainerView) {
                BaseTemplate data = ((ThemedContainerView) view).getTemplate();
                if (data != null && item.uniqueId.equals(data.uniqueId)) {
                    return view;
                }
            }
        }

        return null;
    }

    @Override
    public void manualStart(Bundle bundle) {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "manualStart");
        }

        if (!configured) {
            commData.scene = NewsExportArgsUtil.fetchScene(bundle);
            commData.subscene = NewsExportArgsUtil.fetchSubscene(bundle);
            commData.referScene = NewsExportArgsUtil.fetchReferScene(bundle);
            commData.referSubscene = NewsExportArgsUtil.fetchReferSubscene(bundle);
            // As in the XML path, the root scene mirrors the fetched scene.
            commData.rootScene = NewsExportArgsUtil.fetchScene(bundle);
            commData.rootSubscene = NewsExportArgsUtil.fetchSubscene(bundle);

            commData.enablePullToRefresh = NewsExportArgsUtil.fetchEnablePullToRefresh(bundle);
            commData.enableInviewSearchbar = NewsExportArgsUtil.fetchEnableInviewSearchbar(bundle);

            commData.customViewWidth = NewsExportArgsUtil.fetchCustomViewWidth(bundle);
            commData.forceIgnorePadding = NewsExportArgsUtil.fetchForceIgnorePadding(bundle);

            commData.stype = NewsExportArgsUtil.fetchCustomStype(bundle);

            String channel = NewsExportArgsUtil.fetchChannel(bundle);

            int sceneTitlePos = NewsExportArgsUtil.fetchSceneTitlePos(bundle);
            int sceneTheme = NewsExportArgsUtil.fetchSceneTheme(bundle);

            this.channel = channel;
            this.sceneTitlePos = sceneTitlePos;

            // Presence checks on the Bundle keys mean unset options leave the stored theme and
            // flags for this scene unchanged.
            if (bundle.containsKey("extra_key_scene_theme")) {
                ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, sceneTheme);
            }

            themeRStyle = ThemeManager.getThemeRStyleWithScene(commData.scene, commData.subscene);

            if (bundle.containsKey("extra_key_force_hide_ignore_button")) {
                ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceHideIgnoreButton(bundle));
            }
            if (bundle.containsKey("extra_key_force_jump_video_detail")) {
                ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceJumpVideoDetail(bundle));
            }
            if (bundle.containsKey("extra_key_force_show_on_top")) {
                ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceShowOnTop(bundle));
            }
            if (bundle.containsKey("extra_key_force_show_fullscreen")) {
                ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, NewsExportArgsUtil.fetchForceShowFullscreen(bundle));
            }
            if (bundle.containsKey("extra_key_enable_no_image_mode")) {
                ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, NewsExportArgsUtil.fetchEnableNoImageMode(bundle));
            }

            // Starts at once, even before attach; scroll handling still waits for the parent poll
            // that onAttachedToWindow begins.
            innerStart();
        }
    }

    @Override
    public List<String> getViewDatas() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "getViewDatas");
        }
        return null;
    }

    @Override
    public void callOnCreate() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnCreate");
        }
    }

    @Override
    public void callOnNewIntent() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnNewIntent");
        }
    }

    @Override
    public void callOnDestroy() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnDestroy");
        }
        // Each lifecycle call is forwarded to PageRegistry, keyed by this view's scene and
        // subscene.
        PageRegistry.onDestroy(commData.scene, commData.subscene);
    }

    @Override
    public void callOnPause() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnPause");
        }
        PageRegistry.onPause(commData.scene, commData.subscene);
    }

    @Override
    public void callOnResume() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnResume");
        }
        PageRegistry.onResume(commData.scene, commData.subscene);
    }

    @Override
    public boolean callOnBackPressed() {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnBackPressed");
        }
        return PageRegistry.onBackPressed(commData.scene, commData.subscene);
    }

    @Override
    public void callOnFocus(boolean hasFocus) {
        if (debugEnabled) {
            Log.d("NewsEmbedRefreshView", "callOnFocus");
        }
        PageRegistry.onFocus(commData.scene, commData.subscene, hasFocus);
    }

    @Override
    public void addOnTop(String url) {
        // The top-insertion operations of the start interface are not supported by this view and
        // throw at runtime.
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, String url) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void addOnTop(Bundle arg) {
        throw new RuntimeException("NewsEmbedListView not support addOnTop");
    }

    @Override
    public void addOnChannelTop(String channel, Bundle arg) {
        throw new RuntimeException("NewsEmbedListView not support addOnChannelTop");
    }

    @Override
    public void changeSceneTheme(int themeId) {
        // Only records the theme id for the scene; this view repaints its background and dividers
        // when onThemeChanged is called with the matching style.
        ThemeManager.setThemeIdWithScene(commData.scene, commData.subscene, themeId);
    }

    /**
     * Reads the divider drawable from the current theme style; if the typed array cannot be
     * obtained, it returns a divider with no drawable set.
     */
    private DividerView getDivider() {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(themeRStyle);
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }

        if (a == null) {
            return new DividerView(getContext());
        }

        int listviewDividerRid = R.styleable.NewsSDKTheme_newssdk_listview_divider;
        Drawable listviewDividerDrawable = a.getDrawable(listviewDividerRid);

        a.recycle();

        DividerView divider = new DividerView(getContext());
        divider.setDividerDrawable(listviewDividerDrawable);

        return divider;
    }

    private void applyBackground() {
        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(themeRStyle);
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }

        // Used when the theme defines no portal colour; if the theme array cannot be loaded at
        // all, the background is left unchanged.
        int portalBgDefault = 0xfff5f5f5;

        if (a == null) {
            return;
        }
        int portalBgRid = R.styleable.NewsSDKTheme_newssdk_portal_bg_color;
        int portalBgColor = a.getColor(portalBgRid, portalBgDefault);

        a.recycle();

        setBackgroundColor(portalBgColor);
    }

    @Override
    public void changeSceneTitlePos(int titlePos) {
        throw new RuntimeException("NewsEmbedListView not support changeSceneTitlePos");
    }


    @Override
    public void onThemeChanged(int newsThemeId, int rStyle) {
        // Stored first so dividers created for later pages use the new style, even if loading the
        // array below fails.
        themeRStyle = rStyle;

        TypedArray a = null;
        try {
            a = getResources().obtainTypedArray(rStyle);
        } catch (Exception e) {
            if (debugEnabled) {
                e.printStackTrace();
            }
        }

        if (a == null) {
            return;
        }

        int portalBgDefault = 0xfff5f5f5;

        int listviewDividerRid = R.styleable.NewsSDKTheme_newssdk_listview_divider;
        int portalBgRid = R.styleable.NewsSDKTheme_newssdk_portal_bg_color;

        Drawable listviewDividerDrawable = a.getDrawable(listviewDividerRid);
        int portalBgColor = a.getColor(portalBgRid, portalBgDefault);

        a.recycle();

        setBackgroundColor(portalBgColor);
        // Applies the new drawable to every divider recorded in handleResponse since start.
        for (DividerView divider : dividers) {
            divider.setDividerDrawable(listviewDividerDrawable);
        }
    }

    @Override
    public void forceHideIgnoreButton(boolean force) {
        // Each setter writes its flag for this scene and subscene in ViewStateManager; nothing in
        // this view re-renders the cards already shown.
        ViewStateManager.setForceHideIgnoreButton(commData.scene, commData.subscene, force);
    }

    @Override
    public void forceJumpVideoDetail(boolean force) {
        ViewStateManager.setForceJumpVideoDetail(commData.scene, commData.subscene, force);
    }

    @Override
    public void forceShowOnTop(boolean force) {
        ViewStateManager.setForceShowOnTop(commData.scene, commData.subscene, force);
    }

    @Override
    public void forceShowFullscreen(boolean force) {
        ViewStateManager.setForceShowFullscreen(commData.scene, commData.subscene, force);
    }

    @Override
    public void enableNoImageMode(boolean enable) {
        ViewStateManager.setEnableNoImageMode(commData.scene, commData.subscene, enable);
    }

    @Override
    public void changeStype(String stype) {
        // Read by later requests, because requestPage passes commData to PolicyApply.requestNews;
        // cards already shown are not affected.
        commData.stype = stype;
    }
}
