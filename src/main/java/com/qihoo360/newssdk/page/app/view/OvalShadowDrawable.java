/*
 * Draws a shadowed curved edge from two filled ovals. The outer oval spans the full height in
 * outerColor. The inner oval is inset top and bottom by shadowOffset in innerColor, leaving a band
 * of the outer colour along the top. Both ovals extend a quarter width past each side and twice
 * the height, so only the upper middle of a wider ellipse falls inside the bounds. Colours start
 * transparent, and each setter invalidates only when the value changes.
 */
package com.qihoo360.newssdk.page.app.view;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

class OvalShadowDrawable extends Drawable {

    private final float baseRatio = 0.25f;
    /**
     * Reads NewsSDK's context when the field is initialised, so that context must exist before any
     * instance is created.
     */
    private final int shadowHeight = (int) NewsSDK.getContext().getResources()
            .getDimensionPixelSize(R.dimen.oval_drawable_shadow_height);
    private int shadowOffset = shadowHeight;
    private float currentRatio = 0.25f;
    private final Paint paint;
    private int innerColor;
    private int outerColor;

    public OvalShadowDrawable() {
        super();
        paint = new Paint();
        paint.setAntiAlias(true);
        innerColor = Color.TRANSPARENT;
        outerColor = Color.TRANSPARENT;
    }

    public void setOuterColor(int outerColor) {
        if (this.outerColor != outerColor) {
            this.outerColor = outerColor;
            invalidateSelf();
        }
    }

    public void setInnerColor(int innerColor) {
        if (this.innerColor != innerColor) {
            this.innerColor = innerColor;
            invalidateSelf();
        }

    }

    public void setShadowOffset(int shaowOffset) {
        if (this.shadowOffset != shaowOffset) {
            this.shadowOffset = shaowOffset;
            invalidateSelf();
        }

    }

    @Override
    public void draw(Canvas canvas) {
        // 绘制椭圆形的阴影
        Rect bounds = getBounds();
        int width = bounds.width();
        int height = bounds.height();
        // For example, width 400 and height 100 give an outer oval from -100 to 500 and 0 to 200.
        // With offset 10, the inner oval spans 10 to 190 vertically.
        RectF oval = new RectF(-width / 4, 0, width * 5 / 4, height * 2);
        paint.setColor(outerColor);
        canvas.drawOval(oval, paint);
        oval = new RectF(-width / 4, shadowOffset, width * 5 / 4, height * 2 - shadowOffset);
        paint.setColor(innerColor);
        canvas.drawOval(oval, paint);
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        // 0 is the value of PixelFormat.UNKNOWN.
        return 0;
    }

}
