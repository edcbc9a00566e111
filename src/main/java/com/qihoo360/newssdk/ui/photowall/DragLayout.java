/*
 * Lets the user drag a single child up or down, then animates it back to its resting top or off
 * screen. onInterceptTouchEvent captures the resting top on the first ACTION_DOWN. It claims the
 * gesture once the vertical velocity outweighs the horizontal and reaches 100 px/s, and also asks
 * ancestors not to intercept. onTouchEvent follows the finger with raw Y deltas and, on release,
 * posts a DragSettler that steps an OverScroller once per frame. Every position change, during
 * both the drag and the settle, is reported through DragListener.onLocationChange, and the end of
 * each settle through onFinishScroll.
 */
package com.qihoo360.newssdk.ui.photowall;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.OverScroller;

import com.qihoo360.newssdk.util.DensityUtils;

/**
 * 拖动布局（垂直）
 */
public class DragLayout extends FrameLayout {

    // layout offset
    private int initialTop = -1000;

    // internal touch handling state
    private float downX;
    private float lastTouchY;

    // internal helpers
    private DragSettler settler;
    private boolean dragging;

    private VelocityTracker velocityTracker;

    private View dragView;

    private DragLayout.DragListener changeListener;

    private boolean dragEnabled = true;

    public DragLayout(Context context) {
        super(context);
    }

    @Override
    protected boolean addViewInLayout(View child, int index, ViewGroup.LayoutParams params, boolean preventRequestLayout) {
        if (getChildCount() > 0) {
            throw new RuntimeException("support add one view only");
        }
        return super.addViewInLayout(child, index, params, preventRequestLayout);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean intercept = false;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // -1000 marks the resting top as not yet read; the child has a real position only
                // after layout.
                if (initialTop < 0) {
                    initialTop = getDragView().getTop();
                }

                downX = getRawX(ev);
                lastTouchY = getRawY(ev);
                dragging = false;
                if (velocityTracker != null) {
                    velocityTracker.recycle();
                }
                velocityTracker = VelocityTracker.obtain();
                velocityTracker.addMovement(ev);

                // A touch during a settle stops it and takes the gesture right away, so the child
                // can be caught mid-animation.
                if (settler != null && !settler.isFinished()) {
                    settler.stop();
                    intercept = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (velocityTracker != null) {
                    velocityTracker.addMovement(ev);
                    velocityTracker.computeCurrentVelocity(1000);
                    // Either direction counts and no slop check is made: e.g. vy -300 with vx 120
                    // intercepts, while vy 90 does not.
                    if (Math.abs(velocityTracker.getYVelocity()) > Math.abs(velocityTracker.getXVelocity()) && Math.abs(velocityTracker.getYVelocity()) >= 100) {
                        intercept = true;
                        // Asks parent views not to intercept the rest of this gesture; this
                        // happens even when dragging is disabled.
                        requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
        }

        // dragEnabled gates only the returned value; the velocity tracking and the stop of a
        // running settle above still happen.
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
                dragging = false;
                settler = new DragSettler(getContext());
                settler.settle(initialTop, getDragView().getTop());
                post(settler);
                break;

            case MotionEvent.ACTION_MOVE:
                // Relies on the tracker created by the DOWN in onInterceptTouchEvent.
                velocityTracker.addMovement(ev);
                dragging = true;
                // No clamp is applied, so the child may move above its resting top as well as
                // below it.
                int ytDiff = (int) (getRawY(ev) - lastTouchY);
                int curInitTop = getDragView().getTop();
                int targetTop = curInitTop + ytDiff;
                setDragFrame(targetTop);
                lastTouchY = getRawY(ev);
                break;
        }
        return true;
    }


    private void setDragFrame(int top) {
        // newTop is the offset from the resting top and dy the step from the current top; e.g.
        // resting top 0, current 120 and new 150 give 150 and 30.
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

    private class DragSettler implements Runnable {

        private final OverScroller scroller;
        private int screenHeight;
        private boolean pastThreshold;//是否滑出屏幕
        private int settleDuration = 600;

        public DragSettler(Context context) {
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
                    // A release more than a fifth of the screen height away sends the child off
                    // screen, down to the screen height or up to minus its own height; anything
                    // shorter returns to the resting top. All three cases take 600 ms.
                    pastThreshold = Math.abs(top - dragTop) > (screenHeight / 5);
                    if (pastThreshold) {
                        if (top > dragTop) {
                            this.scroller.startScroll(0, top, 0, screenHeight - top, settleDuration);
                        } else {
                            this.scroller.startScroll(0, top, 0, -dragView.getHeight() - top, settleDuration);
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
                // When the scroller is finished or was never started, the listener is told whether
                // the child left; this also fires, with false, after a spring-back or a stopped
                // settle.
                if (null != getDragView() && this.scroller.computeScrollOffset()) {
                    int top = this.scroller.getCurrY();
                    setDragFrame(top);
                    postOnNextFrame(this);
                } else if (changeListener != null) {
                    changeListener.onFinishScroll(pastThreshold);
                }
            } catch (Exception e) {
            }
        }
    }

    public interface DragListener {

        void onLocationChange(int dragTop, int offsetY);

        void onFinishScroll(boolean isEnd);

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
