/*
 * A ProgressBar that draws a centred text label over its bar. The label is either a percentage
 * computed from the progress or text supplied by the caller, and the bar can be laid out and drawn
 * rotated for vertical use. setProgress rebuilds the label unless setTextAndProgress has just
 * raised a one-shot flag to keep the caller's text. onMeasure sizes wrap-content layout params
 * from the text bounds plus the horizontal text padding. When vertical, onMeasure, onSizeChanged
 * and onDraw all swap width and height. Each constructor calls initPaint because onDraw and
 * onMeasure both read the paint.
 */
package com.qihoo360.newssdk.page.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

public class AppDetailTextProgressBar extends ProgressBar {

    private static final boolean debug = NewsSDK.isDebug();

    private Paint paint;
    private String text;
    private boolean vertical = false; // 进度条显示方向，false为水平，true 为垂直
    /**
     * When false, the bar stays empty but the label still follows the progress passed in.
     */
    private boolean hasProgress = true;
    
    /**
     * Set only through setPadding; used only to widen a wrap-content width in onMeasure.
     */
    private int textPaddingLeft,textPaddingRight;
    
    /**
     * One-shot flag raised by setTextAndProgress; the very next setProgress consumes it.
     */
    private boolean suppressTextUpdate;

    public AppDetailTextProgressBar(Context context) {
        super(context);
        initPaint();
    }

    public AppDetailTextProgressBar(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
        initPaint();
    }

    public AppDetailTextProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    @Override
    public void setProgress(int progress) {
        // Clearing the flag here means later setProgress calls go back to computing the percentage
        // text.
        if (suppressTextUpdate) {
            suppressTextUpdate = false;
        } else {
            setProgressText(progress);
        }
        if (hasProgress) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // Rotating 90 degrees about the origin moves the bar out of view, and translating by
        // -width brings it back into the bounds. The text is drawn after restore, so it stays
        // horizontal.
        if (vertical) {
            canvas.save();
            canvas.rotate(90);
            canvas.translate(0, -getWidth());
            super.onDraw(canvas);
            canvas.restore();
        } else {
            super.onDraw(canvas);
        }
        Rect rect = new Rect();
        paint.getTextBounds(text, 0, text.length(), rect);
        if (debug) {
            Log.d("AppTextProgressBar", "text : left = " + rect.left
                + " top = " + rect.top
                + " right = " + rect.right
                + " bottom = " + rect.bottom);
            Log.d("AppTextProgressBar",
                    "width = " + getWidth() + " height = " + getHeight());
        }
        // Centres the text bounds. For example, with width 200 and bounds left 0 and right 60,
        // centerX is 30, so x is 70. With height 40 and bounds top -20 and bottom 0, centerY is
        // -10, so the baseline y is 30.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();
        canvas.drawText(text, x, y, paint);
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec,
            int heightMeasureSpec) {
        ViewGroup.LayoutParams params = getLayoutParams();
        // Overwrites WRAP_CONTENT in the params with a fixed size. After the first pass with text,
        // the params are no longer WRAP_CONTENT, so later text does not resize the view.
        if (params != null && !TextUtils.isEmpty(text)) {
            Rect rect = new Rect();
            paint.getTextBounds(text, 0, text.length(), rect);
            if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.width = rect.width() + textPaddingLeft + textPaddingRight ;
            }
            if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                params.height = rect.height();
            }
        }
        // Measures with the specs swapped, then swaps the measured size back so the parent sees
        // the rotated dimensions.
        if (vertical) {
            super.onMeasure(heightMeasureSpec, widthMeasureSpec);
            setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (vertical) {
            super.onSizeChanged(h, w, oldw, oldh);
        } else {
            super.onSizeChanged(w, h, oldw, oldh);
        }
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(getResources().getColor(R.color.common_font_color_5));
        paint.setTextSize(getResources().getDimensionPixelSize(
                R.dimen.common_font_size_f));
    }

    private void setProgressText(int progress) {
        // Truncates toward zero. For example, progress 30 with max 120 gives 0.25 * 100, so the
        // label is "25%".
        int percent = (int) (progress * 1.0f / getMax() * 100f);
        text = String.valueOf(percent) + "%";
    }

    public void setTextAndProgress(String text, int progress) {
        this.text = text;
        // Must be set before setProgress so that call keeps this text instead of replacing it with
        // a percentage.
        suppressTextUpdate = true;
        setProgress(progress);
        invalidate();
    }

    public void setText(String text, int progress) { setTextAndProgress(text, progress); }

    public void setTextDimenSp(int size) {
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                size, getResources().getDisplayMetrics()));
    }

    public void setTextDimen(float size) {
        paint.setTextSize(size);
    }

    public void setTextColor(int textColor) {
        paint.setColor(textColor);
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public void setHasProgress(boolean hasProgress) {
        this.hasProgress = hasProgress;
    }
    
    /**
     * Stores only left and right as text padding. Nothing is forwarded to the view's own padding,
     * and top and bottom are dropped.
     */
    public void setPadding(int left, int top, int right, int bottom) {
    	this.textPaddingLeft = left ;
    	this.textPaddingRight = right ;
    }

}
