/*
 * Drives a Drawable's level from 0 to 10000 over a set duration, so subclasses can draw progress
 * by reading getLevel() in draw(). startAnim resets the elapsed time and calls run. Each run
 * advances the elapsed time by 16 ms, sets the level, which triggers onLevelChange and a redraw,
 * and reschedules itself until the end or until endAnim is called. Start, level and end events go
 * to the listener only while the animation is not stopped.
 */
package com.qihoo360.newssdk.ui.common;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.view.animation.Interpolator;

/**
 * 基于LevelDrawable动画实现<br>
 * 子类务必实现draw函数
 */
public abstract class LevelAnimDrawable extends Drawable implements Runnable {

    /**
     * 是否已经启动过
     */
    private boolean                started            = false;
    /**
     * 是否被应用终止
     */
    private boolean                stopped            = true;

    /**
     * This is not a wall-clock time. It is the elapsed time simulated in fixed 16 ms steps, one
     * step per run.
     */
    private long                   startTime;
    private long                   duration           = 750L;
    private Interpolator           interpolator;
    private LvlAnimListener        animListener;

    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    @Override
    public int getOpacity() {
        return 0;
    }

    /**
     * 启动动画
     */
    public void startAnim() {
        // Clearing the elapsed time lets startAnim restart the animation from level 0 even if a
        // previous run is still scheduled.
        startTime = 0;
        stopped = false;
        run();
    }

    /**
     * 只允许应用调用停掉动画，内部不允许调用
     */
    public void endAnim() {
        // Unscheduling stops future frames. Setting stopped also makes getActiveListener return
        // null, so no further callbacks reach the listener.
        unscheduleSelf(this);
        stopped = true;
    }

    /**
     * 只能由此类调用
     */
    @Override
    public void run() {
        // started makes onAnimStart fire once per run-through. It is cleared at the end, so a
        // later startAnim fires it again.
        if (!started) {
            dispatchAnimStart();
            started = true;
        }

        float proportion;
        // A zero duration jumps straight to the final level instead of dividing by zero.
        if (duration == 0) {
            proportion = 1.0f;
        } else {
            startTime += 16L;
            // With the default 750 ms, the first frame gives 16 / 750 ≈ 0.021, which is level 213.
            // Frame 47 reaches 752 / 750 ≥ 1 and ends the animation.
            proportion = startTime * 1.0f / duration;
        }
        int curLvl;
        boolean ended;
        if (proportion >= 1.0f) {
            curLvl = 10000;
            ended = true;
        } else {
            if (interpolator != null) {
                proportion = interpolator.getInterpolation(proportion);
            }
            // The interpolator reshapes only in-progress fractions. The final frame is always
            // exactly 10000.
            curLvl = (int) (proportion * 10000.0f);
            ended = false;
        }
        setLevel(curLvl);// OnLevelChange
        if (ended) {
            if (this.started) {
                dispatchAnimEnd();
                started = false;
            }
        } else if (!stopped) {
            scheduleSelf(this, SystemClock.uptimeMillis() + 16L);
        }
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        if (duration < 0) {
            // The duration is clamped to the range 0 to 60 000 ms.
            duration = 0;
        } else if (duration > 60 * 1000L) {
            duration = 60 * 1000L;
        }
        this.duration = duration;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void setAnimationListener(LvlAnimListener listener) {
        // A null listener is ignored, so a listener cannot be cleared through this method.
        if (listener != null) {
            animListener = listener;
        }
    }

    @Override
    public boolean onLevelChange(int level) {
        LvlAnimListener listener = getActiveListener();
        if (listener != null) {
            listener.onLevelChanged(level);
        }

        invalidateSelf();
        return true;
    }

    protected void dispatchAnimStart() {
        LvlAnimListener listener = getActiveListener();
        if (listener != null) {
            listener.onAnimStart();
        }
    }

    protected void dispatchAnimEnd() {
        LvlAnimListener listener = getActiveListener();
        if (listener != null) {
            listener.onAnimationEnd();
        }
    }

    private LvlAnimListener getActiveListener() {
        if (!stopped && animListener != null) {
            return animListener;
        } else {
            return null;
        }
    }

    public static interface LvlAnimListener {
        void onAnimStart();

        void onAnimationEnd();

        void onLevelChanged(int level);
    }

}
