package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.ThemedContainerView;

/**
 * 包一张卡片的容器：可设背景色（卡片上下留白处显示）和卡片底部的分割线
 */
public class DividerContainer extends FrameLayout {

    private ThemedContainerView containerBase;
    private boolean showBottomDivider;
    private int dividerMarginLeft;
    private final Paint dividerPaint = new Paint();

    public DividerContainer(Context context) {
        super(context);
    }

    public void setContainerBase(ThemedContainerView containerBase) {
        if (this.containerBase != null) {
            removeView(this.containerBase);
        }
        this.containerBase = containerBase;
        if (containerBase != null) {
            ViewGroup.LayoutParams lp = containerBase.getLayoutParams();
            if (lp == null) {
                lp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            addView(containerBase, lp);
        }
    }

    /**
     * @param show       是否显示底部分割线
     * @param color      分割线颜色
     * @param marginLeft 分割线左边距(px)
     */
    public void setBottomDivider(boolean show, int color, int marginLeft) {
        this.showBottomDivider = show;
        this.dividerMarginLeft = marginLeft;
        dividerPaint.setColor(color);
        invalidate();
    }

    public void updateView(BaseTemplate template) {
        if (containerBase != null) {
            containerBase.updateView(template);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (showBottomDivider) {
            int height = getHeight();
            canvas.drawRect(dividerMarginLeft, height - 1, getWidth(), height, dividerPaint);
        }
    }
}
