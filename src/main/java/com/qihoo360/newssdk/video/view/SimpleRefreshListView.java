/*
 * A ListView with a pull-to-refresh header and a load-more footer. Touch moves drive a header
 * state machine (none, pull, release, refreshing, finish) by changing the header's top padding,
 * and a touch up in the release state calls the refresh listener. Scrolling near the end, or
 * coming to rest with the footer visible, calls the next-page listener. The caller must end each
 * cycle with refreshFinish or loadFinish before another can start. Scrollbar metrics are
 * overridden to count about 100 units per row.
 */
package com.qihoo360.newssdk.video.view;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.ui.common.CricleDrawable1;

/**
 * Registers itself, wrapped in an image-loader PauseOnScrollListener, as its own scroll listener,
 * so its onScroll callbacks arrive through that wrapper.
 */
public class SimpleRefreshListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Gates every Log call in this class.
     */
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Status codes for loadFinish; only LOAD_FAIL changes behaviour there.
     */
    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;
    /**
     * Measured height of the header in pixels. It is the padding at which a pull turns into a
     * release and the padding held while refreshing. It is zero once pull refresh is disabled.
     */
    private int headerHeight;
    /**
     * Raw screen Y of the gesture start; reset when a pull begins, so the pull distance counts
     * from that point.
     */
    private float downY;
    private float nowY;
    private float lastY;
    /**
     * Pull distance converted as distance / (0.5 * density). At density 2, a 100 px drag gives
     * 100; at density 3, a 90 px drag gives 60.
     */
    private int dy;

    private boolean pullRefreshEnable = true;
    private boolean pullLoadEnable = true;

    /**
     * Set when a page load starts and cleared only by loadFinish; while set, no further load is
     * triggered.
     */
    private boolean loadingMore = false;
    /**
     * True from onRefresh until refreshFinish, and only set when a refresh listener exists.
     */
    private boolean refreshing;

    private OnRefreshListener refreshListener;
    private OnLoadNextPageListener loadNextPageListener;
    private OnInterceptScrollListener interceptScrollListener;

    private ViewGroup headerView;

    private View footerView;

    private TextView headerTipText;
    private TextView footerTipText;
    private ImageView headerLoadingIcon;
    private CricleDrawable1 headerCircleDrawable;

    private ImageView footerLoadingIcon;

    private float density;

    private int headerState;

    private boolean scrollLoadBlocked = false;
    private static final int HEADER_NONE = 0;
    private static final int HEADER_PULL = 1;
    private static final int HEADER_RELEASE = 2;
    private static final int HEADER_REFRESHING = 3;
    private static final int HEADER_REFRESH_FINISH = 4;
    /**
     * Last position that triggered checkAutoLoadMore, so lingering at the same scroll spot does
     * not load twice.
     */
    private int lastLoadTriggerPosition;
    private int scrollState;

    public SimpleRefreshListView(Context context) {
        super(context);
        init();
    }

    public SimpleRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SimpleRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * The header is measured before it is added so headerHeight is known before the first layout.
     */
    @SuppressLint("NewApi")
    private void init() {
        density = DensityUtils.getDensity(getContext());
        tipPaddingTop = DensityUtils.dip2px(getContext(), 36.0f);

        initHeaderView();
        headerHeight = measureViewHeight(headerView);
        addHeaderView(headerView);

        initFooterView();
        addFooterView(footerView);
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true,this));

        // Friction is raised 1.5 times so flings stop sooner.
        if (Build.VERSION.SDK_INT >= 11) {
            setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        }
    }

    public void setOnRefreshListener(OnRefreshListener refreshListener) {
        // Shows the header again in case an earlier tip left it INVISIBLE.
        headerView.setVisibility(View.VISIBLE);
        this.refreshListener = refreshListener;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener loadNextPageListener) {
        this.loadNextPageListener = loadNextPageListener;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener scrollListener) {

        this.interceptScrollListener = scrollListener;
    }

    /**
     * The header text is updated first, which also stops the spinner. The collapse is posted to
     * the main looper with zero delay so it runs after the current message.
     */
    public void refreshFinish() {
        refreshing = false;
        headerState = HEADER_REFRESH_FINISH;
        updateHeaderText();
        Handler handler = new Handler(Looper.getMainLooper());
        if (Build.VERSION.SDK_INT >= 11) {
            handler.postDelayed(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // Collapses only when restoreHeaderOnFinish is set or the margin equals the
                    // threshold from setHeaderHeight. Otherwise the state stays FINISH until the
                    // next touch up resets it.
                    if (restoreHeaderOnFinish || getMarginTop() == headerThreshold) {
                        ValueAnimator animator = createHeaderPaddingAnimator(headerView.getPaddingTop());
                        animator.setDuration(300).start();
                        headerState = HEADER_NONE;
                    }
                }
            }, 0);
        } else {
            // Before API 11 ValueAnimator is unavailable, so the header snaps shut.
            setHeaderPaddingTop(0);
            headerView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Uses the current header state for the text. It then pushes the padding to 36 dp and makes
     * the header INVISIBLE, which keeps the gap but hides its content. The refreshing flag is left
     * unchanged.
     */
    public void refreshFinishAndShowTip() {
        updateHeaderText();
        setHeaderPaddingTop(tipPaddingTop);
        headerView.setVisibility(View.INVISIBLE);
    }

    private int tipPaddingTop;

    /**
     * Clears the loading flag for any status, so the next scroll can trigger again.
     */
    public void loadFinish(int status) {
        loadingMore = false;
        if (LOAD_FAIL == status && footerView != null && footerView.getParent() != null) {
            // The footer is hidden only when it sits above the list bottom by more than its own
            // height and the list is at its very top, meaning the content is shorter than the
            // view.
            if (footerView.getBottom() < getBottom() - getPaddingBottom() - footerView.getHeight()
                    && 0 == getFirstVisiblePosition() && getChildAt(0) != null && getChildAt(0).getTop() >= 0) {
                hideFooter();
            } else {
                if (footerView.getVisibility() != View.VISIBLE) {
                    footerView.setVisibility(View.VISIBLE);
                }
            }

            postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Scrolls up by the footer height plus 2 px; with a 60 px footer, that is -62
                    // px over 200 ms. This moves the failed footer back out of view.
                    smoothScrollBy(-getFooterViewHeight() - 2, 200);
                }
            }, 200);

        }
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        // Disabling removes the header and zeroes both headerHeight and the top margin, so the
        // list is no longer shifted up.
        if (!enable) {
            this.removeHeaderView(headerView);
            headerHeight = 0;
            setMarginTop(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (!enable && footerView != null) {
            removeFooterView(footerView);
        } else if (enable) {
            // initFooterView inflates only when no footer exists. Removing before adding keeps the
            // list from registering the same footer twice.
            initFooterView();
            if (footerView.getParent() == null) {
                removeFooterView(footerView);
                addFooterView(footerView);
            }
        }
    }

    public boolean isRrefreshing() {
        return refreshing;
    }

    public void hideFooter() {
        if (footerView != null) {
            footerView.setVisibility(View.GONE);
        }
    }

    public int getFooterViewHeight() {
        if (footerView == null) {
            return 0;
        }
        return footerView.getHeight();
    }

    boolean restoreHeaderOnFinish = true;

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // The negative top margin shifts the whole list up by the header height, hiding the header
        // until padding is added. This step is skipped in the layout editor.
        setMarginTop(-headerHeight);
        setHeaderPaddingTop(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The down position is recorded here because a child may take ACTION_DOWN, and
                // then onTouchEvent never sees it.
                downY = ev.getRawY();
            }
            // Any exception from the list is swallowed, and the event is then reported as not
            // intercepted.
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
        }
        return false;
    }

    private int firstItemHeight;

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Clamps a negative scroll offset left by overscroll back to zero on API 14 and above.
        if (android.os.Build.VERSION.SDK_INT >= 14 && getScrollY() < 0) {
            setScrollY(0);
        }
        boolean consume = false;
        try {
            switch (ev.getAction()) {
            case MotionEvent.ACTION_UP:
                consume = handleTouchUp(ev);
                // When a handler consumes the event, the list's own scrolling never sees it.
                if (consume) {
                    return consume;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                consume = handleTouchMove(ev);
                if (consume) {
                    return consume;
                }
                break;
            default:
                break;
            }
            // Exceptions, such as a null first child in handleTouchMove, end up here and make the
            // event unhandled.
            return super.onTouchEvent(ev);
        } catch (Exception e) {
        }
        return false;
    }

    private boolean handleTouchMove(MotionEvent ev) {

        if (pullRefreshEnable == false) {
            return false;
        }
        lastY = nowY;
        nowY = ev.getRawY();
        float distance = nowY - downY;

        // Despite its name, marginTop here holds the header's top padding, not the layout margin.
        dy = (int) (distance / (0.5 * density));
        int marginTop = headerView.getPaddingTop();

        if (debug) {
            Log.d("RefreshListView", "mNowY=" + nowY + ",mDownY=" + downY + ",distance=" + distance + ",mDensity = "
                    + density + ",dy= " + dy + ",marginTop=" + marginTop);
        }

        switch (headerState) {
        case HEADER_NONE:
            // A pull starts only when the header is closed, the finger moves down and the first
            // row is flush with the top. downY is reset so dy starts from zero.
            if (marginTop == 0 && distance > 0 && getFirstVisiblePosition() == 0
                    && getChildAt(0).getTop() == 0) {
                downY = ev.getRawY();
                headerState = HEADER_PULL;
                updateHeaderText();
            } else {
                return false;
            }

            break;
        case HEADER_PULL:
            if (debug) {
                Log.d("RefreshListView", "PULL");
            }
            // The check reads the padding from before this move, so the state change lags one
            // event behind the padding.
            if (marginTop >= headerHeight) {
                headerState = HEADER_RELEASE;
                updateHeaderText();
            }
            setHeaderPaddingTop(dy);
            return true;
        case HEADER_RELEASE:
            if (debug) {
                Log.d("RefreshListView", "RELEASE");
            }
            if (marginTop < headerHeight) {
                headerState = HEADER_PULL;
                updateHeaderText();
            }
            setHeaderPaddingTop(dy);
            return true;
        case HEADER_REFRESHING:
        case HEADER_REFRESH_FINISH:

            // While refreshing or finished, the header padding is headerHeight + dy, so pushing up
            // shrinks it. With headerHeight 150, a dy of -160 means the header is fully gone.
            if (dy < -headerHeight) {
                // once the header is pushed out, hand the gesture to the list as a fresh down event
                if (!downDispatched) {
                    ev.setAction(MotionEvent.ACTION_DOWN);
                    super.onTouchEvent(ev);
                    // The flag makes the synthetic down go out once per gesture; later moves
                    // return false and reach the list normally.
                    downDispatched = true;
                }
            } else {
                setHeaderPaddingTop(headerHeight + dy);
                return true;
            }
        }
        return false;
    }

    /**
     * Reset on each touch up in the refreshing or finished states.
     */
    boolean downDispatched = false;

    @SuppressLint("NewApi")
    private boolean handleTouchUp(MotionEvent ev) {
        // The layout margin is read here only for the debug log.
        int marginTop = getMarginTop();
        switch (headerState) {

        case HEADER_RELEASE:
            headerState = HEADER_REFRESHING;
            // Holds the header fully open while refreshing. The event is not consumed, so the list
            // still receives the up.
            setHeaderPaddingTop(headerHeight);
            updateHeaderText();

            if (refreshListener != null) {
                refreshing = true;
                refreshListener.onRefresh();
                // The spinner and the refreshing flag depend on a listener. Without one, the state
                // stays REFRESHING with no way out except a touch up.
                headerLoadingIcon.startAnimation(createRotateAnimation());
            }
            break;
        case HEADER_PULL:
            headerState = HEADER_NONE;
            updateHeaderText();
            setHeaderPaddingTop(0);
            break;
        case HEADER_REFRESHING:
        case HEADER_REFRESH_FINISH:

            // The header collapses and the state returns to NONE even if the refresh has not
            // finished. The refreshing flag stays true until refreshFinish.
            downDispatched = false;
            if (debug) {
                Log.d("RefreshListView", "action up:" + marginTop + ":" + (-headerHeight));
            }
            if (headerView.getPaddingTop() != 0) {
                if (android.os.Build.VERSION.SDK_INT <= 10) {
                    setHeaderPaddingTop(0);
                } else {

                    // Animates from the current padding, so a partly pushed header collapses
                    // from where it is.
                    ValueAnimator animator = createHeaderPaddingAnimator(headerView.getPaddingTop());
                    animator.setDuration(300).start();
                }
            }
            headerState = HEADER_NONE;
            return true;
        }
        return false;
    }

    /**
     * Skipped while a refresh is in progress. Otherwise it opens the header and fires the listener
     * exactly as a released pull does.
     */
    public void manualRefresh() {
        if (refreshing) {
            return;
        }
        headerState = HEADER_REFRESHING;
        setHeaderPaddingTop(headerHeight);
        updateHeaderText();

        if (refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
            headerLoadingIcon.startAnimation(createRotateAnimation());
        }
    }

    /**
     * HEADER_NONE and HEADER_PULL share the same text.
     */
    private void updateHeaderText() {
        switch (headerState) {
        case HEADER_NONE:
            headerTipText.setText(R.string.pull_to_refresh);
            break;
        case HEADER_PULL:
            headerTipText.setText(R.string.pull_to_refresh);
            break;
        case HEADER_RELEASE:
            headerTipText.setText(R.string.release_to_refresh);
            break;
        case HEADER_REFRESHING:
            headerTipText.setText(R.string.refreshing);
            break;
        case HEADER_REFRESH_FINISH:
            headerTipText.setText(R.string.refresh_finish);
            // Stops the spinner started by a refresh.
            headerLoadingIcon.clearAnimation();
            break;
        default:
            break;
        }
    }

    /**
     * The threshold is -headerHeight + paddingTop + 36 dp. With headerHeight 150, paddingTop 0 and
     * density 2, that gives -78. refreshFinish compares the margin against it.
     */
    public void setHeaderHeight(int paddingTop) {
        headerHeight = measureViewHeight(headerView);
        headerThreshold = -headerHeight + paddingTop + DensityUtils.dip2px(getContext(), 36.0f);
    }

    private int headerThreshold;

    private void setHeaderPaddingTop(int paddingTop) {

        headerView.setPadding(0, paddingTop, 0, 0);
        // Tells the circle drawable how much of it is revealed: the padding minus headerHeight,
        // plus the drawable's own height.
        headerCircleDrawable.setPullHeight(-headerHeight + paddingTop + headerCircleDrawable.getHeight());
        if (paddingTop == 0) {
            // Visibility is restored only at zero padding, which undoes the INVISIBLE left by
            // refreshFinishAndShowTip.
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    private ValueAnimator createHeaderPaddingAnimator(int from) {
        // Integer animation from the given padding to zero, applied on each frame. The caller sets
        // the duration and starts it.
        ValueAnimator animator = ValueAnimator.ofInt(from, 0);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPaddingTop((Integer) animation.getAnimatedValue());
            }
        });
        return animator;
    }

    public void setMarginTop(int margin) {
        headerCircleDrawable.setPullHeight(margin + headerCircleDrawable.getHeight());
        // Assumes the parent supplies MarginLayoutParams; other layout params types throw
        // ClassCastException here.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = margin;
            this.setLayoutParams(lp);
        } else {
            // Changing the existing params in place does not relayout by itself, hence the
            // requestLayout below.
            lp.topMargin = margin;
        }
        requestLayout();
    }

    private int getMarginTop() {
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.getLayoutParams();
        if (lp != null) {
            return lp.topMargin;
        }
        // Reports zero before layout params exist.
        return 0;
    }

    @Override
    public void onScroll(AbsListView view, int startPosition, int count, int total) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScroll(view, startPosition, count, total);
        }
        // Runs after the forwarded callback so outside listeners see every scroll even when a load
        // is blocked.
        checkAutoLoadMore(startPosition, count,  total);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int s) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScrollStateChanged(view, s);
        }
        if (debug) {
            Log.d("RefreshListView", "scrollState:" + s);
        }
        scrollState = s;
        if (!pullLoadEnable || loadingMore || scrollLoadBlocked) {
            return;
        }
        try {
            // Loads when scrolling stops with the footer as the last visible row. Positions count
            // the header and footer. A failed position lookup is swallowed.
            if (null != footerView && s == OnScrollListener.SCROLL_STATE_IDLE
                    && view.getLastVisiblePosition() == view.getPositionForView(footerView)) {
                loadingMore = true;
                startLoadNextPage();
            }
        } catch (Exception e) {
        }
    }

    public int getScrollState() {
        return scrollState;
    }

    private void checkAutoLoadMore(int startPosition, int count,  int total) {
        if (!pullLoadEnable || loadingMore || scrollLoadBlocked) {
            return;
        }
        // currentPosition is the index just past the last visible row. A load fires when exactly
        // two positions remain unseen. For example, with first 14, count 6 and total 22, the
        // result is 20 + 2 = 22.
        int currentPosition = startPosition + count;
        if (currentPosition + 2 == total && total != 0 && currentPosition != lastLoadTriggerPosition) {
            lastLoadTriggerPosition = currentPosition;
            loadingMore = true;
            startLoadNextPage();
        }
    }

    private void startLoadNextPage() {
        // Creates and attaches the footer if it was never built.
        if (footerView == null) {
            initFooterView();
            addFooterView(footerView);
        }
        footerView.setVisibility(View.VISIBLE);
        footerTipText.setText(R.string.loading_more);
        footerLoadingIcon.startAnimation(createRotateAnimation());
        if (loadNextPageListener != null) {
            loadNextPageListener.onLoadNextPage();
        }
    }

    /**
     * Measures a view that is not yet attached, so the header height is known before layout.
     */
    private int measureViewHeight(View view) {

        ViewGroup.LayoutParams p = view.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        // The parent spec of 0 carries no size or mode limit, so the width is left to the view.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        // A fixed layout height is measured exactly; any other height is measured unbounded so the
        // view takes its natural height.
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, childHeightSpec);
        return view.getMeasuredHeight();
    }

    private Animation createRotateAnimation() {
        // One full turn every 1500 ms around the view centre, repeating with a linear speed.
        RotateAnimation rotateAnimation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setDuration(1500);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        return rotateAnimation;
    }

    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return loadNextPageListener;
    }

    private void initHeaderView() {
        // A throwaway ListView serves as the inflation parent, so the XML root's layout attributes
        // become list layout params, which measureViewHeight reads.
        headerView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_header,
                new ListView(getContext()), false);
        headerLoadingIcon = (ImageView) headerView.findViewById(R.id.common_loading_icon);
        headerCircleDrawable = (CricleDrawable1) headerView.findViewById(R.id.cricle_listview_refresh);
        headerTipText = (TextView) headerView.findViewById(R.id.tv_listview_refresh_tip);
    }

    private void initFooterView() {
        if (footerView == null) {
            // Inflated only once; with no parent, the XML root's layout attributes are not kept.
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            footerTipText = (TextView) footerView.findViewById(R.id.tv_listview_load_tip);
            footerLoadingIcon = (ImageView) footerView.findViewById(R.id.iv_loading_progress);
        }
    }

    /**
     * Called when a pull is released or manualRefresh runs; the listener must answer with
     * refreshFinish.
     */
    public interface OnRefreshListener {
        public void onRefresh();
    }

    /**
     * Called when a page load starts; the listener must answer with loadFinish.
     */
    public interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }

    /**
     * Receives every scroll callback before this class's own load checks run.
     */
    public interface OnInterceptScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

    // Scrollbar metrics are computed in units of 100 per item, so rows of differing heights scroll smoothly.
    @Override
    protected int computeVerticalScrollExtent() {
        try {
            int count = getChildCount();
            if (count > 0) {

                // Each visible child counts 100. The first child's hidden top and the last child's
                // overflow are taken off in proportion. With 5 children, a first top of -30
                // (height 100) and a last overflow of 50 (height 100), the result is 500 - 30 - 50
                // = 420.
                int extent = count * 100;

                View view = getChildAt(0);
                final int top = view.getTop();
                int height = view.getHeight();
                if (height > 0) {
                    extent += (top * 100 / height);
                }

                view = getChildAt(count - 1);
                // With one child, the last-child correction is skipped because it would adjust the
                // same view twice.
                if (count > 1) {
                    final int bottom = view.getBottom();
                    height = view.getHeight();
                    if (height > 0) {
                        extent -= (bottom - getHeight()) * 100 / height;
                    }
                }
                return extent;
            }
            return 0;
        } catch (Exception e) {
        }
        return super.computeVerticalScrollExtent();
    }

    @Override
    protected int computeVerticalScrollOffset() {
        try {
            final int firstPosition = getFirstVisiblePosition();
            final int childCount = getChildCount();
            if (childCount > 0) {
                // Past the first position, the offset is 100 per row above the first visible row.
                // Position 0 counts its pixel height instead, through firstItemHeight. The first
                // visible child's hidden part is added in proportion, and so is any scrollY.
                if (firstPosition >= 1) {
                    View childView = getChildAt(0);
                    final int top = childView.getTop();
                    final int height = childView.getHeight();
                    if (height > 0) {
                        return Math.max(firstPosition * 100 - 100 + firstItemHeight - top * 100 / height
                                + (int) ((getScrollY() / (float) getHeight()) * getCount() * 100), 0);
                    }
                } else {
                    View childView = getChildAt(0);
                    final int top = childView.getTop();
                    int height = childView.getHeight();
                    if (height > 0) {
                        // At position 0, the offset is the hidden part of the first row in pixels,
                        // plus any scroll offset in proportion.
                        return Math.max(-top + (int) ((getScrollY() / (float) getHeight()) * getCount() * 100), 0);
                    }
                }

            }
            return 0;
        } catch (Exception e) {
        }
        return super.computeVerticalScrollOffset();
    }

    @Override
    protected int computeVerticalScrollRange() {
        try {
            if (getFirstVisiblePosition() == 0) {
                // firstItemHeight is cached only while position 0 is on screen, and the offset
                // calculation reuses it.
                firstItemHeight = getChildAt(0).getHeight();
            }
            // The range is 100 per item, with the first item counted as its pixel height. With 20
            // items and a 150 px first row, it is 1900 + 150 = 2050.
            int result = Math.max(getCount() * 100 - 100 + firstItemHeight, 0);
            if (getScrollY() != 0) {
                // Any scroll offset is added as a share of the view height, so the thumb stays
                // within range.
                result += Math.abs((int) ((getScrollY() / (float) getHeight()) * getCount() * 100));
            }
            return result;
        } catch (Exception e) {
        }
        return super.computeVerticalScrollRange();
    }

}
