/*
 * Vertical LinearLayout whose top padding acts as a collapsible header, kept between 0 and
 * maxPaddingTop. On attach, maxPaddingTop is set from topPart's measured height minus 50dp, and a
 * matching negative top margin offsets the full padding, so topPart must be set before the view is
 * attached. Vertical drags past the touch slop are intercepted, and half of each finger move is
 * applied to the padding. On release, the fling direction or the current position chooses a
 * target, and an ObjectAnimator drives setHeaderPaddingTop toward it. Every padding change is
 * reported to the hosting SubChannelActivity through headerPadding.
 */
package com.qihoo360.newssdk.ui.common;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.page.SubChannelActivity;
import com.qihoo360.newssdk.util.DensityUtils;

/** 头部可收起的滚动容器 */
public class ScrollViewContainer extends LinearLayout {

    /**
     * Raw screen Y of the last ACTION_DOWN; raw coordinates stay stable while padding changes
     * shift the content under the finger.
     */
    private int downY;
    private int currentY;
    private int lastY;
    private int touchSlop;
    /**
     * 50dp in pixels, subtracted from the top part's height, which shortens the travel range by
     * that amount.
     */
    private int headerOffset;
    private float minFlingVelocity;
    private float maxFlingVelocity;

    /**
     * Upper bound for the padding; the clamps in onTouchEvent keep the padding inside
     * 0..maxPaddingTop.
     */
    private int maxPaddingTop;

    private ViewGroup topPart;
    private ViewGroup bottomPart;

    private SubChannelActivity activity;

    private VelocityTracker velocityTracker;

    public ScrollViewContainer(Context context) {
        super(context);
        initView();
    }

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        headerOffset = DensityUtils.dip2px(getContext(), 50);

        // The cast needs the context to be a SubChannelActivity; any other context throws
        // ClassCastException here.
        activity = (SubChannelActivity) getContext();
        setOrientation(LinearLayout.VERTICAL);
        touchSlop = ViewConfiguration.getTouchSlop();
        minFlingVelocity = ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity();
        maxFlingVelocity = ViewConfiguration.get(getContext()).getScaledMaximumFlingVelocity();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = (int) event.getRawY();
            lastY = downY;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            currentY = (int) event.getRawY();
            // Each move resets lastY to the down position, and only the upward branch below moves
            // it to the current Y.
            lastY = downY;
            // An upward drag beyond the slop while fully expanded is taken over; lastY is set to
            // the current Y so that onTouchEvent measures its first delta from here.
            if (currentY - downY < -touchSlop && getPaddingTop() == maxPaddingTop) {
                lastY = currentY;
                return true;
            }
            // A downward drag is taken over only when fully collapsed and the activity allows
            // interception.
            if (currentY - downY > touchSlop && getPaddingTop() == 0 && activity.isEnableIntercept()) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        currentY = (int) event.getRawY();
        // Halved so the header follows at half the finger speed; for example, a 40px downward move
        // gives deltaY 20, which is added to the padding.
        int deltaY = (currentY - lastY) / 2;
        lastY = currentY;
        // Padding before this event, used as the start value of the release animation.
        int paddingTop = getPaddingTop();
        switch (event.getAction()) {
            case MotionEvent.ACTION_MOVE:
                if (deltaY >= 0) {
                    // Clamped at the top; for example, with padding 180, max 200 and delta 30, the
                    // sum is 210 ≥ 200, so the padding is set to 200.
                    if (deltaY + getPaddingTop() >= maxPaddingTop) {
                        setPadding(0, maxPaddingTop, 0, 0);
                    } else {
                        setPadding(0, paddingTop + deltaY, 0, 0);
                    }
                } else {
                    if (deltaY + getPaddingTop() <= 0) {

                        setPadding(0, 0, 0, 0);

                    } else {
                        setPadding(0, paddingTop + deltaY, 0, 0);
                    }
                }
                activity.headerPadding(getPaddingTop());
                break;

            case MotionEvent.ACTION_UP:
                // Duration grows with the current padding; for example, padding 100 of max 200
                // gives 150ms.
                final int duration = (int) (paddingTop * 300.0F / maxPaddingTop);
                VelocityTracker tracker = velocityTracker;
                // Velocity in pixels per second, capped at the system maximum fling velocity;
                // getYVelocity(0) reads pointer id 0.
                tracker.computeCurrentVelocity(1000, maxFlingVelocity);
                int velocity = (int) tracker.getYVelocity(0);
                //下拉
                if (velocity > 0 && Math.abs(velocity) > minFlingVelocity) {
                    animatePadding(paddingTop, maxPaddingTop, duration);

                    return false;
                    //上拉
                } else if (velocity < 0 && Math.abs(velocity) > minFlingVelocity) {
                    animatePadding(paddingTop, 0, duration);

                    return false;
                } else {
                    // A slow release springs back to fully expanded whenever any padding remains;
                    // a padding of 0 stays collapsed.
                    if (paddingTop != 0) {
                        animatePadding(paddingTop, maxPaddingTop, duration);
                    }
                }
        }

        // Down events, slow releases and other actions also reach the LinearLayout handling.
        return super.onTouchEvent(event);
    }

    private void animatePadding(int from, int to, int duration) {
        // The property name "headerPaddingTop" resolves by reflection to setHeaderPaddingTop, so
        // renaming that method breaks the animation.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "headerPaddingTop", from, to).setDuration(duration);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }

    /** 供属性动画 "headerPaddingTop" 调用 */
    public void setHeaderPaddingTop(int paddingTop) {
        setPadding(0, paddingTop, 0, 0);
        activity.headerPadding(getPaddingTop());
    }

    public void addTopPart(ViewGroup viewGroup) {
        topPart = viewGroup;
    }

    public void addBottomPart(ViewGroup viewGroup) {
        bottomPart = viewGroup;

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Measures topPart directly because it may not be laid out yet; for example, a 300px top
        // part with a 150px offset gives a max of 150.
        maxPaddingTop = measureHeight(topPart) - headerOffset;

        // The negative margin cancels the initial full padding, so the expanded state occupies the
        // same place as an unpadded layout.
        setMarginTop(-maxPaddingTop);
        setPadding(0, maxPaddingTop, 0, 0);

    }

    private int measureHeight(View view) {
        if (view == null) {
            return 0;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        // The width spec uses a parent size of 0; the height is EXACTLY for a positive fixed
        // height, otherwise UNSPECIFIED, so wrap_content and match_parent report the natural
        // height.
        int childWidthHeight = ViewGroup.getChildMeasureSpec(0, 0, layoutParams.width);
        int childHeightHeight = layoutParams.height;
        childHeightHeight = childHeightHeight > 0 ?
                MeasureSpec.makeMeasureSpec(childHeightHeight, MeasureSpec.EXACTLY) :
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(childWidthHeight, childHeightHeight);

        return view.getMeasuredHeight();
    }

    public void setMarginTop(int marginTop) {
        // The cast requires the parent's params to be MarginLayoutParams; existing params are
        // changed in place, and requestLayout applies them.
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) getLayoutParams();
        if (lp == null) {
            lp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            lp.topMargin = marginTop;
            setLayoutParams(lp);
        } else {
            lp.topMargin = marginTop;
        }
        requestLayout();
    }
}
