/*
 * Shows a tappable strip that tells how long ago the feed was fetched, with a refresh icon beside
 * the text. initView builds a horizontal row of a text view and an icon, then applies theme
 * colors. updateView turns the bound NewsItem's responseTs into a relative-time label inside a tip
 * string. A tap opens the page for the item's scene, subscene and channel and reports the click.
 * The label is computed only when a different template is bound.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;

public class ContainerMark extends ThemedContainerView implements View.OnClickListener {
    private TextView timeView;
    /**
     * The bound item, set only by updateView and read by onClick; the click listener is attached
     * in the same step that sets it, so a click always finds an item.
     */
    private NewsItem template;

    public ContainerMark(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerMark(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerMark(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate template) {
        // These colors are only starting values; refreshTheme at the end replaces them with theme
        // colors when the scene style can be read.
        this.setBackgroundColor(Color.parseColor("#F3F5F4"));
        this.setGravity(Gravity.CENTER);
        this.setOrientation(LinearLayout.HORIZONTAL);

        timeView = new TextView(getContext());
        timeView.setTextColor(Color.parseColor("#278fd6"));
        timeView.setTextSize(14f);
        timeView.setGravity(Gravity.CENTER);
        timeView.setSingleLine(true);
        timeView.setEllipsize(null);
        // The text height is fixed at 39 dp, converted to pixels for the device density.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, DensityUtils.dip2px(getContext(), 39));
        lp.gravity = Gravity.CENTER_VERTICAL;
        addView(timeView, lp);

        ImageView refreshIcon = new ImageView(getContext());
        refreshIcon.setBackgroundResource(R.drawable.newssdk_icon_refresh);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.leftMargin = DensityUtils.dip2px(getContext(), 2);
        addView(refreshIcon, lp);

        refreshTheme();
    }

    private void refreshTheme() {
        onThemeChanged();
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }
        // Rebinding the same instance is skipped, so the label keeps the age computed when that
        // item was first bound.
        if (template == this.template) {
            return;
        }
        this.setOnClickListener(this);
        if (template instanceof NewsItem) {
            this.template = (NewsItem) template;
            // 300 * 12 * 1000 ms is 3,600,000 ms, one hour, so this counts whole hours between now
            // and the response time; Math.abs counts a response time in the future the same way as
            // one in the past. Example: 50 hours ago gives hours 50, then days 2 and the day-based
            // string filled with "2".
            int hours = (int) (Math.abs(System.currentTimeMillis() - this.template.responseTs) / (300 * 12 * 1000));
            String str;
            // Under one hour, the minutes-before text is used with no number.
            if (hours == 0) {
                str = getContext().getString(R.string.news_portal_tip_text_minute_before);
            } else if (hours < 24) {
                str = getContext().getString(R.string.news_portal_tip_text_hour_before, Integer.toString(hours));
            } else {
                int days = hours / 24;
                if (days < 30) {
                    str = getContext().getString(R.string.news_portal_tip_text_day_before, Integer.toString(days));
                } else {
                    // A month is taken as 30 days and a year as 12 such months, so 400 days gives
                    // months 13 and then years 1.
                    int months = days / 30;
                    if (months < 12) {
                        str = Integer.toString(months) + getContext().getString(R.string.time_mouths_before);
                    } else {
                        int years = months / 12;
                        str = Integer.toString(years) + getContext().getString(R.string.time_years_before);
                    }
                }
            }
            // The chosen phrase is placed into the outer tip string.
            timeView.setText(getContext().getString(R.string.news_portal_tip_text, str));
        }

    }

    @Override
    public void onClick(View v) {
        // Opens the page for this item's scene, subscene and channel, then reports the click
        // tagged refresh_before with the channel appended.
        PageStarter.openPage(this.template.scene, this.template.subscene, this.template.channel, true);
        ReportHelper.reportAdClick(getContext(), this.template, "refresh_before", "&channel=" + this.template.channel);
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean hasFocus) {

    }

    @Override
    public void onThemeChanged() {
        TypedArray rStyle = null;
        try {
            // A failure to read the style array is swallowed and leaves rStyle null, and then the
            // current colors stay as they are.
            rStyle = getResources().obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }
        if (rStyle == null) {
            return;
        }
        // The literal values are used when the theme lacks the attribute.
        int color = rStyle.getColor(R.styleable.NewsSDKTheme_newssdk_just_read_bg_color, 0xf3f5f4);
        int fontColor = rStyle.getColor(R.styleable.NewsSDKTheme_newssdk_just_read_font_color, 0x278fd6);

        // The array is recycled only after both colors are read; the ints stay valid afterwards.
        rStyle.recycle();

        setBackgroundColor(color);
        timeView.setTextColor(fontColor);
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

}
