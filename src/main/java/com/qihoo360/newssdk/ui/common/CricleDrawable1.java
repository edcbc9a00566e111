package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 下拉刷新头部的圆圈，半径随下拉高度增大
 */
public class CricleDrawable1 extends View {

    private Paint paint;
    private int pullHeight;

    public CricleDrawable1(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#dddddd"));
    }

    /**
     * 设置已拉出的高度，0及以下不画，达到自身高度时画满
     */
    public void setPullHeight(int height) {
        if (pullHeight != height) {
            pullHeight = height;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (pullHeight <= 0 || w <= 0 || h <= 0) {
            return;
        }
        float rate = Math.min(1f, pullHeight * 1f / h);
        float radius = Math.min(w, h) / 2f * rate;
        canvas.drawCircle(w / 2f, h / 2f, radius, paint);
    }
}
