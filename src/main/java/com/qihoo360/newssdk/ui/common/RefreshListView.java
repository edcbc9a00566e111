/*
 * Extends a ListView with a pull-to-refresh header and a footer that loads the next page. All
 * header rows live inside one list header. The list is given a negative top margin that hides them
 * above its top, and the header's top padding controls how much of them is pulled back into view.
 * Touch moves drive a state machine through refreshState, and touch up commits the result: it
 * starts OnRefreshListener, triggers the return-home callback, or snaps the header back. The
 * caller must call refreshFinish after a refresh and loadFinish after a page load to clear the
 * busy flags. The scroll callbacks pause ImageLoader during fast flings and start next-page loads
 * near the end of the list.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.control.display.DisplayConfig;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * The view registers itself as its own scroll listener. Outside observers therefore go through
 * setOnInterceptScrollListener, since a ListView holds only one OnScrollListener and replacing it
 * would stop auto-loading and image-loader pausing.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    private final static boolean debug = NewsSDK.isDebug();

    /**
     * These are result codes for loadFinish. Only LOAD_FAIL changes the footer; any other value
     * just clears the loading flag.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;

    /**
     * Invoked on a pull release and from manualRefresh. It must be followed by refreshFinish, or
     * the view stays in REFRESHING and onInterceptTouchEvent keeps taking every touch from the
     * rows.
     */
    public static interface OnRefreshListener {
        /**
         * 加载最新数据回调
         */
        public void onRefresh();
    }

    /**
     * 加载更多回调
     */
    public static interface OnLoadNextPageListener {
        /**
         * Invoked from startLoadNext with loadingMore already set. Neither auto-load path fires
         * again until loadFinish clears it.
         */
        public void onLoadNextPage();
    }

    /**
     * 拦截滚动
     *
     */
    public static interface OnInterceptScrollListener {
        /**
         * Both methods are forwarded before this view does its own scroll handling, so they see
         * every scroll event even when loading is disabled.
         */
        public void onScrollStateChanged(AbsListView view, int scrollState);

        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount);
    }

    /**
     * This is the single list header holding hideHeader and showHeader. Its top padding is the
     * pull offset that every touch handler and animation writes.
     */
    private ViewGroup headerView;
    /**
     * Holds the measured height of hideHeader. The list's top margin is set to its negative so the
     * whole hidden part sits above the visible area.
     */
    private int refreshHeight;
    /**
     * Set to the refresh content height plus the below headers. setHeaderPaddingTop subtracts it
     * when computing the circle's pull height.
     */
    private int extraHeaderHeight;

    /**
     * Raw Y where the current drag is measured from. It is set on ACTION_DOWN in
     * onInterceptTouchEvent and reset on entering PULL_DOWN or RETURN_DOWN, so pullDelta restarts
     * at 0 there.
     */
    private float touchStartY;
    private float touchY;
    private float lastTouchY;
    /**
     * Finger travel divided by half the screen density. For example, density 3 and 150 raw pixels
     * of travel give 150 / 1.5 = 100 pixels of padding.
     */
    private int pullDelta;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;

    private OnRefreshListener refreshListener;
    private OnLoadNextPageListener loadNextPageListener;
    private OnInterceptScrollListener interceptScrollListener;

    private float density;
    /**
     * Holds one of the constants HIDE through RETURN_HOME declared below.
     */
    private int refreshState;
    private TextView tipText;

    private View footerView;
    private ImageView footerProgress;
    private TextView footerText;

    /**
     * Stores the firstVisible + visibleCount sum that last started an auto-load. This keeps
     * repeated onScroll calls at the same position from loading twice.
     */
    private int lastLoadTrigger;
    /**
     * Holds the last state from onScrollStateChanged. The value 2 used in onScroll is
     * SCROLL_STATE_FLING.
     */
    private int scrollState;

    /**
     * When true, both auto-load paths return early. It is set just before startLoadNext and
     * cleared by loadFinish.
     */
    private boolean loadingMore = false;
    boolean loadFlag = false;
    private boolean refreshing;
    /**
     * When true, both auto-load paths skip loading, in the same way as loadingMore.
     */
    private boolean loadLocked = false;

    private ImageView loadingIcon;
    private CricleDrawable1 circleView;
    /**
     * Computed by setHeaderHeight. After a refresh, the header only scrolls back if
     * scrollBackEnabled is true or the current top margin equals this value.
     */
    private int fullHideMargin;
    /**
     * Holds 36dp of header padding, used by refreshFinishAndShowTip to keep the tip row on screen.
     */
    private int tipPaddingTop;
    boolean scrollBackEnabled = true;

    /**
     * Views inserted at the top of hideHeader. Their heights feed computeUpHeight and
     * computeMoveToTopOffset.
     */
    private List<ViewGroup> upHeaders = new ArrayList<>();
    /**
     * Views appended to hideHeader. Their total height is belowHeadersHeight, and the touch
     * handlers treat a padding equal to that height as a resting position.
     */
    private List<ViewGroup> belowHeaders = new ArrayList<>();
    private ViewGroup headerContent;
    private int headerContentHeight;
    private ViewGroup hideHeader;
    private ViewGroup showHeader;
    /**
     * The below headers plus the refresh content height. Reaching this padding arms the refresh,
     * and the REFRESHING state animates the header to it.
     */
    private int releaseThreshold;
    /**
     * Records whether the current pull started from padding belowHeadersHeight rather than 0. When
     * it did, every pull offset is added on top of that height.
     */
    private boolean belowOffsetApplied = false;
    private SceneCommData sceneData;
    private String channel;
    private int belowHeadersHeight;
    private ViewGroup contentContainer;
    /**
     * True only when DisplayConfig enables frame animation and supplies at least one bitmap. In
     * that case the loading icon plays frames instead of rotating.
     */
    private boolean useFrameAnimation;


    /**
     * Added as the first up header on every attach when canReturnHome allows it. It is removed
     * again on detach.
     */
    private ReturnToHomeView returnHomeView;
    private RelativeLayout refreshRootLayout;
    private ImageView returnHomeIcon;

    /**
     * States of the header. SHOWTIP and REFRESHING make onInterceptTouchEvent claim all touches,
     * and REFRESH_FINISH consumes moves without changing anything.
     */
    private static final int HIDE = 0;
    private static final int PULL_DOWN = 1;
    private static final int RELEASE_REFRESH = 2;
    private static final int REFRESHING = 3;
    private static final int REFRESH_FINISH = 4;
    private static final int RETURN_DOWN = 5;
    private static final int SHOWTIP = 6;
    private static final int RETURN_HOME = 7;


    /**
     * Every constructor funnels into initView, so the header and footer exist as soon as the view
     * is created.
     */
    public RefreshListView(Context context) {
        super(context);
        initView();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @SuppressLint("NewApi")
    private void initView() {
        // This flag must be set before initHeaderViews, which reads it to decide whether to
        // install the frame animation.
        if (DisplayConfig.frameAnimationEnabled && DisplayConfig.frameBitmaps != null && DisplayConfig.frameBitmaps.size() > 0) {
            useFrameAnimation = true;
        }
        density = DensityUtils.getDensity(getContext());
        tipPaddingTop = DensityUtils.dp2px(getContext(), 36);
        // The header views must be inflated before hideHeader can be measured and before
        // headerView is added as a list header.
        initHeaderViews();
        refreshHeight = measureViewHeight(hideHeader);
        addHeaderView(headerView);
        initFooterView();
        addFooterView(footerView);
        setOnScrollListener(this);

        // Raising the friction by 20% shortens flings. setFriction exists only from API 11.
        if (Build.VERSION.SDK_INT >= 11) {
            setFriction(ViewConfiguration.getScrollFriction() * 1.2f);
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // Makes the hidden header rows visible again, since refreshFinishAndShowTip sets them
        // INVISIBLE.
        hideHeader.setVisibility(View.VISIBLE);
        this.refreshListener = refreshListener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener interceptScrollListener) {
        this.interceptScrollListener = interceptScrollListener;
    }

    public void refreshFinish() {
        // The REFRESH_FINISH text case also stops the loading icon's rotation or frame animation.
        refreshing = false;
        refreshState = REFRESH_FINISH;
        updateHeaderText();
        Handler handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= 11) {
            // Posted with zero delay to the main looper so it runs after the current message. If
            // neither condition holds, the state stays REFRESH_FINISH and the header keeps its
            // padding.
            handler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    if (scrollBackEnabled || getMarginTop() == fullHideMargin) {
                        animateHeaderPadding(headerView.getPaddingTop(), 0, 300);
                        refreshState = HIDE;
                    }
                }
            }, 0);
        } else {
            // Below API 11 the header snaps to 0 with no animation, and refreshState is left at
            // REFRESH_FINISH.
            setHeaderPaddingTop(0);
            hideHeader.setVisibility(View.VISIBLE);
        }
    }

    public void refreshFinishAndShowTip() {
        // updateHeaderText has no SHOWTIP case, so the tip text keeps whatever string it last
        // showed. While in SHOWTIP, touches are intercepted and moves are consumed.
        refreshState = SHOWTIP;
        updateHeaderText();
        setSelection(0);
        setHeaderPaddingTop(tipPaddingTop);
        hideHeader.setVisibility(View.INVISIBLE);

    }

    public void loadFinish(int result) {
        // Cleared for every result, so auto-loading can fire again after a failure too.
        loadingMore = false;
        if (LOAD_FAIL == result) {
            // The failure UI is only applied while the footer is attached to the list.
            if (footerView != null && (footerView.getParent() != null)) {
                footerText.setText(R.string.news_portal_title_bar_foot_text_no_more);
                footerProgress.clearAnimation();
                footerProgress.setVisibility(View.GONE);
                this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Hides the scrollbar, then slides the footer back out of view over 200ms
                        // one second later. The scrollbar is re-enabled at the next idle scroll
                        // state, but only when loading is enabled, not locked and not in progress.
                        RefreshListView.this.setVerticalScrollBarEnabled(false);
                        RefreshListView.this.smoothScrollBy(-RefreshListView.this.getFooterViewHeight(), 200);
                    }
                }, 1000);

            }
        }
    }

    public void setPullRefreshEnable(boolean enable) {
        this.pullRefreshEnable = enable;
        // Disabling removes the refresh content from the header and sets the top margin to
        // belowHeadersHeight. With the flag false, handleTouchMove returns false at once.
        if (!enable) {
            headerView.removeView(headerContent);
            setMarginTop(belowHeadersHeight);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        this.pullLoadEnable = enable;
        // Disabling detaches the footer but keeps the instance. Enabling creates it if needed and
        // re-adds it only if it is not already attached.
        if (!enable && footerView != null) {
            removeFooterView(footerView);
        } else if (enable) {
            initFooterView();
            if (footerView.getParent() == null) {

                addFooterView(footerView);
            }
        }
    }


    /**
     * True from a pull release or manualRefresh that reached a listener, until refreshFinish
     * clears it.
     */
    public boolean isRrefreshing() {
        return refreshing;
    }

    public void hideFooter() {
        if (null != footerView) {
            // Uses GONE so the row takes no space. startLoadNext makes it visible again.
            footerView.setVisibility(View.GONE);
        }
    }

    public int getFooterViewHeight() {
        if (footerView == null)
            return 0;
        // getHeight is 0 until the footer has been laid out.
        return footerView.getHeight();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Skipped in the layout editor, where measuring and adding headers is not wanted.
        if (isInEditMode()) {
            return;
        }
        // Adding the return-home view on every attach depends on onDetachedFromWindow removing it,
        // or it would be stacked twice.
        if (canReturnHome()) {
            addHeaderUpRefresh(returnHomeView);
        }
        // releaseThreshold and refreshHeight are recomputed here because headers added before
        // attach may have changed. The margin then hides all of hideHeader and the padding is
        // reset to closed.
        computeBelowHeight();
        refreshHeight = measureHeaderHeight();
        setMarginTop(-refreshHeight);
        setHeaderPaddingTop(0);
    }

    /**
     * Cached pages are attached again later, so the return-home header added at attach time is
     * taken out here.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        hideHeader.removeView(returnHomeView);
        // Removing it from upHeaders too keeps computeUpHeight and computeMoveToTopOffset from
        // counting a view that is no longer in the header.
        upHeaders.remove(returnHomeView);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView1", "onInterceptTouchEvent");
        }
        try {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // This is the only place touchStartY is set for a new gesture; onTouchEvent does
                // not record the down position itself.
                touchStartY = event.getRawY();
            }
            // While refreshing or showing the tip, every event is taken from the rows so
            // onTouchEvent can move the header. Any Throwable falls back to not intercepting.
            if (refreshState == REFRESHING || refreshState == SHOWTIP) {
                return true;
            }
            return super.onInterceptTouchEvent(event);
        }catch (Throwable th){
            return false;
        }
    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView1", "onTouchEvent");
        }

        // A negative scroll offset left by overscrolling is reset before the header logic runs.
        // setScrollY needs API 14.
        if (Build.VERSION.SDK_INT >= 14 && getScrollY() < 0) {
            setScrollY(0);
        }
        try {
            switch (event.getAction()) {
                case MotionEvent.ACTION_UP:
                    // When a handler returns true, the event is consumed without reaching
                    // ListView, so the list does not scroll on that event.
                    if (handleTouchUp(event)) {
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (handleTouchMove(event)) {
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(event);
        } catch (Exception e) {
            return false;
        }
    }

    private boolean handleTouchMove(MotionEvent event) {
        if (debug) {
            Log.d("RefreshListView", "top=" + getChildAt(0).getTop());
        }
        if (!pullRefreshEnable) {
            return false;
        }
        touchY = event.getRawY();
        lastTouchY = touchY;

        // pullDelta is relative to touchStartY and can be negative when the finger has moved up.
        float deltalY = touchY - touchStartY;
        pullDelta = (int) (deltalY / (density * 0.5));
        int paddingTop = headerView.getPaddingTop();
        Log.d("paddingtop", "paddingtop=" + paddingTop + ";mdy=" + pullDelta);
        switch (refreshState) {
            case HIDE:
                // A downward drag at the very top, with the first child's top at 0, starts a pull.
                // Breaking out returns false, so ListView still sees this first move.
                if (deltalY > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                    touchStartY = event.getRawY();
                    refreshState = PULL_DOWN;
                    hideHeader.setVisibility(View.VISIBLE);
                    updateHeaderText();
                    // Remembers whether the pull starts closed (padding 0) or with the below
                    // headers showing. Any other padding keeps the previous flag.
                    if (0 == paddingTop) {
                        belowOffsetApplied = false;
                    } else if (paddingTop == belowHeadersHeight) {
                        belowOffsetApplied = true;
                    }
                    break;
                } else if (deltalY < 0 && getFirstVisiblePosition() == 0 && headerView.getPaddingTop() == belowHeadersHeight && belowHeadersHeight != 0) {
                    touchStartY = event.getRawY();
                    refreshState = RETURN_DOWN;
                    hideHeader.setVisibility(View.VISIBLE);
                    return true;
                }
                return false;
            case PULL_DOWN:
                // The threshold is checked against the padding before this move is applied, so the
                // state switch lags one move. For example, with belowOffsetApplied, below headers
                // of 120 and pullDelta 50, the new padding is 170.
                if (paddingTop >= releaseThreshold) {
                    refreshState = RELEASE_REFRESH;
                    updateHeaderText();
                }
                if (belowOffsetApplied) {
                    setHeaderPaddingTop(pullDelta + belowHeadersHeight);
                } else {
                    setHeaderPaddingTop(pullDelta);
                }
                return true;
            case RELEASE_REFRESH:
                if (debug) {
                    Log.d("RefreshListView", "RELEASE");
                }
                // Dropping under the threshold disarms the refresh. Passing the full hidden height
                // while return-home is allowed switches to RETURN_HOME and starts its icon
                // animation.
                if (paddingTop < releaseThreshold) {
                    refreshState = PULL_DOWN;
                } else if (canReturnHome() && paddingTop >= refreshHeight) {
                    refreshState = RETURN_HOME;
                    startReturnHome();
                }
                updateHeaderText();
                if (belowOffsetApplied) {
                    setHeaderPaddingTop(pullDelta + belowHeadersHeight);
                } else {
                    setHeaderPaddingTop(pullDelta);
                }
                return true;
            case REFRESHING:
                // During a refresh the header follows the finger from its resting height (below
                // headers plus refresh content). Once it is pushed to 0 or less, the gesture is
                // handed to the list.
                if (pullDelta + belowHeadersHeight + headerContent.getHeight() <= 0) {
                    if (paddingTop != 0) {
                        setHeaderPaddingTop(0);
                        // A synthesized ACTION_DOWN gives ListView's own gesture tracking a fresh
                        // start at this position. The action is then restored because the same
                        // event object continues to be dispatched.
                        event.setAction(MotionEvent.ACTION_DOWN);
                        super.onInterceptTouchEvent(event);
                        event.setAction(MotionEvent.ACTION_MOVE);
                        return false;
                    }
                    return false;
                } else {
                    setHeaderPaddingTop(pullDelta + belowHeadersHeight + headerContent.getHeight());
                    return true;
                }
            case REFRESH_FINISH:
                return true;
            case SHOWTIP:
                return true;
            case RETURN_DOWN:
                // pullDelta is negative here, so the padding shrinks from belowHeadersHeight. At 0
                // the header is closed and the gesture is handed to the list in the same way as
                // during a refresh.
                if (pullDelta + belowHeadersHeight <= 0) {
                    setHeaderPaddingTop(0);
                    refreshState = HIDE;

                    event.setAction(MotionEvent.ACTION_DOWN);
                    super.onInterceptTouchEvent(event);
                    event.setAction(MotionEvent.ACTION_MOVE);
                    return false;
                } else {
                    setHeaderPaddingTop(pullDelta + belowHeadersHeight);
                    return true;
                }
            case RETURN_HOME:
                if (debug) {
                    Log.d("RefreshListView", "RETURN_HOME");
                }
                // Pulling back under the full hidden height cancels return-home, returns to the
                // armed refresh state and reverses the animation.
                if (paddingTop < refreshHeight) {
                    refreshState = RELEASE_REFRESH;
                    resetReturnHome();
                }
                updateHeaderText();
                if (belowOffsetApplied) {
                    setHeaderPaddingTop(pullDelta + belowHeadersHeight);
                } else {
                    setHeaderPaddingTop(pullDelta);
                }
                return true;
        }
        return false;
    }

    private boolean canReturnHome() {
        // Requires setReportData to have supplied scene data with both flags set; without it,
        // return-home never triggers.
        if (sceneData != null) {
            return sceneData.supportReturnHome && sceneData.isPortal;
        } else {
            return false;
        }
    }

    private void startReturnHome() {
        // The icon is created once and added to refreshRootLayout. Later calls reuse it and only
        // reposition it using the offsets of returnHomeView.
        if (returnHomeIcon == null) {
            returnHomeIcon = new ImageView(getContext());
            returnHomeIcon.setImageResource(R.drawable.newssdk_icon_return_home);
            refreshRootLayout.addView(returnHomeIcon);
        }
        returnHomeIcon.setPadding(returnHomeView.getHomeLeft(), returnHomeView.getHomeTop(), 0, 0);
        returnHomeIcon.setVisibility(View.VISIBLE);
        returnHomeView.setVisibility(View.INVISIBLE);
        TranslateAnimation translateAnimation;
        // The icon slides 53dp down over 600ms while the refresh content fades out. fillAfter
        // keeps the icon at its end position.
        translateAnimation = new TranslateAnimation(0, 0, 0, DensityUtils.dp2px(getContext(), 53));
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(600);
        returnHomeIcon.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The content is hidden only if the header is still pulled open when the fade
                // ends.
                if (headerView.getPaddingTop() > 0) {
                    contentContainer.setVisibility(View.INVISIBLE);
                }
            }
        });
        contentContainer.startAnimation(alphaAnimation);
    }

    private void resetReturnHome() {
        TranslateAnimation translateAnimation;
        // This mirrors startReturnHome: the icon slides back up and the content fades in. It
        // relies on returnHomeIcon existing, and RETURN_HOME is only entered through
        // startReturnHome.
        translateAnimation = new TranslateAnimation(0, 0, DensityUtils.dp2px(getContext(), 53), 0);
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(600);
        returnHomeIcon.startAnimation(translateAnimation);

        AlphaAnimation alphaAnimation = new AlphaAnimation(0f, 1f);
        alphaAnimation.setDuration(600);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Restores the visibilities that startReturnHome changed.
                returnHomeView.setVisibility(View.VISIBLE);
                returnHomeIcon.setVisibility(View.GONE);
                contentContainer.setVisibility(View.VISIBLE);
            }
        });
        contentContainer.startAnimation(alphaAnimation);
    }

    @SuppressLint("NewApi")
    private boolean handleTouchUp(MotionEvent event) {
        switch (refreshState) {
            case PULL_DOWN:
                // Released before arming: the header snaps to the below headers if the padding
                // passed a third of their height, otherwise it closes. For example, with below
                // headers of 90 and padding 40 (more than 30), it animates to 90.
                refreshState = HIDE;
                updateHeaderText();
                if (belowHeadersHeight > 0 && headerView.getPaddingTop() > belowHeadersHeight / 3) {
                    animateHeaderPadding(headerView.getPaddingTop(), belowHeadersHeight, 200);
                } else {
                    animateHeaderPadding(headerView.getPaddingTop(), 0, 200);
                }

                break;
            case RELEASE_REFRESH:
                refreshState = REFRESHING;
                // Settles the header at releaseThreshold. If no listener is set, the state is
                // still REFRESHING but refreshing stays false and nothing is started.
                animateHeaderPadding(headerView.getPaddingTop(), releaseThreshold, 200);
                updateHeaderText();
                if (refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                    // In frame mode the icon's AnimationDrawable is started when present;
                    // otherwise a rotating animation is used.
                    if (useFrameAnimation) {
                        Drawable drawable = loadingIcon.getDrawable();
                        if (drawable instanceof AnimationDrawable) {
                            AnimationDrawable ad = (AnimationDrawable) drawable;
                            ad.start();
                        } else {
                            loadingIcon.startAnimation(createRotateAnimation());
                        }
                    } else {
                        loadingIcon.startAnimation(createRotateAnimation());
                    }
                    // A user-pull click is reported only when both scene data and a non-empty
                    // channel were given through setReportData.
                    if (sceneData != null && !TextUtils.isEmpty(channel)) {
                        if (debug) {
                            Logger.logDebug("RefreshListView", "__RELEASE " + channel);
                        }
                        if (debug) {
                            Logger.logDebug("RefreshListView", "__RELEASE " + sceneData.scene);
                        }
                        if (debug) {
                            Logger.logDebug("RefreshListView", "__RELEASE " + sceneData.subscene);
                        }
                        ReportHelper.reportSceneClick(getContext(), sceneData, "refresh_userpull", "&channel=" + channel);
                    } else {
                        if (debug) {
                            Logger.logDebug("RefreshListView", "__RELEASE ERROR");
                        }
                    }
                }
                break;
            case REFRESHING:
                // If the header was pulled past its resting refresh height, it snaps back to that
                // height; a shorter padding is left unchanged.
                if (headerView.getPaddingTop() < (belowHeadersHeight + headerContent.getHeight())) {
                } else {
                    setHeaderPaddingTop(belowHeadersHeight + headerContent.getHeight());
                }
                break;
            case REFRESH_FINISH:
                break;
            case RETURN_HOME:
                // Releasing in RETURN_HOME commits it: animations are cleared, visibilities
                // restored and the header closed without animation before the SDK's return-home
                // callback gets the scene and subscene.
                returnHomeIcon.clearAnimation();
                contentContainer.clearAnimation();
                refreshState = HIDE;
                contentContainer.setVisibility(View.VISIBLE);
                returnHomeIcon.setVisibility(View.GONE);
                returnHomeView.setVisibility(View.VISIBLE);
                setHeaderPaddingTop(0);
                if (NewsSDK.getReturnHomeInterface() != null && sceneData != null) {
                    NewsSDK.getReturnHomeInterface().onReturnHome(sceneData.scene, sceneData.subscene);
                }
                break;
            case RETURN_DOWN:
                refreshState = HIDE;
                int offsetY = (int) event.getRawY();
                float lastOffsetY = touchStartY;
                // If the finger moved more than the touch slop from touchStartY, the below headers
                // collapse to 0. A tap-like release returns them to belowHeadersHeight.
                if (Math.abs(offsetY - lastOffsetY) > ViewConfiguration.getTouchSlop()) {
                    animateHeaderPadding(headerView.getPaddingTop(), 0, 200);
                } else {
                    animateHeaderPadding(headerView.getPaddingTop(), belowHeadersHeight, 200);
                }
                return true;
        }
        return false;
    }

    private void animateHeaderPadding(int start, int target, int duration) {
        // Each animation frame goes through setHeaderPaddingTop, so the circle's pull height and
        // hideHeader's visibility follow the animation.
        ObjectAnimator.ofInt(this, "headerPaddingTop", start, target).setDuration(duration).start();
    }

    public void manualRefresh() {
        // Ignored while a refresh is running. Otherwise the header jumps without animation to
        // refreshHeight, which fully offsets the negative top margin.
        if (refreshing) {
            return;
        }
        refreshState = REFRESHING;
        setHeaderPaddingTop(refreshHeight);
        hideHeader.setVisibility(View.VISIBLE);
        updateHeaderText();
        if (refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
            if (useFrameAnimation) {
                Drawable drawable = loadingIcon.getDrawable();
                if (drawable instanceof AnimationDrawable) {
                    AnimationDrawable ad = (AnimationDrawable) drawable;

                    ad.start();
                } else {
                    loadingIcon.startAnimation(createRotateAnimation());
                }
            } else {
                loadingIcon.startAnimation(createRotateAnimation());
            }
        }
    }

    private void updateHeaderText() {
        // SHOWTIP and RETURN_DOWN have no case, so the text stays as it was.
        switch (refreshState) {
            case HIDE:
                tipText.setText(R.string.pull_to_refresh);
                break;
            case PULL_DOWN:
                tipText.setText(R.string.pull_to_refresh);
                break;
            case RELEASE_REFRESH:
                tipText.setText(R.string.release_to_refresh);
                break;
            case REFRESHING:
                tipText.setText(R.string.refreshing);
                break;
            case REFRESH_FINISH:
                tipText.setText(R.string.refresh_finish);
                if (useFrameAnimation) {
                    // In frame mode this casts the icon drawable to AnimationDrawable to stop it.
                    // Otherwise the rotation started by createRotateAnimation is cleared.
                    AnimationDrawable ad = (AnimationDrawable) loadingIcon.getDrawable();
                    ad.stop();
                } else {
                    loadingIcon.clearAnimation();
                }
                break;
            case RETURN_HOME:
                tipText.setText(R.string.return_to_home);
                break;
            default:
                break;
        }
    }

    public void setHeaderHeight(int height) {
        // fullHideMargin = -refreshHeight + height + 36dp. For example, refreshHeight 300, height
        // 100 and 36dp of 108 at density 3 give -92.
        refreshHeight = measureViewHeight(hideHeader);
        fullHideMargin = -refreshHeight + height + DensityUtils.dp2px(getContext(), 36);
    }

    // Public because ObjectAnimator also invokes it reflectively through the "headerPaddingTop"
    // property, and it finds only public setters
    public void setHeaderPaddingTop(int padding) {
        // The circle's pull height is padding + its own height - extraHeaderHeight. For example,
        // padding 200, circle 60 and extra 150 give 110.
        headerView.setPadding(0, padding, 0, 0);
        circleView.setPullHeight(-extraHeaderHeight + padding + circleView.getHeight());
        // A padding of 0 always makes hideHeader visible again, undoing the INVISIBLE set by
        // refreshFinishAndShowTip.
        if (padding == 0) {
            hideHeader.setVisibility(View.VISIBLE);
        }
    }

    public void setMarginTop(int margin) {
        MarginLayoutParams params = null;
        // If no layout params exist yet, match-parent margin params are created and installed.
        // Otherwise the existing params are changed in place and requestLayout applies them.
        params = (MarginLayoutParams) getLayoutParams();
        if (params == null) {
            params = new MarginLayoutParams(-1, -1);
            params.topMargin = margin;
            setLayoutParams(params);
        } else {
            params.topMargin = margin;
        }
        requestLayout();
    }

    /**
     * Returns 0 when no layout params have been set.
     */
    private int getMarginTop() {
        MarginLayoutParams params = null;
        params = (MarginLayoutParams) getLayoutParams();
        if (params != null) {
            return params.topMargin;
        }
        return 0;
    }

    /**
     * These hold the state for estimating scroll speed between onScroll calls.
     */
    private int lastFirstVisible = 0;
    private long lastScrollTime = 0;
    private double scrollSpeed = 0;


    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        long currentTime = System.currentTimeMillis();
        long timeElapsed = currentTime - lastScrollTime;
        // Speed is sampled at most once per 100ms, and only when the first visible position
        // changed. For example, 3 items in 200ms give 3 × 1000 / 200 = 15 items per second.
        if (timeElapsed > 100 && firstVisibleItem != lastFirstVisible) {
            int elementsScrolled = Math.abs(firstVisibleItem - lastFirstVisible);
            int speed = (int) (elementsScrolled * 1000L / timeElapsed);
            lastScrollTime = currentTime;
            lastFirstVisible = firstVisibleItem;
            if (debug) {
                Log.d("RefreshListView", "Speed: " + speed + " elements/second");
            }
            // Image loading pauses only when a fling is faster than 10 items per second; any
            // slower sample resumes it.
            if (speed > 10 && scrollState == 2) {
                ImageLoader.getInstance().pause();
                if (debug) {
                    Log.d("loaderstate", "scrollpause");
                }
            } else {
                ImageLoader.getInstance().resume();
                if (debug) {
                    Log.d("loaderstate", "scrollresume");
                }
            }
        }

        // Runs on every scroll callback, independent of the speed sampling above.
        checkAutoLoad(firstVisibleItem, visibleItemCount, totalItemCount);
        if (debug) {
            Log.d("getSelectedItem", getSelectedItem() + "");
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int newState) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScrollStateChanged(view, newState);
        }
        // Any state other than fling resumes the image loader, so a pause from onScroll cannot
        // outlast the fling.
        if (newState != SCROLL_STATE_FLING) {
            ImageLoader.getInstance().resume();
            if (debug) {
                Log.d("loaderstate", "resume");
            }
        }
        if (debug) {
            Log.d("RefreshListView", "scrollState:" + newState);
        }
        scrollState = newState;
        if (!pullLoadEnable || loadingMore || loadLocked) {
            return;
        }

        if (newState == SCROLL_STATE_IDLE) {
            setVerticalScrollBarEnabled(true);
        }
        try {
            // A stop with the footer as the last visible row starts a load. Exceptions from the
            // position lookup are swallowed and nothing loads.
            if ((footerView != null) && newState == SCROLL_STATE_IDLE && view.getLastVisiblePosition() == view.getPositionForView(footerView)) {
                loadingMore = true;
                startLoadNext();
            }
        } catch (Exception e) {
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    private void checkAutoLoad(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!pullLoadEnable || loadingMore || loadLocked) {
            return;
        }

        // Fires when exactly two rows remain past the visible ones; ListView's counts include
        // header and footer rows. For example, first 10, visible 8 and total 20 give 10 + 8 + 2 =
        // 20, so it loads and stores 18.
        int lastItem = firstVisibleItem + visibleItemCount + 2;
        if ((lastItem == totalItemCount)) {
            if (totalItemCount != 0) {
                // An equal sum means the load for this position already started, so it is not
                // repeated.
                if (firstVisibleItem + visibleItemCount != lastLoadTrigger) {
                    lastLoadTrigger = firstVisibleItem + visibleItemCount;
                    loadingMore = true;
                    startLoadNext();
                }
            }
        }
    }

    private void startLoadNext() {
        // Rebuilds and attaches the footer if it does not exist, then shows the loading text and
        // spinner before calling the listener.
        if (footerView == null) {
            initFooterView();
            addFooterView(footerView);
        }
        footerView.setVisibility(View.VISIBLE);
        footerText.setText(R.string.loading_more);
        footerProgress.setVisibility(View.VISIBLE);
        footerProgress.startAnimation(createRotateAnimation());
        if (loadNextPageListener != null) {
            loadNextPageListener.onLoadNextPage();
        }
    }

    private int measureHeaderHeight() {
        // Measures only hideHeader; showHeader is not counted in refreshHeight.
        return measureViewHeight(hideHeader);
    }

    private void computeBelowHeight() {
        // Writes releaseThreshold directly: the sum of the below headers plus the refresh content.
        releaseThreshold = 0;
        if (belowHeaders != null) {
            for (ViewGroup view : belowHeaders) {
                releaseThreshold += measureViewHeight(view);
            }
        }
        releaseThreshold += measureViewHeight(headerContent);
    }

    private int computeUpHeight() {
        // The up headers plus the refresh content; moveToHeaderBottom uses the negative of this
        // value as the list's top margin.
        int h = 0;
        if (upHeaders != null) {
            for (ViewGroup view : upHeaders) {
                h += measureViewHeight(view);
            }
        }
        return h + measureViewHeight(headerContent);
    }

    private int computeBelowHeaderHeight() {
        int h = 0;
        if (belowHeaders != null) {
            for (ViewGroup view : belowHeaders) {
                h += measureViewHeight(view);
            }
        }
        return h;
    }

    private int computeMoveToTopOffset() {
        // The up headers plus one pixel; used as the negative top margin by moveToHeaderTop.
        int h = 0;
        if (upHeaders != null) {
            for (ViewGroup view : upHeaders) {
                h += measureViewHeight(view);
            }
        }
        return h + 1;
    }

    /**
     * Measures a view before it is laid out. Missing params count as match-parent width and
     * wrap-content height. Width is measured without a parent limit unless it is a fixed positive
     * size, and height is exact when fixed, otherwise measured at its natural size.
     */
    private int measureViewHeight(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(-1, -2);
        }
        int size = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int height = params.height;
        if (height <= 0) {
            height = View.MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            height = View.MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        view.measure(size, height);
        return view.getMeasuredHeight();
    }

    private Animation createRotateAnimation() {
        RotateAnimation rotateAnimation = null;
        // Each call builds a new animation: one full turn per second about the view's center,
        // linear and repeating forever.
        rotateAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        return rotateAnimation;
    }

    public AnimationDrawable getFrameAnimation(List<Bitmap> bitmapList) {
        // Returns null for a null or empty list. Null bitmaps are skipped, each frame lasts 100ms
        // and the sequence loops.
        if ((bitmapList == null) || (bitmapList.size() < 1)) {
            return null;
        }
        AnimationDrawable anim = null;
        anim = new AnimationDrawable();
        for (Bitmap bitmap : bitmapList) {
            if (bitmap != null) {
                Drawable drawable = new BitmapDrawable(bitmap);
                anim.addFrame(drawable, 100);
            }
        }
        anim.setOneShot(false);
        return anim;
    }

    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return loadNextPageListener;
    }

    private void initHeaderViews() {
        returnHomeView = new ReturnToHomeView(this.getContext());
        // A throwaway ListView is passed as the parent so the root gets list-style layout params
        // without being attached to anything.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_header, (new ListView(getContext())), false);
        hideHeader = (ViewGroup) headerView.findViewById(R.id.ll_header_hide);
        showHeader = (ViewGroup) headerView.findViewById(R.id.ll_header_show);
        headerContent = (ViewGroup) headerView.findViewById(R.id.rl_listview_header);
        loadingIcon = (ImageView) headerView.findViewById(R.id.common_loading_icon);
        circleView = (CricleDrawable1) headerView.findViewById(R.id.cricle_listview_refresh);
        tipText = (TextView) headerView.findViewById(R.id.tv_listview_refresh_tip);
        refreshRootLayout = (RelativeLayout) headerView.findViewById(R.id.rl_refresh_wrapper);
        headerContentHeight = measureViewHeight(headerContent);
        contentContainer = (ViewGroup) headerView.findViewById(R.id.relative_listview_refresh);


        if (useFrameAnimation) {
            AnimationDrawable animationDrawable = getFrameAnimation(DisplayConfig.frameBitmaps);
            if (animationDrawable != null) {
                loadingIcon.setImageDrawable(animationDrawable);
                ViewGroup.LayoutParams lp = loadingIcon.getLayoutParams();
                // The first frame's size is scaled by density / 2 and the height is capped at
                // 120dp. For example, density 3 and a 200×300 bitmap give 300×450, capped to 360
                // high.
                float scale = getResources().getDisplayMetrics().density / 2;
                lp.width = (int) (DisplayConfig.frameBitmaps.get(0).getWidth() * scale);
                lp.height = (int) (DisplayConfig.frameBitmaps.get(0).getHeight() * scale);
                lp.height = lp.height > DensityUtils.dp2px(getContext(), 120) ? DensityUtils.dp2px(getContext(), 120) : lp.height;
                loadingIcon.setLayoutParams(lp);
                // The circle indicator is hidden only when the frame drawable was installed.
                circleView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inserts at index 0, so the most recently added up header sits at the very top. refreshHeight
     * is updated, but the list margin is only reapplied from it on attach.
     */
    public void addHeaderUpRefresh(ViewGroup headerView) {
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(-1, -2);
            }
            hideHeader.addView(headerView, 0, lp);
            upHeaders.add(headerView);
            refreshHeight = measureHeaderHeight();
        }
    }

    /**
     * Appends the view after the existing rows, then refreshes releaseThreshold, refreshHeight,
     * belowHeadersHeight and extraHeaderHeight, and re-hides the grown header with a new margin.
     */
    public void addHeaderBelowRefresh(ViewGroup headerView) {
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(-1, -2);
            }
            hideHeader.addView(headerView, lp);
            belowHeaders.add(headerView);
            computeBelowHeight();
            refreshHeight = measureHeaderHeight();
            belowHeadersHeight = computeBelowHeaderHeight();

            extraHeaderHeight = measureViewHeight(headerContent) + computeBelowHeaderHeight();

            setMarginTop(-refreshHeight);
        }
    }

    /**
     * Views added to showHeader are not counted in refreshHeight or in any threshold.
     */
    public void addHeaderAndShow(View headerView) {
        if (headerView != null) {
            ViewGroup.LayoutParams lp = headerView.getLayoutParams();
            if (lp == null) {
                lp = new ViewGroup.LayoutParams(-1, -2);
            }
            showHeader.addView(headerView);
        }
    }


    /**
     * moveToBottom hides all of hideHeader; moveToHeaderBottom shifts by the up headers plus
     * refresh content. moveToHeaderTop shifts by the up headers plus one pixel, and moveToTop
     * removes the offset.
     */
    public void moveToBottom() {
        setMarginTop(-measureHeaderHeight());
    }

    public void moveToHeaderBottom() {
        setMarginTop(-computeUpHeight());
    }

    public void moveToHeaderTop() {
        setMarginTop(-computeMoveToTopOffset());
    }

    public void moveToTop() {
        setMarginTop(0);
    }

    private void initFooterView() {
        // The footer is inflated only once and without a parent. Later calls keep the existing
        // views and references.
        if (footerView == null) {
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            footerText = (TextView) footerView.findViewById(R.id.tv_listview_load_tip);
            footerProgress = (ImageView) footerView.findViewById(R.id.iv_loading_progress);
        }
    }

    /**
     * Supplies what canReturnHome checks and the scene and channel used in the pull-refresh
     * report.
     */
    public void setReportData(SceneCommData data, String channel) {
        this.sceneData = data;
        this.channel = channel;
    }

}
