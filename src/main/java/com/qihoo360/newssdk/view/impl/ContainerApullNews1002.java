/*
 * Renders one news entry with a single thumbnail: title, publish time, source, a type label, an
 * image count and an ignore button. updateView takes a NewsTemplate and keeps its first newsList
 * entry as the current item. It then wires click handlers, fills the text fields, loads and sizes
 * the thumbnail, and applies theme colors, in that order. Every helper reads the shared template
 * and item fields and the child views cached by initView. A content click is debounced, reports
 * once per template, marks the item read, persists it and opens its URL. Theme and image-setting
 * callbacks re-run only the color or image step.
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

//1张小图
public class ContainerApullNews1002 extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {
    private static final boolean debug = NewsSDK.isDebug();

    /**
     * Root of the inflated layout and the click target for the whole entry; its padding is zeroed
     * when the template sets forceIgnorePadding.
     */
    protected ViewGroup contentLayout;
    protected TextView titleView;
    protected ImageView imageView;
    protected TextView timeView;
    protected TextView sourceView;
    protected TextView typeView;
    protected TextView imageNumView;
    private View ignoreView;

    private LinearLayout displayLayout;
    private LinearLayout bottomLayout;

    /**
     * Template currently bound; updateView compares against it by identity to skip rebinding the
     * same object.
     */
    private NewsTemplate template;
    /**
     * First entry of template.newsList; bindTexts, updateBoldText and the click handler
     * dereference it without a null check (except the click handler).
     */
    private NewsItem newsItem;

    //连续点击间隔保护
    private long lastClickTime;
    /**
     * Debounce window in milliseconds, compared against SystemClock.uptimeMillis() in
     * isClickTooFrequent.
     */
    private long CLICK_INTERVAL = 500L;

    public ContainerApullNews1002(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerApullNews1002(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullNews1002(Context context, BaseTemplate baseTemplate) {
        super(context, baseTemplate);
    }

    /**
     * Inflates the layout into this container and caches its children; contentLayout is cast to
     * LinearLayout, so that id must be a LinearLayout in the layout file.
     */
    @Override
    public void initView(BaseTemplate baseTemplate) {
        inflate(getContext(), R.layout.newssdk_container_apull_news_1002, this);
        contentLayout = (LinearLayout) findViewById(R.id.apull_news_layout_1002);
        titleView = (TextView) findViewById(R.id.apull_news_title_1002);
        imageView = (ImageView) findViewById(R.id.apull_news_image_1002A);
        timeView = (TextView) findViewById(R.id.apull_news_time_1002);
        sourceView = (TextView) findViewById(R.id.apull_news_source_1002);
        typeView = (TextView) findViewById(R.id.apull_news_type_1002);
        imageNumView = (TextView) findViewById(R.id.apull_news_imagenum_1002);
        ignoreView = findViewById(R.id.apull_news_ignore_1002);
        displayLayout = (LinearLayout) findViewById(R.id.apull_news_display_1002);
        bottomLayout = (LinearLayout) findViewById(R.id.apull_news_bottom_group);
    }

    @Override
    public void updateView(final BaseTemplate baseTemplate) {
        // Null, non-NewsTemplate or the very same template instance all return early, so repeated
        // binds of one object do not re-register listeners or reload the image.
        if (baseTemplate == null || !(baseTemplate instanceof NewsTemplate) || baseTemplate == this.template) {
            return;
        }
        setVisibility(View.VISIBLE);
        template = (NewsTemplate) baseTemplate;
        // Requires a non-empty newsList; an empty list throws here before anything is bound.
        newsItem = template.newsList.get(0);

        if (template.forceIgnorePadding && contentLayout != null) {
            contentLayout.setPadding(0, 0, 0, 0);
        }

        // Listeners are set first so the ignore button's visibility is fixed before texts, image
        // size and colors are applied.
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
     * The chosen reasons are not used; the template is reported through reportNewsShowFrom and
     * then ActivityLauncher is notified that it was ignored.
     */
    @Override
    public void onIgnoreClick(List<String> reasons) {
        ReportHelper.reportNewsShowFrom(getContext(), null, template, null);
        ActivityLauncher.notifyIgnored(template);
    }

    /**
     * Re-runs image loading and sizing whenever the image setting changes.
     */
    @Override
    public void onImageEnableChange(boolean imageEnable) {
        updateImageLayout();
    }

    /**
     * Starts the thumbnail load, then resizes the image's parent by editing its existing
     * LinearLayout params in place.
     */
    private void updateImageLayout() {
        //加载图片
        try {
            // Needs at least one thumbnail; any Throwable from starting the load is swallowed so
            // the sizing below still runs.
            if (imageView != null && newsItem != null && newsItem.thumbImages != null && newsItem.thumbImages.size() >= 1) {
                ThumbImage img = newsItem.thumbImages.get(0);
                ImageDisplayer.getInstance().display(img.url, imageView, ImageDisplayOptions.getOptionsForType(getContext(), template.type), template.scene, template.subscene);
            }
        } catch (Throwable e) {
        }

        // The branch depends on r = maxWith / dp(70). Example with dp(70) = 140: maxWith 300 gives
        // r ≈ 2.14 (first branch), maxWith 200 gives r ≈ 1.43 (second), maxWith 224 gives r = 1.6
        // (third).
        int maxWith = NewsItemBinder.getTextWidth(getContext(), getTemplate());
        // Wide text area: the image gets a fixed width of dp(7) * 16 (70 / 10 is integer division,
        // 7) and weight 0, with height dp(70).
        if (((float) maxWith / DensityUtils.dp(getContext(), 70)) >= 1.7f) {
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            LinearLayout.LayoutParams param2 = param;
            param2.width = DensityUtils.dp(getContext(), 70 / 10) * 16;
            param2.weight = 0;
            param2.height = DensityUtils.dp(getContext(), 70);
        } else if (((float) maxWith / DensityUtils.dp(getContext(), 70)) <= 1.5f) {
            // Narrow text area: the image shares space by weight, and its height is maxWith * 10 /
            // 16, e.g. 200 * 10 / 16 = 125.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            LinearLayout.LayoutParams param2 = param;
            param2.width = 0;
            param2.weight = 1.0f;
            param2.height = maxWith * 10 / 16;
        } else {
            // Ratios strictly between 1.5 and 1.7 share space by weight but keep the fixed dp(70)
            // height.
            LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            LinearLayout.LayoutParams param2 = param;
            param2.width = 0;
            param2.weight = 1.0f;
            param2.height = DensityUtils.dp(getContext(), 70);
        }
    }

    /**
     * Fills time, source, type and image count, hiding each view whose data is empty; each view is
     * null-checked, but newsItem must be set.
     */
    private void bindTexts() {
        if (timeView != null) {
            if (!TextUtils.isEmpty(newsItem.publishTime)) {
                timeView.setVisibility(View.VISIBLE);
                String time = newsItem.publishTime;
                // A negative template.action makes the raw publishTime be formatted relative to
                // template.requestTs; otherwise the string is shown as delivered.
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
                // Horizontal padding dp(3) with a negative dp(0.5) on top and bottom to tighten
                // the label vertically.
                typeView.setPadding(DensityUtils.dp(getContext(), 3), -DensityUtils.dp(getContext(), 0.5f), DensityUtils.dp(getContext(), 3), -DensityUtils.dp(getContext(), 0.5f));
            } else {
                typeView.setVisibility(View.GONE);
            }
        }
        if (imageNumView != null) {
            if (newsItem.imageDetails != null && newsItem.imageDetails.size() > 0) {
                // The count is passed as a string into the news_imagenum format resource.
                imageNumView.setText(getResources().getString(R.string.news_imagenum, newsItem.imageDetails.size() + ""));
                imageNumView.setVisibility(View.VISIBLE);
            } else {
                imageNumView.setVisibility(View.GONE);
            }
        }

        // Bold state is reapplied on every text bind, so the click handler's bold = false takes
        // effect here.
        updateBoldText();
    }

    /**
     * Returns true when less than CLICK_INTERVAL has passed since the last accepted click; because
     * lastClickTime starts at 0, the first click passes once uptime exceeds 500 ms.
     */
    private boolean isClickTooFrequent() {
        long now = SystemClock.uptimeMillis();
        if (Math.abs(now - lastClickTime) < CLICK_INTERVAL) {
            return true;
        }
        // Only accepted clicks move the timestamp, so taps inside the window do not extend it.
        lastClickTime = now;
        return false;
    }

    /**
     * Click on the content opens the item; click on the ignore button shows the ignore menu.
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
                        // clickReported lives on the template, so the click is reported at most
                        // once per template object even across several clicks.
                        if (!template.clickReported) {
                            template.clickReported = true;
                            ReportHelper.reportClick(getContext(), template, null);
                        }
                        // Marks the item as read: textStyle 1 and non-bold, then the texts and
                        // title are rebound so the change shows before launching.
                        newsItem.textStyle = 1;
                        newsItem.bold = false;
                        bindTexts();
                        // Persists the template with the updated item state into ItemCache.
                        ItemCache.persistItemForce(template);
                        NewsItemBinder.bindAdTitle(newsItem, getContext(), titleView, NewsItemBinder.getLimitedWidth(getContext(), getTemplate(), null), sceneRStyle);
                        // Opens the item's URL with the template passed along.
                        ActivityLauncher.launch(getContext(), newsItem.url, template);
                    }
                }
            });
        }

        if (ignoreView != null) {
            // Visibility is reset to VISIBLE first so a reused view does not keep an earlier hide;
            // INVISIBLE keeps the button's space in the layout.
            ignoreView.setVisibility(View.VISIBLE);
            if (template.forceHideIgnoreButton) {
                ignoreView.setVisibility(View.INVISIBLE);
            }
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This container is both the anchor host and the listener, so a chosen option
                    // arrives at onIgnoreClick.
                    IgnorePopupHelper.showIgnoreMenu(getContext(), ContainerApullNews1002.this, ignoreView, template, ContainerApullNews1002.this);
                }
            });
        }
    }

    /**
     * Binds the title with its width limit and applies scene colors to source, time and the type
     * label; also run on theme changes.
     */
    private void applyThemeColors() {
        NewsItemBinder.bindAdTitle(newsItem, getContext(), titleView, NewsItemBinder.getLimitedWidth(getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
        final int CommonAdColor = ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);
        typeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_4));
        typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp(getContext(), 3), getContext().getResources().getColor(R.color.common_font_color_4), 0, false));
        // A non-zero scene ad color replaces the default label text and rounded-background color;
        // zero leaves common_font_color_4.
        if (CommonAdColor != 0) {
            typeView.setTextColor(CommonAdColor);
            typeView.setBackgroundDrawable(ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dp(getContext(), 3), CommonAdColor, 0, false));
        }
    }

    /**
     * Sets fake bold on all four text paints in both branches so a reused view never keeps a stale
     * bold state; all four views must exist.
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
}
