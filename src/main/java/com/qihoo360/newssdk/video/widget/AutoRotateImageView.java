/*
 * Spins the image around its centre while rotation is enabled. Each draw pass advances a stored
 * angle by a fixed step, rotates the canvas and calls invalidate(), so the next frame is scheduled
 * automatically. startRotate, stopRotate and setRotateEnable only change that angle and flag, and
 * the next draw pass picks them up.
 */
package com.qihoo360.newssdk.video.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.qihoo360.newssdk.R;

public class AutoRotateImageView extends ImageView {
    private float rotation;
    private boolean rotateEnabled = true;

    private float rotateSpeed = 10.0f;
    private boolean clockwise = true;

    public AutoRotateImageView(Context context) {
        super(context);
    }

    public AutoRotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray ty = context.obtainStyledAttributes(attrs, R.styleable.AutoRotate);
        rotateEnabled = ty.getBoolean(R.styleable.AutoRotate_newssdk_autoRotateEnable, rotateEnabled);
        clockwise = ty.getBoolean(R.styleable.AutoRotate_newssdk_rotate_CW, clockwise);
        ty.recycle();
    }

    @Override
    public void draw(Canvas canvas) {
        if (rotateEnabled) {
            if (clockwise) {
                rotation += rotateSpeed;
            } else {
                rotation -= rotateSpeed;
            }
            // With the default step of 10 and clockwise set, three draw passes move the angle from
            // 0 to 30 degrees.
            canvas.rotate(rotation, getWidth() / 2, getHeight() / 2);
            invalidate();
        } else {
            canvas.rotate(0.0f, getWidth() / 2, getHeight() / 2);
        }

        super.draw(canvas);
    }

    /**
     * This does not call invalidate(), so spinning restarts only when something else triggers a
     * draw.
     */
    public void startRotate(float fromDegree) {
        rotation = fromDegree;
        rotateEnabled = true;
    }

    public void stopRotate() {
        rotateEnabled = false;
    }

    public void setRotateEnable(boolean enable) {
        rotateEnabled = enable;
    }
}
