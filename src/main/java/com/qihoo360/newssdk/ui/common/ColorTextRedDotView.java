/*
 * Wraps a ColorTextView title and a red-dot image inflated from a layout, forwarding text, colour,
 * highlight range and theme calls to the title. The dot's visibility is mirrored in redDotShown so
 * hasRedDot can answer without querying the view, and a Channel can be attached for callers to
 * read back.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.util.DensityUtils;

public class ColorTextRedDotView extends RelativeLayout {
    private ColorTextView titleView;
    private ImageView redDotView;

    private boolean redDotShown;
    private Channel channel;

    public ColorTextRedDotView(Context context) {
        super(context);
        initView();
    }

    public ColorTextRedDotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    private void initView() {
        inflate(getContext(), R.layout.newssdk_layout_textview_image, this);
        // 16.3dp left and 5dp right; getTitleWidth adds this same padding.
        setPadding(DensityUtils.dpToPx(getContext(), 16.3f), 0, DensityUtils.dpToPx(getContext(), 5.0f), 0);
        titleView = (ColorTextView) findViewById(R.id.ctv_scroll_title);
        redDotView = (ImageView) findViewById(R.id.iv_scroll_title_reddot);
    }

    public void showRedDot(boolean shown) {
        if (shown) {
            redDotShown = true;
            redDotView.setVisibility(View.VISIBLE);
        } else {
            redDotShown = false;
            redDotView.setVisibility(View.GONE);
        }
    }

    public void setTextColor(int color) {
        titleView.setTextColor(color);
    }

    public boolean hasRedDot() {
        return redDotShown;
    }

    public void setRectRange(int start, int end) {
        titleView.setRectRange(start, end);
    }

    public void setShowText(String showText) {
        titleView.setShowText(showText);
    }

    public void setText(String title) {
        titleView.setText(title);
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Channel getChannel() {
        return channel;
    }

    /**
     * Width in pixels that titleText needs: the title paint's measured text width plus this view's
     * left and right padding, truncated to int; empty or null text gives 0.
     */
    public int getTitleWidth(String titleText) {
        int w = 0;
        if(TextUtils.isEmpty(titleText)){
            return w;
        }
        int padding = getPaddingLeft() + getPaddingRight();
        Paint paint = titleView.getPaint();
        if (paint != null) {
            w = (int) (paint.measureText(titleText) + padding);
        }
        return w;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Redraws the title whenever this view draws, so a changed highlight range shows up.
        titleView.invalidate();
    }

    public void setTheme(int theme){
        titleView.setTheme(theme);
    }
}
