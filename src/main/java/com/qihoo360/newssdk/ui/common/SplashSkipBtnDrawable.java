package com.qihoo360.newssdk.ui.common;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * 开屏跳过按钮背景：填充圆 + 圆环底色 + 随level(0~10000)走满360度的进度弧
 */
public class SplashSkipBtnDrawable extends LevelAnimDrawable {

    private final Paint fillPaint;
    private final Paint ringBgPaint;
    private final Paint progressPaint;
    private final RectF arcRect = new RectF();

    public SplashSkipBtnDrawable(int fillColor, int ringBgColor, int progressColor) {
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(fillColor);

        ringBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        ringBgPaint.setStyle(Paint.Style.STROKE);
        ringBgPaint.setColor(ringBgColor);

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setColor(progressColor);
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float size = Math.min(bounds.width(), bounds.height());
        if (size <= 0) {
            return;
        }
        float stroke = size / 14f;
        ringBgPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeWidth(stroke);
        float cx = bounds.exactCenterX();
        float cy = bounds.exactCenterY();
        float radius = size / 2f - stroke / 2f;

        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, ringBgPaint);
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        float sweep = getLevel() / 10000f * 360f;
        canvas.drawArc(arcRect, -90f, sweep, false, progressPaint);
    }
}
