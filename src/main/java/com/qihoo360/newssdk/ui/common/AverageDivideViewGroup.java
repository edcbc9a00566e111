/*
 * Lays out children in a grid of horizontalCount equal-width columns, with each child exactly
 * childHeightDp tall and dp spacing between columns and rows; subclasses set these fields in
 * initLayout. onMeasure computes the child size that onLayout and the animation helpers reuse, and
 * getCalculateHeight sizes the group from the row count. The animated add and remove methods
 * change the child list at once, then play TranslateAnimations that slide shifted children in from
 * their previous slots. Each call posts resetRunnable, which one second later removes placeholder
 * views tagged ADD and makes every child visible.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.util.DensityUtils;

public abstract class AverageDivideViewGroup extends ViewGroup {
    public static final String ADD = "add";
    public static final int     ANIM_DURING_TIME = 500;
    protected       Context     context;
    /**
     * 水平布局个数
     */
    protected       int         horizontalCount;
    /**
     * 每个子view的高度,dp
     */
    protected       int         childHeightDp;
    /**
     * 水平间距
     */
    protected       int         horizontalSpacing;
    /**
     * 垂直间距
     */
    protected       int         verticalSpacing;
    /**
     * Pixel size of every child, set by onMeasure and zero until the first measure pass.
     */
    private         int         childWidthPx;
    private         int         childHeightPx;
    private Handler handler = new Handler();
    private Runnable resetRunnable = new Runnable(){

        @Override
        public void run() {
            removePlaceholderViews();
        }
    };

    public AverageDivideViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initLayout();
    }

    public AverageDivideViewGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initLayout();
    }

    /**
     * 初始化父容器布局参数
     */
    protected abstract void initLayout();

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Columns share the width left after spacing: 1000 px with four columns and 20 px spacing
        // gives (1000 - 3 * 20) / 4 = 235 px per child, with any remainder unused at the right.
        int maxWidth = MeasureSpec.getSize(widthMeasureSpec);

        // An empty grid measures to 0x0, which also keeps getCalculateHeight from dividing by a
        // zero column count.
        if (horizontalCount < 1 || getChildCount() < 1) {
            setMeasuredDimension(0, 0);
            return;
        }

        // 获得子布局的宽和高
        childWidthPx = (maxWidth - (DensityUtils.dpToPx(context, horizontalSpacing) * (horizontalCount - 1))) / horizontalCount;
        childHeightPx = DensityUtils.dpToPx(context, childHeightDp);
        // 循环为每一个子布局设置宽和高
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidthPx, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(childHeightPx, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(maxWidth, getCalculateHeight());
    }

    @Override
    protected void onLayout(boolean b, int i, int i2, int i3, int i4) {
        int left = 0;
        int top = 0;
        for (int j = 0; j < getChildCount(); j++) {
            View childView = getChildAt(j);
            int right = left + childWidthPx;
            int bottom = top + childHeightPx;
            childView.layout(left, top, right, bottom);
            left = left + childWidthPx + DensityUtils.dpToPx(context, horizontalSpacing);
            // Wraps to the first column once the next left edge reaches the group's width; with
            // 235 px children and 20 px spacing in 1000 px, the lefts run 0, 255, 510, 765, and
            // then 1020 wraps to 0.
            if (left >= getMeasuredWidth()) {
                left = 0;
            }
            if (j % horizontalCount == (horizontalCount - 1)) {
                top = top + childHeightPx + DensityUtils.dpToPx(context, verticalSpacing);
            }
        }
    }

    /**
     * 计算出子布局需要的总高度
     *
     * @return 当前布局需要的高度
     */
    public int getCalculateHeight() {
        // Rows are the child count divided by columns, rounded up: 5 children in 4 columns give 2
        // rows, a height of two children plus one vertical gap.
        int childRows = getChildCount() / horizontalCount;
        if (getChildCount() % horizontalCount != 0) {
            childRows = childRows + 1;
        }
        return childRows * DensityUtils.dpToPx(context, childHeightDp) + (childRows - 1) * DensityUtils.dpToPx(context, verticalSpacing);
    }

    public int getChildWidth() {
        return childWidthPx;
    }

    public int getChildHeight() {
        return childHeightPx;
    }

    public int getChildHorizontalCount() {
        return horizontalCount;
    }

    public int getChildWidthWithPadding() {
        return childWidthPx + DensityUtils.dpToPx(context, horizontalSpacing);
    }

    public int getChildHeightWithPadding() {
        return childHeightPx + DensityUtils.dpToPx(context, verticalSpacing);
    }

    public void removeViewWithAnim(View view) {
        int index = indexOfChild(view);
        if (index >= 0 && index < getChildCount()) {
            removeViewWithAnim(index);
        }
    }

    public void removeViewWithAnim(int index) {
        View view = getChildAt(index);
        if (view == null) {
            return;
        }

        stopAllAnim(true);
        removeView(view);
        if (index == getChildCount()) {
            return;
        }

        View addView = null;
        // When the remaining count is a multiple of horizontalCount, an invisible placeholder is
        // appended so the count, and with it the row count from getCalculateHeight, stays
        // unchanged during the slide; for example, 9 children in 4 columns drop to 8, and the
        // placeholder keeps 3 rows.
        if (getChildCount() % horizontalCount == 0) {
            addView = new View(this.getContext());
            addView.setTag(ADD);
            addView.setVisibility(INVISIBLE);
            addView(addView);
        }

        final View addViewCopy = addView;
        // Every child from the removed index onward now sits one slot earlier and animates from
        // its old slot; the loop stops at the placeholder.
        for (int i = index; i < getChildCount(); i++) {
            final View copy = getChildAt(i);
            if (addView != null && copy == addView) {
                break;
            }
            TranslateAnimation anim;
            // A child that moved into the last column came from the start of the next row, so it
            // starts three column steps left and one row down, which is that slot when there are
            // four columns.
            if (i % horizontalCount == horizontalCount - 1) {
                anim = new TranslateAnimation(-3 * getChildWidthWithPadding(), 0, getChildHeightWithPadding(), 0);
            } else {
                anim = new TranslateAnimation(getChildWidthWithPadding(), 0, 0, 0);
            }
            anim.setDuration(ANIM_DURING_TIME);
            anim.setFillAfter(true);
            anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Removes the placeholder once a slide finishes; resetRunnable also removes it
                    // after one second.
                    removeView(addViewCopy);
                    animation.setFillAfter(false);
                }
            });
            copy.startAnimation(anim);
        }
    }

    public void addViewWithAnim(View view) {
        addViewWithAnim(view, -1);
    }

    public void addViewWithAnim(final View view, int index) {
        // An index below zero appends the view without animation; it stays invisible until
        // resetRunnable makes every child visible one second later.
        final int position = index;
        addView(view, position);
        view.setVisibility(INVISIBLE);
        stopAllAnim(true);
        if (position < 0) {
            return;
        }
        // Children after the insertion point each moved one slot later and slide in from their
        // previous slot: one column to the left, or, for a child now in the first column, from
        // three column steps right and one row up.
        for (int i = position + 1; i < getChildCount(); i++) {
            final View copy = getChildAt(i);
            TranslateAnimation anim;
            if (i % horizontalCount == 0) {
                anim = new TranslateAnimation(3 * getChildWidthWithPadding(), 0, -getChildHeightWithPadding(), 0);
            } else {
                anim = new TranslateAnimation(-getChildWidthWithPadding(), 0, 0, 0);
            }
            anim.setDuration(ANIM_DURING_TIME);
            anim.setFillAfter(true);
            anim.setAnimationListener(new TranslateAnimation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The new view appears as soon as any of the slides ends.
                    view.setVisibility(VISIBLE);
                    animation.setFillAfter(false);
                }
            });
            copy.startAnimation(anim);
        }
    }

    /**
     * Only plays animations and does not reorder children. For fromPosition 5 and toPosition 2 the
     * pairs are (5, 2), (4, 5) and (3, 4), so the child at toPosition gets no animation; the
     * upward case mirrors this.
     */
    public void swap(int fromPosition, int toPosition) {
        if (fromPosition > toPosition) {
            for (int i = fromPosition; i > toPosition; i--) {
                View viewFrom = getChildAt(i);
                int anotherT = (i + 1) > fromPosition ? toPosition : (i + 1);
                View viewTo = getChildAt(anotherT);
                animateSwap(viewFrom, viewTo);
            }
        } else {
            for (int i = fromPosition; i < toPosition; i++) {
                View viewFrom = getChildAt(i);
                int anotherT = (i - 1) < fromPosition ? toPosition : (i - 1);
                View viewTo = getChildAt(anotherT);
                animateSwap(viewFrom, viewTo);
            }
        }
    }

    private void animateSwap(final View viewFrom, final View viewTo) {
        int fromT, fromL, toT, toL;
        fromT = viewFrom.getTop();
        fromL = viewFrom.getLeft();
        toT = viewTo.getTop();
        toL = viewTo.getLeft();

        // The slide starts offset by the difference between the two views' current positions and
        // ends at zero offset; no fill-after or listener is set.
        TranslateAnimation anim = new TranslateAnimation(fromL - toL, 0, fromT - toT, 0);
        anim.setDuration(ANIM_DURING_TIME);

        viewFrom.startAnimation(anim);
    }

    public void stopAllAnim(boolean postReset) {
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            if (v.getAnimation() != null) {
                v.clearAnimation();
            }
        }

        if (postReset) {
            // Removing first keeps at most one pending cleanup, so repeated calls push it to one
            // second after the latest call.
            handler.removeCallbacks(resetRunnable);
            handler.postDelayed(resetRunnable, 1000);
        }
    }

    private void removePlaceholderViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.setVisibility(VISIBLE);
            // Tags are compared by reference, which matches because placeholders are tagged with
            // the ADD constant itself; i-- revisits the index the next child moved into.
            if (child.getTag() == ADD) {
                removeView(child);
                i--;
            }
        }
    }
}
