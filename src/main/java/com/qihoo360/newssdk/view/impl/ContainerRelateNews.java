/*
 * Shows one related-news entry as a title, a description, an optional large image and a divider,
 * and opens the entry's detail page when tapped. updateView binds a RelateNewsData item and resets
 * the divider to its short form, and applyTheme colors the text and dividers from the scene style.
 * Theme changes rerun applyTheme, image-setting changes rerun loadImage, and the lifecycle
 * callbacks do nothing.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

public class ContainerRelateNews extends ThemedContainerView implements IgnorePopupHelper.IgnoreClickListener {

    private RelateNewsData newsData;
    private static final boolean debug = NewsSDK.isDebug();

    private ViewGroup rootLayout;
    private TextView titleView;
    private TextView descView;
    private ImageView largeImageView;
    private View shortDividerView;
    private View longDividerView;

    public ContainerRelateNews(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerRelateNews(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_news_relate, this);
        rootLayout = (LinearLayout) findViewById(R.id.sdk_relatenews_root);
        titleView = (TextView) findViewById(R.id.sdk_relatenews_title);
        descView = (TextView) findViewById(R.id.sdk_relatenews_desc);
        largeImageView = (ImageView) findViewById(R.id.sdk_relatenews_large_image);

        shortDividerView = (View) findViewById(R.id.sdk_relatenews_dividershort);
        longDividerView = (View) findViewById(R.id.sdk_relatenews_dividerlong);
    }

    @Override
    public void updateView(BaseTemplate template) {
        // The divider is reset before any checks, so even an ignored or repeated template leaves
        // the short divider showing; a caller that wants the long one must call
        // setDividerLength(false) after updateView.
        setDividerLength(true);
        if (template == null || !(template instanceof RelateNewsData)) {
            return;
        }
        // Rebinding the same object returns early, skipping the image, text, listener and theme
        // steps.
        if (newsData == template) {
            return;
        }
        this.setVisibility(View.VISIBLE);
        newsData = (RelateNewsData) template;
        if (newsData != null) {
            loadImage();
            bindText();
        }
        // A new listener is set on every bind that reaches this point, and it always opens
        // whichever item is bound when tapped.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail();
            }
        });
        applyTheme();
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsData;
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
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    /**
     * Shows exactly one of the two divider views, and does nothing if initView has not found both
     * yet.
     */
    public void setDividerLength(boolean isShort) {
        if (longDividerView == null || shortDividerView == null) {
            return;
        }
        if (isShort) {
            longDividerView.setVisibility(View.GONE);
            shortDividerView.setVisibility(View.VISIBLE);
        } else {
            longDividerView.setVisibility(View.VISIBLE);
            shortDividerView.setVisibility(View.GONE);
        }
    }

    private void loadImage() {
        // A null or empty imageUrl hides the image view instead of loading it.
        if (!TextUtils.isEmpty(newsData.imageUrl)) {
            largeImageView.setVisibility(View.VISIBLE);
            ImageDisplayer.getInstance().display(newsData.imageUrl, largeImageView,
                    ImageDisplayOptions.getColorOptionsAlt(getContext()), getTemplate().scene, getTemplate().subscene);
        } else {
            largeImageView.setVisibility(View.GONE);
        }
    }

    private void bindText() {
        titleView.setText(newsData.title);
        descView.setText(newsData.description);
    }

    private void openDetail() {
        if (debug) {
            Log.d("ContainerRelateNews", "onBtnClick");
        }
        try {
            if (this.newsData != null) {
                ActivityLauncher.launch(getContext(), this.newsData);
            }
            // The click is reported with the item's newsId and the relate channel after the launch
            // attempt; exceptions from either call are caught and dropped.
            ReportHelper.reportAdClickFull(getContext(), this.newsData, "relate", "t_detail", SdkConst.getOpenApiUrl(), this.newsData.newsId, "&channel=relate");
        } catch (Exception e) {
        }
    }

    @Override
    public void onIgnoreClick(List<String> reason) {
        // Opens the bound item through the launch overload that takes no Context.
        ActivityLauncher.launch(newsData);
    }

    private void applyTheme() {
        ThemeColorHelper.getApullAppAdColor(getContext(), sceneRStyle);
        int color = ThemeColorHelper.getFontColor(getContext(), sceneRStyle);
        // Each text color starts from a fixed default and is replaced only when the theme returns
        // a non-zero color; a theme font color of 0 leaves the title at #2c2c2c.
        titleView.setTextColor(Color.parseColor("#2c2c2c"));
        if (color != 0) {
            titleView.setTextColor(color);
        }
        color = ThemeColorHelper.getFontColorSecondLevel(getContext(), sceneRStyle);
        descView.setTextColor(Color.parseColor("#878787"));
        if (color != 0) {
            descView.setTextColor(color);
        }
        // The divider color is read from the scene style's typed array, with 0xe8e8e8 as the
        // fallback when the attribute is absent, and both dividers get the same color before the
        // array is recycled.
        TypedArray ta = getResources().obtainTypedArray(sceneRStyle);
        if (ta != null) {
            color = ta.getColor(
                    R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xe8e8e8);
            shortDividerView.setBackgroundColor(color);
            longDividerView.setBackgroundColor(color);
            ta.recycle();
        }
    }
    
    @Override
    public void onImageEnableChange(boolean enable) {
        // Reapplies the image rule so the large image is loaded or hidden under the new setting.
        loadImage();
    }
}
