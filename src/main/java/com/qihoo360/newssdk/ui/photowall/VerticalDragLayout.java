/*
 * Lets the user pull a single child downward, then animates it back to its resting top or off
 * screen. The first ACTION_DOWN records the resting top and starts a velocity tracker.
 * onInterceptTouchEvent claims the gesture only for a fast downward move past the touch slop that
 * is more than twice its sideways distance. onTouchEvent moves the child by raw Y deltas, never
 * above its resting top, and on release posts a VerticalSettler that steps an OverScroller each
 * frame. Positions are reported through DragLayout.DragListener.onLocationChange, and only a
 * settle that leaves the screen calls onFinishScroll.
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

public class VerticalDragLayout extends FrameLayout {

    // layout offset
    private int initialTop = -1000;

    // internal touch handling state
    private float downX;
    private float downY;
    private float lastTouchY;

    // internal helpers
    private VerticalSettler settler;
    private int touchSlop;
    private VelocityTracker velocityTracker;
    private int minFlingVelocity;

    private View dragView;

    private DragLayout.DragListener changeListener;

    private boolean dragEnabled = true;

    public VerticalDragLayout(Context context) {
        super(context);
        init();
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    private void init() {
        final ViewConfiguration vc = ViewConfiguration.get(getContext());
        // Uses the system's scaled minimum fling velocity as is, with no extra factor or floor.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity();
        touchSlop = vc.getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (initialTop < 0) {
                    initialTop = getDragView().getTop();
                }

                downX = getRawX(ev);
                downY = getRawY(ev);
                lastTouchY = getRawY(ev);
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

                // A touch during a settle stops it and takes the gesture at once.
                if (settler != null && !settler.isFinished()) {
                    settler.stop();
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    // Only downward drags qualify: e.g. 40 px down and 15 px sideways passes the
                    // two-to-one test, but 40 down and 25 sideways does not; the drop must also
                    // exceed the slop.
                    boolean verticalFarEnough = (ev.getRawY() - downY) > touchSlop && Math.abs(ev.getRawY() - downY) > Math.abs(ev.getRawX() - downX) * 2;
                   
                    // The Y velocity must be positive as well, so an upward fling is never
                    // intercepted.
                    if ((velocityTracker.getYVelocity() > minFlingVelocity && verticalFarEnough )) {
                        intercept = true;
                    }
                }
                break;
        }

        // dragEnabled gates only the return value, not the tracking or the stop of a running
        // settle.
        return intercept && dragEnabled;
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
                // A new settler is made on each release, replacing the previous one.
                settler = new VerticalSettler(getContext());
                settler.settle(initialTop, getDragView().getTop());
                post(settler);
                break;

            case MotionEvent.ACTION_MOVE:
                int ytDiff = (int) (getRawY(ev) - lastTouchY);
                int curInitTop = getDragView().getTop();
                int targetTop = curInitTop + ytDiff;
                // Clamps to the resting top: with initialTop 100, a target of 80 becomes 100.
                if ((targetTop) - initialTop < 0) {
                    setDragFrame(initialTop);
                } else {
                    setDragFrame(targetTop);
                }

                lastTouchY = getRawY(ev);
                break;
        }
        return true;
    }


    private void setDragFrame(int top) {
        // newTop is the offset from the resting top that is passed to the listener, and dy is the
        // change from the current top.
        int newTop = top - initialTop;

        int dy = top - dragView.getTop();
        int bottom = dragView.getBottom() + dy;
        dragView.layout(dragView.getLeft(), top, dragView.getRight(),
                bottom);

        if (changeListener != null) {
            changeListener.onLocationChange(newTop, dy);
        }
    }

    public View getDragView() {
        if (dragView == null) {
            dragView = getChildAt(0);
        }
        return dragView;
    }

    public void setChangeListener(DragLayout.DragListener changeListener) {
        this.changeListener = changeListener;
    }

    private class VerticalSettler implements Runnable {

        private final OverScroller scroller;
        private int screenHeight;
        private boolean pastThreshold;//是否滑出屏幕

        public VerticalSettler(Context context) {
            this.scroller = new OverScroller(context);
            screenHeight = DensityUtils.getScreenHeight(context);
        }

        public void stop() {
            this.scroller.forceFinished(true);
            pastThreshold = false;
        }

        public void settle(int initTop, int finalTop) {
            int dragTop = initTop;
            int top = finalTop;

            try {
                if (dragTop != top) {
                    // A fifth of the screen height decides: on a 1920 px screen a release 384 px
                    // or less away springs back, while more sends the top to 1920. Every settle
                    // takes 600 ms.
                    pastThreshold = Math.abs(top - dragTop) > (screenHeight/5);
                    if (pastThreshold) {
                        if (top > dragTop) {
                            this.scroller.startScroll(0, top, 0, screenHeight - top, 600);
                        } else {
                            // An upward exit ends at minus the child's height, so it sits fully
                            // above the top edge.
                            this.scroller.startScroll(0, top, 0, -dragView.getHeight() - top, 600);
                        }
                    } else {
                        this.scroller.startScroll(0, top, 0, dragTop - top, 600);
                    }
                }
            } catch (Exception e) {
            }
        }

        public boolean isFinished() {
            return this.scroller.isFinished();
        }

        @Override
        public void run() {
            try {
                // Steps the child once per frame until the scroller finishes.
                if (null != getDragView() && this.scroller.computeScrollOffset()) {
                    int top = this.scroller.getCurrY();
                    setDragFrame(top);
                    postOnNextFrame(this);
                } else if (pastThreshold && changeListener != null) {
                    changeListener.onFinishScroll(pastThreshold);
                }
            } catch (Exception e) {
            }
        }
    }

    public void setDragEnable(boolean enable) {
        dragEnabled = enable;
    }

    @SuppressLint("NewApi")
    private void postOnNextFrame(Runnable runnable) {
        // Before API 16 a 16 ms delay approximates one frame.
        if (Build.VERSION.SDK_INT >= 16) {
            postOnAnimation(runnable);
        } else {
            postDelayed(runnable, 16);
        }
    }
}
