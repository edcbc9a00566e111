/*
 * Extends ListView with a pull-down header and a footer that loads the next page automatically.
 * Touch moves and releases drive refreshState through idle, prepare, allow, refreshing and
 * finished states. The header's top padding tracks the finger, while a negative top margin keeps
 * the header above the visible edge at rest. Scroll callbacks arrive through PauseOnScrollListener
 * and are forwarded to an optional intercept listener. Those callbacks start a next-page load
 * either two items before the end or when scrolling stops with the footer showing, and
 * loadingNextPage blocks further loads until the host calls loadFinish. The host must likewise
 * call refreshFinish after its refresh work, because refreshing stays true until then.
 */
package com.qihoo360.newssdk.comment;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;

public class CommentListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        public void onRefresh();
    }

    // 加载策略，预留两个item
    public interface OnLoadNextPageListener {
        public void onLoadNextPage();
    }

    public interface OnInterceptScrollListener {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
        public void onScrollStateChanged(AbsListView view, int scrollState);
    }

    private static final boolean debug = NewsSDK.isDebug();

    public static final int LOAD_SUCCESS = 1;
    public static final int LOAD_FAIL = 2;

    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARE_TO_REFRESH = 1;
    private static final int STATE_ALLOW_TO_REFRESH = 2;
    private static final int STATE_REFRESHING = 3;
    private static final int STATE_FINISH_REFRESHING = 4;

    private RelativeLayout headerView;
    private View footerView;
    private ImageView loadingImage;
    /**
     * Measured once during init and re-measured by setHeaderHeight; it is zero once pull refresh
     * is disabled, which also zeroes the hiding margin set on attach.
     */
    private int headerHeight;

    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    /**
     * Set when a load starts and cleared only by loadFinish, so a host that never reports back
     * stops all further loads.
     */
    private boolean loadingNextPage = false;
    private boolean refreshing;
    /**
     * True once the current gesture has been taken over for pulling, so the list gets exactly one
     * CANCEL per gesture.
     */
    private boolean touchConsumed;

    private OnRefreshListener refreshListener;
    private OnLoadNextPageListener loadNextPageListener;
    private OnInterceptScrollListener interceptScrollListener;
    private float density;
    private int refreshState;
    private TextView refreshTipText;
    private TextView loadTipText;

    // 加载开关
    private boolean loadBlocked = false;
    /**
     * Sum of first visible index and visible count at the last trigger, so the same scroll
     * position cannot start a second load.
     */
    private int lastTriggerIndex;

    private int scrollState;
    private int refreshMarginTarget; // 刷新时，header滚动到的目标位置
    private int tipPaddingTop; // 刷新提示的顶部插入
    /**
     * Ensures the synthetic DOWN sent when dragging past the refreshing header is delivered once
     * per gesture; reset on release.
     */
    boolean cancelSent = false;
    boolean headerIdle = true;

    private float downY;
    private float nowY;
    private float lastY;
    /**
     * Pull distance scaled by half the density, e.g. a 300 px drag at density 3 gives 300 / 1.5 =
     * 200.
     */
    private int moveOffset;

    public CommentListView(Context context) {
        super(context);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @SuppressLint("NewApi")
    private void init() {
        density = DensityUtils.getDensity(getContext());
        // The 36 dp inset is used by refreshFinishAndShowTip to leave room for the tip.
        tipPaddingTop = DensityUtils.dip2px(getContext(), 36.0f);

        initHeaderView();
        // Measured before being added so the height is known before any layout pass.
        headerHeight = measureHeight(headerView);
        addHeaderView(headerView);

        initFooterView();
        addFooterView(footerView);

        // The wrapper pauses image loading during scroll and fling and passes every callback on to
        // this view, which then forwards them again.
        setOnScrollListener(new PauseOnScrollListener(ImageLoader.getInstance(), true, true, this));
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            // Raising friction by half makes flings stop sooner; setFriction needs API 11.
            setFriction(ViewConfiguration.getScrollFriction() * 1.5f);
        }
    }

    public void setOnRefreshListener(OnRefreshListener l) {
        headerView.setVisibility(View.VISIBLE);
        refreshListener = l;
    }

    public void setOnLoadNextPageListener(OnLoadNextPageListener l) {
        loadNextPageListener = l;
    }

    public void setOnInterceptScrollListener(OnInterceptScrollListener l) {
        interceptScrollListener = l;
    }

    /**
     * Marks the end of a host refresh. On API 11+ the header animates closed on a main-thread post
     * once it is idle or at refreshMarginTarget. Older versions drop the padding at once.
     */
    public void refreshFinish() {
        refreshing = false;
        refreshState = STATE_FINISH_REFRESHING;
        updateRefreshTip();

        Handler handler = new Handler(Looper.getMainLooper());
        if (android.os.Build.VERSION.SDK_INT >= 11) {
            handler.postDelayed(new Runnable() {
                @SuppressLint("NewApi")
                public void run() {
                    if (headerIdle || getMarginTop() == refreshMarginTarget) {
                        animateHeaderPaddingTop(headerView.getPaddingTop(), 0);
                        refreshState = STATE_IDLE;
                    }
                }
            }, 0);
        } else {
            setHeaderPaddingTop(0);
            headerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Leaves a tipPaddingTop gap with the header made invisible; the gap persists until some later
     * call sets the padding back to 0, which also makes the header visible again.
     */
    public void refreshFinishAndShowTip() {
        updateRefreshTip();
        setHeaderPaddingTop(tipPaddingTop);
        headerView.setVisibility(View.INVISIBLE);
    }

    /**
     * On failure the list scrolls back by the footer height plus 2 px after 200 ms. For example, a
     * 120 px footer scrolls by -122 px over 200 ms, moving the footer out of view so the user must
     * scroll again to retry.
     */
    public void loadFinish(int status) {
        loadingNextPage = false;
        if (LOAD_FAIL == status) { // 加载失败
            if (footerView != null && footerView.getParent() != null) {
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        smoothScrollBy(-getFooterViewHeight() - 2, 200);
                    }
                }, 200);
            }
        }
    }

    /**
     * Disabling removes the header and zeroes its height; enabling again does not re-add it.
     */
    public void setPullRefreshEnable(boolean pullRefreshEnable) {
        pullRefreshEnabled = pullRefreshEnable;
        if (!pullRefreshEnabled) {
            removeHeaderView(headerView);
            headerHeight = 0;
        }
    }

    /**
     * Enabling inflates the footer lazily and re-adds it only if it is detached, then notifies the
     * adapter so the list rebuilds its rows.
     */
    public void setPullLoadEnable(boolean pullLoadEnable) {
        try {
            pullLoadEnabled = pullLoadEnable;
            if (!pullLoadEnabled && footerView != null) {
                removeFooterView(footerView);
            } else {
                initFooterView();
                if (footerView.getParent() == null) {
                    addFooterView(footerView);
                }
            }
            BaseAdapter adapter = (BaseAdapter) getAdapter();
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } catch (Exception ignored) {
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

    /**
     * Returns 0 before the footer has been laid out.
     */
    public int getFooterViewHeight() {
        if (footerView == null) {
            return 0;
        } else {
            return footerView.getHeight();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }
        // A negative top margin equal to the header height pushes the header above the visible
        // edge, so only padding added by a pull reveals it.
        setMarginTop(-headerHeight);
        setHeaderPaddingTop(0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        try {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // The down position is recorded here because a child may consume ACTION_DOWN, and
                // then onTouchEvent never sees it.
                downY = ev.getRawY();
            }
            return super.onInterceptTouchEvent(ev);
        } catch (Throwable e) {
            return false;
        }

    }

    @SuppressLint("NewApi")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Overscroll above the top is clamped so the pull math starts from a list resting at 0;
        // setScrollY needs API 14.
        if (android.os.Build.VERSION.SDK_INT >= 14) {
            if (getScrollY() < 0)
                setScrollY(0);
        }

        try {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    touchConsumed = false;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (onPullMove(ev)) {
                        // When a pull first takes over, the list gets a CANCEL to drop its pressed
                        // and scroll state; later events of the gesture are swallowed.
                        if (!touchConsumed) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        touchConsumed = true;
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                    if (onPullRelease(ev)) {
                        if (!touchConsumed) {
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            super.onTouchEvent(ev);
                        }
                        touchConsumed = true;
                        return true;
                    }
                    break;
            }
            return super.onTouchEvent(ev);
        } catch (Exception ignored) {
        }
        return false;
    }

    private boolean onPullMove(MotionEvent ev) {
        if (!pullRefreshEnabled) {
            return false;
        }
        lastY = nowY;
        nowY = ev.getRawY();
        // Distance is measured from the raw Y of the down event, or from the point where the pull
        // began.
        float distance = nowY - downY;
        moveOffset = (int) (distance / (density * 0.5));
        // Despite its name, this holds the header's current top padding.
        int marginTop = headerView.getPaddingTop();
        if (debug) {
            Log.d("RefreshListView", "mNowY=" + nowY + ",mDownY=" + downY + ",distance=" + distance + ",mDensity = " + density + ",dy= " + moveOffset + ",marginTop=" + marginTop);
        }
        switch (refreshState) {
            case STATE_IDLE:
                // A pull starts only with the header at rest, a downward drag and the first row
                // flush with the top. downY is reset so the offset counts from here, and this
                // event still goes to the list.
                if (marginTop == 0 && distance > 0 && getFirstVisiblePosition() == 0 && getChildAt(0).getTop() == 0) {
                    downY = ev.getRawY();
                    refreshState = STATE_PREPARE_TO_REFRESH;
                    updateRefreshTip();
                    break;
                } else {
                    return false;
                }
            case STATE_PREPARE_TO_REFRESH:
                if (debug) Log.d("RefreshListView", "PULL");
                // The threshold is checked against the padding from the previous event, so the
                // state changes one move after the header is fully shown.
                if (marginTop >= headerHeight) {
                    refreshState = STATE_ALLOW_TO_REFRESH;
                    updateRefreshTip();
                }
                setHeaderPaddingTop(moveOffset);
                return true;
            case STATE_ALLOW_TO_REFRESH:
                if (debug) Log.d("RefreshListView", "RELEASE");
                if (marginTop < headerHeight) {
                    refreshState = STATE_PREPARE_TO_REFRESH;
                    updateRefreshTip();
                }
                setHeaderPaddingTop(moveOffset);
                return true;

            case STATE_REFRESHING:
            case STATE_FINISH_REFRESHING:
                // While refreshing, dragging up shrinks the header from full height. Past fully
                // collapsed, the list gets one synthetic DOWN so it can start scrolling from this
                // point.
                if (moveOffset >= -headerHeight) {
                    setHeaderPaddingTop(headerHeight + moveOffset);
                    return true;
                } else {
                    if (!cancelSent) {
                        ev.setAction(MotionEvent.ACTION_DOWN);
                        super.onTouchEvent(ev);
                        cancelSent = true;
                    }
                }
        }
        return false;
    }

    @SuppressLint("NewApi")
    private boolean onPullRelease(MotionEvent ev) {
        // Read only for the debug log below.
        int marginTop = getMarginTop();
        switch (refreshState) {
            // Releasing before the threshold snaps the header shut without refreshing.
            case STATE_PREPARE_TO_REFRESH:
                refreshState = STATE_IDLE;
                updateRefreshTip();
                setHeaderPaddingTop(0);
                break;
            case STATE_ALLOW_TO_REFRESH:
                // The header stays fully open while the refresh runs; refreshing is set only if a
                // listener exists to clear it through refreshFinish.
                refreshState = STATE_REFRESHING;
                setHeaderPaddingTop(headerHeight);
                updateRefreshTip();
                if (refreshListener != null) {
                    refreshing = true;
                    refreshListener.onRefresh();
                }
                break;
            case STATE_REFRESHING:
            case STATE_FINISH_REFRESHING:
                cancelSent = false;
                if (debug)
                    Log.d("RefreshListView", "action up:" + marginTop + ":" + (-headerHeight));

                // Releasing during or after a refresh collapses the header, animated from full
                // height on API 11+, and consumes the up event.
                if (headerView.getPaddingTop() != 0) {
                    if (android.os.Build.VERSION.SDK_INT <= 10) {
                        setHeaderPaddingTop(0);
                    } else {
                        animateHeaderPaddingTop(headerHeight, 0);
                    }
                }
                refreshState = STATE_IDLE;
                return true;
        }
        return false;
    }

    /**
     * 主动触发刷新动作
     */
    public void manualRefresh() {
        // Ignored while a refresh is pending, so the listener never runs twice for one refresh.
        if (refreshing)
            return;
        refreshState = STATE_REFRESHING;
        setHeaderPaddingTop(headerHeight);
        updateRefreshTip();
        if (refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh();
        }
    }

    /**
     * 主动触发加载动作
     */
    public void manualLoadNext() {
        if (loadingNextPage)
            return;

        // Jumping to the last adapter position, which is the footer, leaves the actual load to the
        // scroll callbacks and their guards.
        setSelection(getAdapter().getCount() - 1);
    }

    /**
     * Each state sets the same pull-close string resource.
     */
    private void updateRefreshTip() {
        switch (refreshState) {
            case STATE_IDLE:
                refreshTipText.setText(R.string.newssdk_comment_pullclose);
                break;
            case STATE_PREPARE_TO_REFRESH:
                refreshTipText.setText(R.string.newssdk_comment_pullclose);
                break;
            case STATE_ALLOW_TO_REFRESH:
                refreshTipText.setText(R.string.newssdk_comment_pullclose);
                break;
            case STATE_REFRESHING:
                refreshTipText.setText(R.string.newssdk_comment_pullclose);
                break;
            case STATE_FINISH_REFRESHING:
                refreshTipText.setText(R.string.newssdk_comment_pullclose);
                break;
        }
    }

    /**
     * The target is -headerHeight + height + 36 dp. For example, a 150 px header, height 300 and
     * 36 dp at density 3 (108 px) give 258; refreshFinish compares the current margin against this
     * target.
     */
    public void setHeaderHeight(int height) {
        headerHeight = measureHeight(headerView);
        refreshMarginTarget = -headerHeight + height + DensityUtils.dip2px(getContext(), 36.0f);
    }

    /**
     * Padding 0 also forces the header visible, undoing the INVISIBLE set by
     * refreshFinishAndShowTip.
     */
    private void setHeaderPaddingTop(int paddingTop) {
        headerView.setPadding(0, paddingTop, 0, 0);
        if (paddingTop == 0) {
            headerView.setVisibility(View.VISIBLE);
        }
    }

    @SuppressLint("NewApi")
    private void animateHeaderPaddingTop(int from, int to) {
        // Steps the header padding over 300 ms; ValueAnimator needs API 11.
        ValueAnimator animator = ValueAnimator.ofInt(from, to);
        animator.setDuration(300);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setHeaderPaddingTop((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }

    public void setMarginTop(int top) {
        // With no layout params yet, full-size margin params are created and set; otherwise the
        // existing ones are changed in place before requesting layout.
        ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
        if (margin == null) {
            margin = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            margin.topMargin = top;
            setLayoutParams(margin);
        } else {
            margin.topMargin = top;
        }
        requestLayout();
    }

    private int getMarginTop() {
        ViewGroup.MarginLayoutParams margin = (MarginLayoutParams) getLayoutParams();
        if (margin != null) {
            return margin.topMargin;
        } else {
            return 0;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScroll(view, firstVisibleItem,
                    visibleItemCount, totalItemCount);
        }
        // The intercept listener sees every scroll before the load check runs.
        checkLoadMore(firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (interceptScrollListener != null) {
            interceptScrollListener.onScrollStateChanged(view, scrollState);
        }
        if (debug)
            Log.d("RefreshListView", "scrollState:" + scrollState);
        this.scrollState = scrollState;
        // The same guards as checkLoadMore: loading off, a load already pending, or loadBlocked.
        if (!pullLoadEnabled || loadingNextPage || loadBlocked)
            return;

        try {
            if (footerView != null) {
                // 停止滚动且最后可见项为footer时加载下一页
                if (scrollState == OnScrollListener.SCROLL_STATE_IDLE) {
                    // Covers the case where the end is reached without the two-item lookahead
                    // firing, e.g. lists shorter than a screen.
                    if (view.getLastVisiblePosition() == view.getPositionForView(footerView)) {
                        loadingNextPage = true;
                        startLoadNext();
                    }
                }
            }
        } catch (Exception ignored) {
        }


    }

    public int getScrollState() {
        return scrollState;
    }

    private void checkLoadMore(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (!pullLoadEnabled || loadingNextPage || loadBlocked)
            return;

        // Fires with two items still below the window. For example, first 10, visible 8 and total
        // 20 gives 10 + 8 + 2 = 20, which triggers and records 18.
        if (firstVisibleItem + visibleItemCount + 2 == totalItemCount && totalItemCount != 0
            && firstVisibleItem + visibleItemCount != lastTriggerIndex) {
            lastTriggerIndex = firstVisibleItem + visibleItemCount;
            loadingNextPage = true;
            startLoadNext();
        }
    }

    /**
     * Re-adds the footer if absent, shows it with a spinning icon, then asks the host for the next
     * page.
     */
    private void startLoadNext() {
        if (footerView == null) {
            initFooterView();
            addFooterView(footerView);
        }

        footerView.setVisibility(View.VISIBLE);
        loadTipText.setText(R.string.loading_more);
        loadingImage.startAnimation(createLoadingAnimation());

        if (loadNextPageListener != null) {
            loadNextPageListener.onLoadNextPage();
        }
    }

    /**
     * Height is measured at natural size unless the layout params fix it, so the header can be
     * hidden by its full height before layout.
     */
    private int measureHeight(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            params = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        }
        int widthSpec = ViewGroup.getChildMeasureSpec(0, 0, params.width);
        int heightSpec;
        int lpHeight = params.height;
        if (lpHeight > 0) {
            heightSpec = MeasureSpec.makeMeasureSpec(lpHeight, MeasureSpec.EXACTLY);
        } else {
            heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(widthSpec, heightSpec);

        return view.getMeasuredHeight();
    }

    /**
     * One full turn every 1.5 s around the view's centre, linear and endless.
     */
    private Animation createLoadingAnimation() {
        RotateAnimation animation = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f); // 参数1，2：起始，终止角度
        animation.setDuration(1500); // 动画时长
        animation.setRepeatMode(Animation.RESTART); // 重新启动
        animation.setRepeatCount(Animation.INFINITE); // 无限循环
        animation.setInterpolator(new LinearInterpolator()); // 变化速率
        return animation;
    }

    /*
     * 获取刷新监听器
     */
    public OnRefreshListener getOnRefreshListener() {
        return refreshListener;
    }

    /*
     * 获取加载监听器
     */
    public OnLoadNextPageListener getOnLoadNextPageListener() {
        return loadNextPageListener;
    }

    /**
     * 初始化头部
     */
    private void initHeaderView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The throwaway ListView parent makes the root's layout params resolve as list params
        // without attaching the header.
        headerView = (RelativeLayout) inflater.inflate(R.layout.newssdk_layout_commentlistview_header, new ListView(getContext()), false);
        refreshTipText = (TextView) headerView.findViewById(R.id.tv_commentlistview_refresh_tip);
    }

    private void initFooterView() {
        if (footerView == null) {
            // Inflated once and reused; loadTipText and loadingImage stay valid for every later
            // load.
            footerView = LayoutInflater.from(getContext()).inflate(R.layout.newssdk_layout_listview_footer, null);
            loadTipText = (TextView) footerView.findViewById(R.id.tv_listview_load_tip);
            loadingImage = (ImageView) footerView.findViewById(R.id.iv_loading_progress);
        }
    }
}
