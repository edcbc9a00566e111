/*
 * Lets the user drag a single child either down or to the right, then animates it back or off
 * screen. On ACTION_DOWN the layout records the child's resting position and starts a velocity
 * tracker. onInterceptTouchEvent takes over the gesture once a fast enough move, more than twice
 * as long on one axis as the other, picks direction 3 (horizontal) or 4 (vertical). onTouchEvent
 * then moves the child by raw-coordinate deltas, never above or left of its resting position, and
 * on release posts a BidirectionalSettler that animates it frame by frame. A release past a
 * fraction of the screen sends the child off screen and notifies the DragFinishListener; a shorter
 * drag springs back and restores the saved layout params.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.qihoo360.newssdk.util.DensityUtils;

public class BidirectionalDragLayout extends FrameLayout {

    // layout offset
    private int initialTop = -1000;
    /**
     * Together with initialTop this starts at -1000, a negative marker meaning not yet captured;
     * the first ACTION_DOWN replaces both with the child's real top and left, which then serve as
     * the resting position for clamping and settling. A child whose real top or left is negative
     * is re-read on each down.
     */
    private int initialLeft = -1000;

    // internal touch handling state
    private float downX;
    /**
     * Raw screen position of the last ACTION_DOWN, used with downX to measure the total drag
     * distance against the touch slop.
     */
    private float downY;
    /**
     * Raw position of the previous move event; each move in onTouchEvent applies only the delta
     * since this point, so the child follows the finger step by step.
     */
    private float lastTouchY;
    private float lastTouchX;

    // internal helpers
    private BidirectionalSettler settler;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;
    // velocity 每秒移动的像素数
    private final int velocityUnit = 1000;

    private View dragView;

    /**
     * The same params object the child uses, so writes here change how it is laid out;
     * originalParams is a separate copy kept for restoring.
     */
    private FrameLayout.LayoutParams dragParams;
    // 保存初始LayoutParams，split结束后需要还原原始数据
    private FrameLayout.LayoutParams originalParams;

    private DragFinishListener changeListener;

    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    /**
     * 0 means no direction chosen yet; it is reset on a DOWN that does not interrupt a running
     * settle, and onTouchEvent reads it to pick the axis to move and settle.
     */
    private int settleDirection;//记录滑动的方向: 3 水平, 4 垂直

    public BidirectionalDragLayout(Context context) {
        super(context);
        init();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        // Rejects a second child added through this path, since every drag and settle step works
        // on child 0 alone.
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    private void init() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // The threshold is 1.5 times the system minimum fling velocity but never below 100 px/s;
        // e.g. a system value of 50 gives 75, which is raised to 100.
        minFlingVelocity = (int) (vc.getScaledMinimumFlingVelocity()*1.5f);
        minFlingVelocity = Math.max(minFlingVelocity, 100);
        touchSlop = vc.getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Captured lazily on the first touch rather than in the constructor, because the
                // child has a position only after layout.
                if (initialTop < 0) {
                    initialTop = getDragView().getTop();
                }
                if (initialLeft < 0) {
                    initialLeft = getDragView().getLeft();
                }

                downX = getRawX(ev);
                downY = getRawY(ev);
                lastTouchY = getRawY(ev);
                lastTouchX = getRawX(ev);
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

                // Touching during a settle stops the animation and claims the gesture at once,
                // keeping settleDirection so the child can be dragged further on the same axis.
                if (settler != null && !settler.isFinished()) {
                    settler.stop();
                    intercept = true;
                } else {
                    settleDirection = 0;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(velocityUnit);
                    // Only a downward move counts: the signed drop must exceed the slop and be
                    // more than twice the sideways distance, e.g. 40 px down with 15 px sideways
                    // qualifies, 40 down with 25 sideways does not.
                    boolean verticalFarEnough = (ev.getRawY() - downY) > touchSlop && Math.abs(ev.getRawY() - downY) > Math.abs(ev.getRawX() - downX) * 2;
                    
                    // The Y velocity must also be positive and above the threshold; the intercept
                    // result follows verticalEnabled, but the direction is recorded even when
                    // vertical dragging is off.
                    if ((velocityTracker.getYVelocity() > minFlingVelocity && verticalFarEnough)) {
                        intercept = verticalEnabled;
                        settleDirection = 4;
                    }
                    // Checked after the vertical test, so if both pass the horizontal result
                    // overwrites it; only rightward moves qualify, by the same slop and two-to-one
                    // rule.
                    boolean horizontalFarEnough = (ev.getRawX() - downX) > touchSlop&& Math.abs(ev.getRawX() - downX) > Math.abs(ev.getRawY() - downY)*2;
                    if(velocityTracker.getXVelocity() > minFlingVelocity &&  horizontalFarEnough){
                        intercept = horizontalEnabled;
                        settleDirection = 3;
                    }

                }
                break;
        }

        return intercept;
    }

    private float getRawX(MotionEvent ev) {
        return ev.getRawX();
    }

    private float getRawY(MotionEvent ev) {
        return ev.getRawY();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A fresh settler is made on every release; with settleDirection 0 no scroll is
                // started, so its first run finds the scroller finished and only restores the
                // params.
                settler = new BidirectionalSettler(getContext());
                if (settleDirection == 3) {
                    settler.settleHorizontal(initialLeft, getDragView().getLeft());
                } else if (settleDirection == 4) {
                    settler.settleVertical(initialTop, getDragView().getTop());
                }
                post(settler);
                break;

            case MotionEvent.ACTION_MOVE:
                if (settleDirection == 4 && verticalEnabled) {
                    // Each delta is cast to int, so movement below one pixel between two events is
                    // dropped rather than accumulated.
                    int ytDiff = (int) (getRawY(ev) - lastTouchY);
                    int curInitTop = getDragView().getTop();
                    int targetTop = curInitTop + ytDiff;
                    // The child may not rise above its resting top: e.g. with initialTop 100, a
                    // target of 80 is clamped to 100 while a target of 130 is used as is.
                    if ((targetTop) - initialTop < 0) {
                        setDragFrameBytop(initialTop);
                    } else {
                        setDragFrameBytop(targetTop);
                    }
                } else if (settleDirection == 3 && horizontalEnabled) {
                    int xtDiff = (int) (getRawX(ev) - lastTouchX);
                    int curInitLeft = getDragView().getLeft();
                    int targetLeft = curInitLeft + xtDiff;
                    // Same clamp on the left edge, so the child never moves left of its resting
                    // left.
                    if ((targetLeft) - initialLeft < 0) {
                        setDragFrameByLeft(initialLeft);
                    } else {
                        setDragFrameByLeft(targetLeft);
                    }
                }

                // Updated on every move, even when no direction is set, so a later drag starts
                // from the latest finger position.
                lastTouchY = getRawY(ev);
                lastTouchX = getRawX(ev);
                break;
        }
        return true;
    }


    private void setDragFrameBytop(int top) {
        // Shifts top and bottom by the same amount so the child keeps its height; only the view's
        // frame changes, not its layout params.
        int dy = top - dragView.getTop();
        int bottom = dragView.getBottom() + dy;
        dragView.layout(dragView.getLeft(), top, dragView.getRight(),
                bottom);
    }

    /**
     * Moves the child sideways while keeping its width, and also writes the new left and width
     * into dragParams so the params match the drawn position.
     */
    private void setDragFrameByLeft(int left) {
        int right = left + dragView.getWidth();
        dragView.layout(left, dragView.getTop(), right, dragView.getBottom());
        dragParams.width = dragView.getWidth();
        dragParams.leftMargin = left;
    }

    /**
     * Fetches child 0 on the first call and caches it with its params; a child without FrameLayout
     * params gets new MATCH_PARENT params. originalParams is a field-by-field snapshot taken at
     * that moment, which the settler uses to undo a drag that springs back. A child must exist
     * when this is first called.
     */
    public View getDragView() {
        if (dragView == null) {
            dragView = getChildAt(0);

            final ViewGroup.LayoutParams oldParams = dragView.getLayoutParams();
            if (oldParams != null && oldParams instanceof FrameLayout.LayoutParams) {
                dragParams = (FrameLayout.LayoutParams) oldParams;
            } else {
                dragParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
                dragView.setLayoutParams(dragParams);
            }
            originalParams = new FrameLayout.LayoutParams(dragParams.width, dragParams.height);
            originalParams.width = dragParams.width;
            originalParams.height = dragParams.height;
            originalParams.leftMargin = dragParams.leftMargin;
            originalParams.rightMargin = dragParams.rightMargin;
            originalParams.gravity = dragParams.gravity;
            originalParams.topMargin = dragParams.topMargin;
            originalParams.bottomMargin = dragParams.bottomMargin;
        }
        return dragView;
    }

    public void setChangeListener(DragFinishListener changeListener) {
        this.changeListener = changeListener;
    }

    /**
     * Animates the child from its release position with an OverScroller, moving it one step per
     * posted frame; it remembers the axis and whether the release passed the off-screen threshold.
     */
    private class BidirectionalSettler implements Runnable {

        private final OverScroller scroller;
        private int screenHeight;
        private int screenWidth;
        private boolean pastThreshold;//是否滑出屏幕
        private boolean isHorizontal;
        private int settleDuration = 300;

        public BidirectionalSettler(Context context) {
            scroller = new OverScroller(context);
            screenHeight = DensityUtils.getScreenHeight(context);
            screenWidth = DensityUtils.getScreenWidth(context);
        }

        /**
         * Forcing the scroller finished makes an already posted run go to the finishing branch,
         * and clearing pastThreshold makes that branch restore params instead of reporting an
         * exit.
         */
        public void stop() {
            scroller.forceFinished(true);
            pastThreshold = false;
        }

        public void settleVertical(int initTop, int finalTop) {
            int dragTop = initTop;
            int top = finalTop;
            isHorizontal = false;

            try {
                if (dragTop != top) {
                    // Past a fifth of the screen height the child leaves: downward its top goes to
                    // the screen height, upward to minus its own height so it ends fully above.
                    // E.g. on a 1920 px screen the threshold is 384, and a release at 500 from 0
                    // scrolls 1420 px down in 300 ms.
                    pastThreshold = Math.abs(top - dragTop) > (screenHeight / 5);
                    if (pastThreshold) {
                        if (top > dragTop) {
                            scroller.startScroll(0, top, 0, screenHeight - top, settleDuration);
                        } else {
                            scroller.startScroll(0, top, 0, -dragView.getHeight() - top, settleDuration);
                        }
                    } else {
                        // 回弹时间随距离增加，最长600ms
                        int duration = Math.abs(dragTop - top) * 3000 / screenHeight + 100;
                        // For a 200 px spring-back on a 1920 px screen: 200*3000/1920 + 100 = 412
                        // ms, which is under the 600 ms cap.
                        duration = Math.min(duration, 600);
                        scroller.startScroll(0, top, 0, dragTop - top, duration);
                    }
                }
            } catch (Exception e) {
            }
        }

        public void settleHorizontal(int initLeft, int finalLeft) {
            isHorizontal = true;
            int scrollLeft = initLeft;
            int left = finalLeft;
            if (scrollLeft != left) {
                // Horizontal uses a third of the screen width: on a 1080 px screen the threshold
                // is 360, and a 200 px spring-back lasts 200*1800/1080 + 100 = 433 ms.
                pastThreshold = Math.abs(left - scrollLeft) > (screenWidth / 3);
                if (pastThreshold) {
                    if (left > scrollLeft) {
                        scroller.startScroll(left, 0, screenWidth - left, 0, settleDuration);
                    } else {
                        scroller.startScroll(left, 0, -dragView.getWidth() - left, 0, settleDuration);
                    }
                } else {
                    // 回弹时间随距离增加，最长600ms
                    int duration = Math.abs(scrollLeft - left) * 1800 / screenWidth + 100;
                    duration = Math.min(duration, 600);
                    scroller.startScroll(left, 0, scrollLeft - left, 0, duration);
                }
            }
        }

        public boolean isFinished() {
            return scroller.isFinished();
        }

        @Override
        public void run() {
            try {
                // Each run advances the scroller by the elapsed time, places the child at the new
                // position on the recorded axis, and reposts itself for the next frame.
                if (null != getDragView() && scroller.computeScrollOffset()) {
                    if (isHorizontal) {
                        int left = scroller.getCurrX();
                        setDragFrameByLeft(left);
                    } else {
                        int top = scroller.getCurrY();
                        setDragFrameBytop(top);
                    }
                    postOnNextFrame(this);
                } else {
                    try {
                        // Only a spring-back restores every saved param field, undoing the margin
                        // and width written by horizontal moves; an exit leaves the child where it
                        // ended.
                        if (!pastThreshold) {
                            // reset container params
                            dragParams.width = originalParams.width;
                            dragParams.height = originalParams.height;
                            dragParams.leftMargin = originalParams.leftMargin;
                            dragParams.rightMargin = originalParams.rightMargin;
                            dragParams.gravity = originalParams.gravity;
                            dragParams.topMargin = originalParams.topMargin;
                            dragParams.bottomMargin = originalParams.bottomMargin;
                        }
                    } catch (Exception e) {
                    }
                    // The listener hears only about exits, always with true; a spring-back is
                    // silent.
                    if (pastThreshold && changeListener != null) {
                        changeListener.onSettled(pastThreshold);
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    public interface DragFinishListener {

        void onSettled(boolean isEnd);

    }

    /**
     * With an axis turned off, a qualifying move still sets settleDirection, but the gesture is
     * not intercepted for it and that axis's move branch in onTouchEvent is skipped.
     */
    public void setDirectionEnabled(boolean horizontal, boolean vertical) {
        horizontalEnabled = horizontal;
        verticalEnabled = vertical;
    }

    @SuppressLint("NewApi")
    private void postOnNextFrame(Runnable runnable) {
        // Before API 16 postOnAnimation is not available, so a 16 ms delay approximates one frame
        // at about 60 fps.
        if (Build.VERSION.SDK_INT >= 16) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }
}
