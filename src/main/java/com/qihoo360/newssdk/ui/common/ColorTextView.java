/*
 * Draws showText twice on top of the normal TextView drawing: first fully in normalColor, then
 * again in selectColor clipped to the horizontal range from setRectRange, so only that slice
 * appears highlighted. Callers move the range and redraw to sweep the highlight across the text,
 * and setTheme replaces both colours.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

public class ColorTextView extends TextView {
    private int selectColor;
    private int normalColor = 0xff2c2c2c;
    private Rect clipRect;
    private Paint selectPaint;
    private Paint normalPaint;
    private String showText;
    private int textSizeResId = R.dimen.news_portal_title_bar_text;

    public ColorTextView(Context context) {
        super(context);
        initView();
    }

    public ColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    private void initView() {
        clipRect = new Rect();
        selectColor = getResources().getColor(R.color.common_font_color_5);
        selectPaint = new Paint();
        selectPaint.setTextSize(getResources().getDimension(textSizeResId));
        selectPaint.setStyle(Paint.Style.FILL);
        selectPaint.setAntiAlias(true);
        selectPaint.setColor(selectColor);

        normalPaint = new Paint(selectPaint);
        normalPaint.setColor(normalColor);
    }

    /**
     * Pixel range from the view's left edge; for example, 0 and 30 colour the first 30 px in
     * selectColor. The bottom is filled in on each draw.
     */
    public void setRectRange(int start, int end) {
        clipRect.left = start;
        clipRect.top = 0;
        clipRect.right = end;
    }



    public void setShowText(String text){
        showText = text;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        clipRect.bottom = getMeasuredHeight();
        // showText must be set before the first draw. Both passes use the same position, baseline
        // plus top padding, so the coloured slice lines up with the normal text.
        canvas.drawText(showText, getPaddingLeft(), getBaseline()+ getPaddingTop(), normalPaint);
        canvas.save();
        canvas.clipRect(clipRect);
        canvas.drawText(showText, getPaddingLeft(), getBaseline()+ getPaddingTop(), selectPaint);
        canvas.restore();
    }

    public void setTheme(int theme){

        // -1 means no theme; a resource that cannot be read is also ignored, leaving the colours
        // unchanged.
        if(theme == -1){
            return;
        }

        TypedArray ta = null;
        try {
            ta = getContext().getResources().obtainTypedArray(theme);
        }catch (Exception ex){}

        if(ta == null){
            return;
        }

        // Missing entries fall back to the literal defaults given here.
        normalColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_normal_color, 0xff2c2c2c);
        selectColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, 0xff29a600);

        selectPaint.setColor(selectColor);
        normalPaint.setColor(normalColor);
        ta.recycle();
    }
}
