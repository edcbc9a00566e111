/*
 * TextView whose background is a level-animated drawable. init sets the text and builds a
 * SplashSkipBtnDrawable from the start level, end level and delta, with an interpolator, a
 * listener and a duration. startAnim does nothing until init has run.
 */
package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * Splash skip button
 */

public class SplashSkipBtn extends TextView {
    private LevelAnimDrawable animDrawable;

    public SplashSkipBtn(Context context) {
        super(context);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SplashSkipBtn(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startAnim() {
        if (animDrawable != null) {
            animDrawable.startAnim();
        }
    }

    public void init(String text, int startLevel, int endLevel, int delta, long duration, Interpolator itepolator, LevelAnimDrawable.LvlAnimListener lvl) {
        setText(text);
        // init replaces any earlier drawable, so calling it again starts from fresh levels.
        animDrawable = new SplashSkipBtnDrawable(startLevel, endLevel, delta);
        animDrawable.setInterpolator(itepolator);
        animDrawable.setAnimationListener(lvl);
        animDrawable.setDuration(duration);
        setBackground(animDrawable);
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    @Override
    public void setBackground(Drawable background) {
        // View.setBackground exists only from API 16, so older versions use setBackgroundDrawable.
        if (Build.VERSION.SDK_INT < 16) {
            super.setBackgroundDrawable(background);
        } else {
            super.setBackground(background);
        }
    }
}
