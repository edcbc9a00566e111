/*
 * Renders one news entry with three thumbnails side by side plus title, time, source, a type
 * label, an image count and an ignore button. updateView accepts a NewsTemplate, takes the first
 * newsList entry, and then sets listeners, texts, images with their heights, and theme colors, in
 * that order. The bound template and item are shared by every helper, which also read the child
 * views that initView inflated. A debounced content click reports once per template, marks the
 * item read, persists it and opens its URL. Theme and image-setting callbacks redo only the color
 * or image work.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.news.model.NewsItem;
import com.qihoo360.newssdk.news.model.ThumbImage;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

//3张小图
public class ContainerApullNews1003 extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Root of the entry and the whole-item click target; padding is cleared when
     * forceIgnorePadding is set.
     */
    protected ViewGroup contentLayout;
    protected TextView titleView;
    protected ImageView imageView;
    protected ImageView imageView2;
    protected ImageView imageView3;
    protected TextView timeView;
    protected TextView sourceView;
    protected TextView typeView;
    protected TextView imageNumView;
    private View ignoreView;

    /**
     * Template bound last; an identical instance passed to updateView is ignored.
     */
    private NewsTemplate template;
    /**
     * First element of template.newsList; text and bold helpers dereference it directly.
     */
    private NewsItem newsItem;

    //连续点击间隔保护
    private long lastClickTime;
    /**
     * Debounce window in milliseconds on SystemClock.uptimeMillis().
     */
    private long CLICK_INTERVAL = 500L;

    public ContainerApullNews1003(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullNews1003(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullNews1003(Context context, BaseTemplate baseTemplate) {
        super(context, baseTemplate);
    }

    /**
     * Inflates the layout and caches the three image slots A, B and C plus the text views;
     * contentLayout must be a LinearLayout for the cast.
     */
    @Override
    public void initView(BaseTemplate baseTemplate) {
        inflate(getContext(), R.layout.newssdk_container_apull_news_1003, this);
        contentLayout = (LinearLayout) findViewById(R.id.apull_news_layout_1003);
        titleView = (TextView) findViewById(R.id.apull_news_title_1003);
        imageView = (ImageView) findViewById(R.id.apull_news_image_1003A);
        imageView2 = (ImageView) findViewById(R.id.apull_news_image_1003B);
        imageView3 = (ImageView) findViewById(R.id.apull_news_image_1003C);
        timeView = (TextView) findViewById(R.id.apull_news_time_1003);
        sourceView = (TextView) findViewById(R.id.apull_news_source_1003);
        typeView = (TextView) findViewById(R.id.apull_news_type_1003);
        imageNumView = (TextView) findViewById(R.id.apull_news_imagenum_1003);
        ignoreView = findViewById(R.id.apull_news_ignore_1003);
    }

    /**
     * Binds a new template: texts, images and colors are all rebuilt from its first news item.
     */
    @Override
    public void updateView(final BaseTemplate baseTemplate) {
        // Skips null, non-NewsTemplate and the same template object, so rebinding it does not
        // reload images or reset listeners.
        if (baseTemplate == null || !(baseTemplate instanceof NewsTemplate) || baseTemplate == this.template) {
            return;
        }
        setVisibility(View.VISIBLE);
        template = (NewsTemplate) baseTemplate;
        // An empty newsList throws here; callers must supply at least one item.
        newsItem = template.newsList.get(0);

        // Removes the content padding when the template requests it.
        if (template.forceIgnorePadding && contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // Order matters only in that every step reads template and newsItem, which are assigned
        // just above.
        bindListeners();
        bindTexts();
        updateImageLayout();
        applyThemeColors();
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
        applyThemeColors();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Ignores the reason list; reports the template through reportNewsShowFrom, then tells
     * ActivityLauncher it was ignored.
     */
    @Override
    public void onIgnoreClick(List<String> reasons) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.notifyIgnored(template);
    }

    /**
     * Loads up to three thumbnails by index, then sets a common height on all three image views;
     * widths are left to the layout.
     */
    private void updateImageLayout() {
        /*
         * 加载图片
         */
        try {
            // Each slot loads only when the list is long enough: two thumbnails fill A and B, and
            // C gets no new image here.
            if (imageView != null && newsItem != null && newsItem.thumbImages != null && newsItem.thumbImages.size() >= 1) {
                ThumbImage img = newsItem.thumbImages.get(0);
                ImageDisplayer.getInstance().display(img.url, imageView, ImageDisplayOptions.getOptionsForType(getContext(), template.type), template.scene, template.subscene);
            }
            if (imageView2 != null && newsItem != null && newsItem.thumbImages != null && newsItem.thumbImages.size() >= 2) {
                ThumbImage img2 = newsItem.thumbImages.get(1);
                ImageDisplayer.getInstance().display(img2.url, imageView2, ImageDisplayOptions.getOptionsForType(getContext(), template.type), template.scene, template.subscene);
            }
            // A Throwable from any load is swallowed, which also skips any later slot in this
            // block, but height sizing still runs.
            if (imageView3 != null && newsItem != null && newsItem.thumbImages != null && newsItem.thumbImages.size() >= 3) {
                ThumbImage img3 = newsItem.thumbImages.get(2);
                ImageDisplayer.getInstance().display(img3.url, imageView3, ImageDisplayOptions.getOptionsForType(getContext(), template.type), template.scene, template.subscene);
            }
        } catch (Throwable e) {
        }

        // Ratio r = maxWith / dp(70) picks the height. With dp(70) = 140: maxWith 300 gives r ≈
        // 2.14 and height 300 * 10 / 16 = 187; maxWith 200 gives r ≈ 1.43 and height 125.
        int maxWith = NewsItemBinder.getTextWidth(getContext(), getTemplate());
        // The r >= 1.7 and r <= 1.5 branches apply the same 16:10 height derived from maxWith.
        if (((float) maxWith / DensityUtils.dp(getContext(), 70)) >= 1.7f) {
            imageView.getLayoutParams().height = maxWith * 10 / 16;
            imageView2.getLayoutParams().height = maxWith * 10 / 16;
            imageView3.getLayoutParams().height = maxWith * 10 / 16;
        } else if (((float) maxWith / DensityUtils.dp(getContext(), 70)) <= 1.5f) {
            imageView.getLayoutParams().height = maxWith * 10 / 16;
            imageView2.getLayoutParams().height = maxWith * 10 / 16;
            imageView3.getLayoutParams().height = maxWith * 10 / 16;
        } else {
            // Only ratios strictly between 1.5 and 1.7 use the fixed dp(70) height, e.g. maxWith
            // 224 with dp(70) = 140 gives r = 1.6 and height 140.
            imageView.getLayoutParams().height = DensityUtils.dp(getContext(), 70);
            imageView2.getLayoutParams().height = DensityUtils.dp(getContext(), 70);
            imageView3.getLayoutParams().height = DensityUtils.dp(getContext(), 70);
        }
    }

    /**
     * Shows or hides each text field by whether its data is present; views are null-checked,
     * newsItem is not.
     */
    private void bindTexts() {
        if (timeView != null) {
            if (!TextUtils.isEmpty(newsItem.publishTime)) {
                timeView.setVisibility(View.VISIBLE);
                String time = newsItem.publishTime;
                // Negative action formats the raw publish time against requestTs via
                // TimeFormatter; otherwise the string is used unchanged.
                if (template.action < 0) {
                    time = TimeFormatter.format(getContext(), template.requestTs, time);
                }
                timeView.setText(time);
            } else {
                timeView.setVisibility(View.GONE);
            }
        }

        if (sourceView != null) {
            if (newsItem.media != null && !TextUtils.isEmpty(newsItem.media.source)) {
                sourceView.setVisibility(View.VISIBLE);
                sourceView.setText(newsItem.media.source);
            } else {
                sourceView.setVisibility(View.GONE);
            }
        }

        if (typeView != null) {
            if (!TextUtils.isEmpty(newsItem.newsType)) {
                typeView.setVisibility(View.VISIBLE);
                typeView.setText(newsItem.newsType);
                // dp(3) side padding and a negative dp(0.5) top and bottom make the label tighter
                // than its text box.
                typeView.setPadding(DensityUtils.dp(getContext(), 3), -DensityUtils.dp(getContext(), 0.5f), DensityUtils.dp(getContext(), 3), -DensityUtils.dp(getContext(), 0.5f));
            } else {
                typeView.setVisibility(View.GONE);
            }
        }
        if (imageNumView != null) {
            if (newsItem.imageDetails != null && newsItem.imageDetails.size() > 0) {
                // Shows the image-detail count through the news_imagenum format string, passing
                // the count as text.
                imageNumView.setText(getResources().getString(R.string.news_imagenum, newsItem.imageDetails.size() + ""));
                imageNumView.setVisibility(View.VISIBLE);
            } else {
                imageNumView.setVisibility(View.GONE);
            }
        }

        updateBoldText();
    }

    /**
     * True while fewer than CLICK_INTERVAL ms have passed since the last accepted click; the first
     * click passes once uptime is past 500 ms since lastClickTime starts at 0.
     */
    private boolean isClickTooFrequent() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < CLICK_INTERVAL) {
            return true;
        }
        // Rejected clicks leave the timestamp unchanged, so the window is measured from the last
        // accepted click.
        lastClickTime = now;
        return false;
    }

    /**
     * Wires the whole-entry click and the ignore button for the current template.
     */
    private void bindListeners() {
        if (contentLayout != null) {
            contentLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isClickTooFrequent()) {
                        return;
                    }
                    if (newsItem != null) {
                        // The flag is stored on the template, so a template's click is reported
                        // only once no matter how often it is opened.
                        if (!template.clickReported) {
                            template.clickReported = true;
                            ReportHelper.reportClick(getContext(), template, null);
                        }
                        // Switches the item to the read style (textStyle 1, non-bold) and rebinds
                        // texts and title before the launch.
                        newsItem.textStyle = 1;
                        newsItem.bold = false;
                        bindTexts();
                        // Saves the updated template state to ItemCache, then rebinds the title
                        // using getTextWidthWithView for its width.
                        ItemCache.persistItemForce(template);
                        NewsItemBinder.bindAdTitle(newsItem, getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null), sceneRStyle);
                        ActivityLauncher.launch(getContext(), newsItem.url, template);
                    }
                }
            });
        }

        if (ignoreView != null) {
            // Forced back to VISIBLE before the hide check so a recycled view follows the current
            // template; INVISIBLE still reserves the space.
            ignoreView.setVisibility(View.VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.INVISIBLE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullNews1003.this, ignoreView, template, ContainerApullNews1003.this);
                }
            });
        }
    }

    /**
     * Rebinds the title and applies scene colors to source, time and the type label; called on
     * bind and on theme change.
     */
    private void applyThemeColors() {
        NewsItemBinder.bindAdTitle(newsItem, getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
        final int CommonAdColor = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        // Zero from getApullAppAdColor keeps the default label color; any other value replaces
        // both text and rounded-background color.
        if (CommonAdColor != 0) {
            typeView.setTextColor(CommonAdColor);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp(getContext(), 3), CommonAdColor, 0, false));
        }
    }

    /**
     * Applies newsItem.bold to all four text paints, clearing it explicitly when false; all four
     * views must be non-null.
     */
    private void updateBoldText() {
        if (newsItem.bold) {
            timeView.getPaint().setFakeBoldText(true);
            sourceView.getPaint().setFakeBoldText(true);
            typeView.getPaint().setFakeBoldText(true);
            titleView.getPaint().setFakeBoldText(true);
        } else {
            timeView.getPaint().setFakeBoldText(false);
            sourceView.getPaint().setFakeBoldText(false);
            typeView.getPaint().setFakeBoldText(false);
            titleView.getPaint().setFakeBoldText(false);
        }
    }

    /**
     * Reloads the thumbnails and recomputes their heights when the image setting changes.
     */
    @Override
    public void onImageEnableChange(boolean imageEnable) {
        updateImageLayout();
    }
}
