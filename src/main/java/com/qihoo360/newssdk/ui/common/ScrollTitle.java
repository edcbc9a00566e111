package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.util.DensityUtils;

import java.util.HashMap;
import java.util.List;

/** 频道页标题控件 */
public class ScrollTitle extends LinearLayout {
    /**
     * Debug flag is read once, when the class loads.
     */
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Source of the titles. getCount() follows this list rather than the child views, which exist
     * only after notifyTitleChanged().
     */
    private List<Channel> channelList;
    private OnTitleItemClickListener itemClickListener;
    private Rect scrollRect;
    private Rect neighborRect;
    private Rect boundsRect;
    /**
     * Right-side margin used when scrolling a title into view: right padding plus 30dp. At density
     * 2 with no padding this is 60px.
     */
    private int edgeOffset;

    /**
     * Counts dots shown by rebuildItems() and removed by hideItemRedDot(). showChannelRedDot()
     * does not change it.
     */
    private int redDotCount;

    private int focusPosition;
    private int theme;

    /** 频道点击回调 */
    public interface OnTitleItemClickListener {
        public void onTitleItemClick(View view);
    }

    public ScrollTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initRects();
    }

    private void initRects() {
        scrollRect = new Rect();
        neighborRect = new Rect();
        boundsRect = new Rect();
        edgeOffset = getPaddingRight() + DensityUtils.dip2px(getContext(), 30);
    }

    public void setData(List<Channel> channels) {
        channelList = channels;
    }

    /**
     * Only stores the index. It is applied by the delayed jump after the next rebuild, or directly
     * by jumpToPosition().
     */
    public void setFocusPostion(int focusPos) {
        focusPosition = focusPos;
    }

    public int getCount() {
        return channelList != null ? channelList.size() : 0;
    }

    /** 重新渲染标题 */
    public void notifyTitleChanged() {
        rebuildItems();
    }

    /** 隐藏红点 */
    public void hideItemRedDot(int position) {
        // The bound check uses the channel list size, so it assumes one child per channel, as
        // rebuildItems() creates.
        if (getCount() > position) {
            ColorTextRedDotView textView = (ColorTextRedDotView) getChildAt(position);
            textView.showRedDot(false);
            redDotCount--;
        }
    }

    /** 是否含有红点 */
    public boolean isItemHasRedDot(int position) {
        if (getCount() > position) {
            ColorTextRedDotView textView = (ColorTextRedDotView) getChildAt(position);
            return textView.hasRedDot();
        }
        return false;
    }

    /**
     * 根据频道code显示红点，频道存在返回true
     */
    public boolean showChannelRedDot(String channelCode, boolean showDot) {
        if (TextUtils.isEmpty(channelCode)) {
            return false;
        }
        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView text = (ColorTextRedDotView) getChildAt(i);
            Channel channel = text.getChannel();
            if (channel != null && channelCode.equals(channel.code)) {
                text.showRedDot(showDot);
                return true;
            }
        }
        return false;
    }

    public int getRedDotCount() {
        return redDotCount;
    }

    /**
     * Drops all items and inflates one per channel. Every child is a ColorTextRedDotView, which
     * the casts elsewhere rely on.
     */
    private void rebuildItems() {
        removeAllViews();

        if (getCount() <= 0) {
            return;
        }

        // A dot is shown only when the channel code is in this map with a non-null entry whose
        // update field is exactly "1".
        HashMap<String, Channel> unReadChannels = NewsChannelManager.getUserChannelMap();

        for (int i = 0; i < getCount(); i++) {
            final ColorTextRedDotView item = (ColorTextRedDotView) LayoutInflater.from(getContext())
                    .inflate(R.layout.newssdk_news_portal_title_item, this, false);
            // The name is set as real text so the item is measured to fit it, but drawn
            // transparent. The visible label is passed through setShowText.
            item.setText(channelList.get(i).name);
            item.setTextColor(Color.TRANSPARENT);
            item.setShowText(channelList.get(i).name);
            item.setTheme(theme);
            item.setChannel(channelList.get(i));
            if (unReadChannels.containsKey(channelList.get(i).code) && unReadChannels.get(channelList.get(i).code) != null
                    && "1".equals(unReadChannels.get(channelList.get(i).code).update)) {
                item.showRedDot(true);
                redDotCount++;
            } else {
                item.showRedDot(false);
            }
            // The tag holds the item's position in the channel list.
            item.setTag(i);
            item.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onTitleItemClick(item);
                    }
                }
            });

            addView(item);
        }

        // 初始化时，延迟聚焦到当前
        postDelayed(new Runnable() {
            @Override
            public void run() {
                jumpToPosition(focusPosition);
            }
        }, 200);
    }

    /** 直接聚焦到某个位置 */
    public void jumpToPosition(int pos) {
        focusPosition = pos;
        for (int i = 0; i < Math.min(getCount(), getChildCount()); i++) {
            ColorTextRedDotView tv = (ColorTextRedDotView) getChildAt(i);
            if (i == pos) {
                tv.setRectRange(0, getItemWidth(pos));
            } else {
                tv.setRectRange(0, 0);
            }
            tv.getChildAt(0).invalidate();
        }
        ViewGroup parent = (ViewGroup) getParent();
        boundsRect.set(getChildAt(pos).getLeft(), 0, getChildAt(pos).getRight(), 0);
        // If the item's right edge passes the visible width minus edgeOffset, scroll so it sits
        // edgeOffset from the right. Example: right=900, scrollX=0, width=720, edgeOffset=60 gives
        // 900-0-660=240>0, so scrollTo(240). If the left edge is hidden instead, align it to the
        // left.
        if (boundsRect.right - (parent.getScrollX()) - (parent.getWidth() - edgeOffset) > 0) {
            parent.scrollTo(boundsRect.right - (parent.getWidth() - edgeOffset), 0);
        } else if (boundsRect.left - (parent.getScrollX()) < 0) {
            parent.scrollTo(boundsRect.left, 0);
        }
        if (debug) {
            Log.d("ScrollTitle", boundsRect.toString() + ",scrollx=" + parent.getScrollX() + ",parentwidth=" + parent.getWidth() + ",titlewidth" + getWidth());
        }
    }

    /** 进行滚动动画 */
    public void scroll(int pos, float rate, int pix) {

        if (pos == focusPosition && pix > 0) { // 向左侧滑动
            updateLeftScroll(pos, rate, pix);
        } else if (pos < focusPosition && pix > 0) { // 向右滑动
            updateRightScroll(pos, rate, pix);
        }
    }

    /**
     * pos + 1 must be an existing child. The highlight leaves pos from the left while it enters
     * pos + 1. Example: rate 0.25 with widths 100 and 80 gives ranges [25,100] and [0,20].
     */
    private void updateLeftScroll(int pos, float rate, int pix) {

        if (debug) {
            Log.d("ScrollTitle", "scroll to left");
        }

        ColorTextRedDotView leftTV = (ColorTextRedDotView) getChildAt(pos);
        ColorTextRedDotView rightTV = (ColorTextRedDotView) getChildAt(pos + 1);

        int leftScrollLength = (int) (rate * getItemWidth(pos));
        int rightScrollLength = (int) (rate * getItemWidth(pos + 1));

        scrollRect.set(leftScrollLength, 0, leftTV.getWidth(), getBottom());
        neighborRect.set(0, 0, rightScrollLength, getBottom());
        leftTV.setRectRange(scrollRect.left, scrollRect.right);
        leftTV.getChildAt(0).invalidate();

        rightTV.setRectRange(neighborRect.left, neighborRect.right);
        rightTV.getChildAt(0).invalidate();

        boundsRect.set(leftTV.getLeft() + leftScrollLength + 1, 0, rightTV.getLeft() + rightScrollLength + 1, 0);

        ViewGroup parent = (ViewGroup) getParent();
        // Scrolling forward only ever moves the parent further right.
        if (boundsRect.right - (parent.getScrollX()) - (parent.getWidth() - edgeOffset) > 0) {
            parent.scrollTo(boundsRect.right - (parent.getWidth() - edgeOffset), 0);
        }
    }

    private void updateRightScroll(int pos, float rate, int pix) {
        if (debug) {
            Log.d("ScrollTitle", "scroll to right");
        }

        ColorTextRedDotView leftTV = (ColorTextRedDotView) getChildAt(pos);
        ColorTextRedDotView rightTV = (ColorTextRedDotView) getChildAt(pos + 1);

        int leftScrollLength = (int) (rate * getItemWidth(pos));
        int rightScrollLength = (int) (rate * getItemWidth(pos + 1));

        scrollRect.set(leftScrollLength, 0, leftTV.getWidth(), getBottom());
        neighborRect.set(0, 0, rightScrollLength, getBottom());
        leftTV.setRectRange(scrollRect.left, scrollRect.right);
        leftTV.getChildAt(0).invalidate();
        rightTV.setRectRange(neighborRect.left, neighborRect.right);
        rightTV.getChildAt(0).invalidate();

        boundsRect.set(leftTV.getLeft() + leftScrollLength + 1, 0, rightTV.getRight() + rightScrollLength + 1, 0);

        ViewGroup parent = (ViewGroup) getParent();
        // Scrolling back only moves the parent left, when the highlight's left edge goes off
        // screen.
        if (boundsRect.left - (parent.getScrollX()) < 0) {
            parent.scrollTo(boundsRect.left, 0);
        }

    }

    public void setOnTitleItemClickListener(OnTitleItemClickListener listener) {
        itemClickListener = listener;
    }

    /**
     * Returns 0 for a missing child, and also before layout.
     */
    private int getItemWidth(int pos) {
        if (getChildCount() > pos) {
            return getChildAt(pos).getWidth();
        }

        return 0;
    }

    /**
     * Stores the theme only, for items built later. onThemeChanged() also repaints existing items.
     */
    public void initWithTheme(int themeId) {
        theme = themeId;
    }

    public void onThemeChanged(int themeId) {
        theme = themeId;
        for (int i = 0; i < getChildCount(); i++) {
            ColorTextRedDotView child = (ColorTextRedDotView) getChildAt(i);
            child.setTheme(themeId);
            child.getChildAt(0).invalidate();
        }
    }
}
