/*
 * A ScrollView that ignores focus requests coming from nested ListView, GridView or
 * HorizontalScrollView children. It reports the scroll position and a moving/idle state to a
 * single listener. The idle state is reported 200 ms after the last vertical position change.
 */
package com.qihoo360.newssdk.page.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.ScrollView;

public class CommonScrollView extends ScrollView {

    public CommonScrollView(Context context) {
        super(context);
    }

    public CommonScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommonScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // Skipping super means focus landing in those children does not scroll this view to them.
        if (shouldRequestFocus(focused))
            super.requestChildFocus(child, focused);
    }

    private boolean shouldRequestFocus(View view) {
        if (view instanceof ListView
                || view instanceof HorizontalScrollView
                || view instanceof GridView) { // 屏蔽listview、horizontalscrollview、gridview
            return false;
        }

        return true;
    }

    private OnScrollListener scrollListener;
    private Runnable scrollIdleRunnable;

    /**
     * 添加对滚动的监听
     */
    public void setOnScrollListener(OnScrollListener listener) {
        this.scrollListener = listener;
    }

    /**
     * 滚动监听
     */
    public interface OnScrollListener {
        void onScrollStateChanged(int scrollState); // 0 停止，1 开始滚动

        void onScrolled(int scrollY);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        if (scrollListener != null) {
            scrollListener.onScrolled(t);
        }

        // Only vertical movement counts; purely horizontal changes report onScrolled but no state
        // change.
        int distanceFormLastPosition = Math.abs(t - oldt);

        if (distanceFormLastPosition > 0) {
            // Each movement cancels the pending idle callback and posts a new one. So state 1 is
            // sent on every movement, and state 0 is sent once, after 200 ms without movement.
            if (scrollIdleRunnable != null) {
                removeCallbacks(scrollIdleRunnable);
            }

            if (scrollListener != null) {
                scrollListener.onScrollStateChanged(1);
            }

            scrollIdleRunnable = new Runnable() {
                @Override
                public void run() {
                    if (scrollListener != null) {
                        scrollListener.onScrollStateChanged(0);
                    }
                    // Cleared so the next movement has no finished runnable to cancel.
                    scrollIdleRunnable = null;
                }
            };

            postDelayed(scrollIdleRunnable, 200l);
        }
    }
}
