package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 卡片底部分割线：整宽绘制分割线Drawable，高度取Drawable的固有高度（至少1px）
 */
public class DividerView extends View {

    private Drawable dividerDrawable;

    public DividerView(Context context) {
        super(context);
    }

    public void setDividerDrawable(Drawable drawable) {
        this.dividerDrawable = drawable;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 1;
        if (dividerDrawable != null && dividerDrawable.getIntrinsicHeight() > 0) {
            height = dividerDrawable.getIntrinsicHeight();
        }
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dividerDrawable != null) {
            dividerDrawable.setBounds(0, 0, getWidth(), getHeight());
            dividerDrawable.draw(canvas);
        }
    }
}
