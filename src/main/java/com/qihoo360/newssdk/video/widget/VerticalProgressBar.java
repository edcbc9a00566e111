/*
 * Draws its image only up to a fill level, clipped to a bottom-anchored rectangle whose height is
 * progress/max of the view height. setProgress and onSizeChanged rebuild that rectangle, and
 * onDraw applies it.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.Region;
import android.util.AttributeSet;
import android.widget.ImageView;

public class VerticalProgressBar extends ImageView {

    private int progress;
    private int max = 100;
    private Rect clipRect;

    public VerticalProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRect();
    }

    public VerticalProgressBar(Context context) {
        super(context);
        initRect();
    }

    private void initRect() {
        clipRect = new Rect();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        // With max 100, progress 25 and height 200, per is 0.25 and top is 150, so the bottom
        // quarter shows. The 1.0f factor avoids integer division.
        float per = progress * 1.0f / max;
        int top = (int) ((1.0f - per) * getHeight());
        clipRect.set(0, top, getWidth(), getHeight());
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Before layout the height is 0, so the rectangle is rebuilt here with the real size.
        setProgress(progress);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public int getMax() {
        return max;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipRect(clipRect, Region.Op.REPLACE);
        super.onDraw(canvas);
        canvas.restore();
    }

}
