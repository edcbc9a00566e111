package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 圆角按钮：背景与文字按圆角半径裁剪
 */
public class CommonBtn5 extends TextView {

    private int roundRadius;
    private final Path clipPath = new Path();
    private final RectF clipRect = new RectF();

    public CommonBtn5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRoundRadius(int radius) {
        this.roundRadius = radius;
        invalidate();
    }

    @Override
    public void draw(Canvas canvas) {
        if (roundRadius > 0 && getWidth() > 0 && getHeight() > 0) {
            clipPath.reset();
            clipRect.set(0, 0, getWidth(), getHeight());
            clipPath.addRoundRect(clipRect, roundRadius, roundRadius, Path.Direction.CW);
            int save = canvas.save();
            canvas.clipPath(clipPath);
            super.draw(canvas);
            canvas.restoreToCount(save);
        } else {
            super.draw(canvas);
        }
    }
}
