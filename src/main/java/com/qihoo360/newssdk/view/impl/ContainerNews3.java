/*
 * Renders a NewsItem as a card with a title, three images and an info row of source icon, source,
 * time and comment count. updateView binds a new item, ignoring the same instance, and registers
 * the card with PageRegistry. It then derives four visibility flags from the item's displayConfig
 * and hands image loading, the info row, the title, width limits, jump data and click wiring to
 * NewsItemBinder. Image heights are recomputed from the available text width on every bind.
 * onTimer refreshes the publish time, and theme or image-setting changes rebind the affected
 * parts.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;

@SuppressWarnings("ResourceType")
public class ContainerNews3 extends ThemedContainerView {

    private ViewGroup rootView;
    private TextView titleView;

    private ImageView imageViewA;
    private ImageView imageViewB;
    private ImageView imageViewC;

    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private View ignoreView;

    /**
     * View returned by bindInfoRow and passed back to it on the next bind, so it carries over from
     * one item to the next.
     */
    private View moreView;

    /**
     * Recomputed on every bind and passed to bindInfoRow.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;

    private NewsItem newsItem;

    public ContainerNews3(Context context, BaseTemplate model) {
        super(context, model);
    }

    public ContainerNews3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate model) {

        inflate(getContext(), R.layout.newssdk_container_news_3, this);

        rootView = (ViewGroup) this.findViewById(R.id.news_root_layout_3);
        titleView = (TextView) this.findViewById(R.id.news_title_3);
        imageViewA = (ImageView) this.findViewById(R.id.news_image_3A);
        imageViewB = (ImageView) this.findViewById(R.id.news_image_3B);
        imageViewC = (ImageView) this.findViewById(R.id.news_image_3C);
        displayLayout = (LinearLayout) this.findViewById(R.id.news_display_3);
        fromIconView = (ImageView) this.findViewById(R.id.news_fromicon_3);
        sourceView = (TextView) this.findViewById(R.id.news_source_3);
        commentView = (TextView) this.findViewById(R.id.news_comment_3);
        timeView = (TextView) this.findViewById(R.id.news_time_3);
        ignoreView = this.findViewById(R.id.news_ignore_3);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof NewsItem) || template == newsItem) {
            return;
        }

        // The card is made visible on each new bind.
        setVisibility(VISIBLE);

        newsItem = (NewsItem) template;

        // The card is registered under the item's scene, subscene and uniqueId.
        PageRegistry.register(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);

        // 根据配置决定图标、来源、时间和评论是否显示
        if (newsItem.displayConfig != null) {
            // Each flag is true only when its key holds exactly "1"; a missing key, "0" or any
            // other text hides that part. Example: {"from":"1","time":"0"} shows only the source.
            // Without a displayConfig, all four parts are shown.
            String fromicon = newsItem.displayConfig.optString("fromicon");
            if (!TextUtils.isEmpty(fromicon) && fromicon.equals("1"))
                showFromIcon = true;
            else
                showFromIcon = false;
            String from = newsItem.displayConfig.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1"))
                showFrom = true;
            else
                showFrom = false;
            String time = newsItem.displayConfig.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1"))
                showTime = true;
            else
                showTime = false;

            String cmt = newsItem.displayConfig.optString("cmt");
            if (!TextUtils.isEmpty(cmt) && cmt.equals("1"))
                showComment = true;
            else
                showComment = false;
        } else {
            showFromIcon = true;
            showFrom = true;
            showTime = true;
            showComment = true;
        }

        NewsItemBinder.loadImages(newsItem, getContext(), imageViewA, imageViewB, imageViewC);

        // This runs after newsItem is assigned, because adjustImageHeight measures through
        // getTemplate.
        adjustImageHeight();

        // The previous moreView goes in and the returned one replaces it.
        moreView = NewsItemBinder.bindInfoRow(newsItem, getContext(), displayLayout, fromIconView,
                sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, moreView, sceneRStyle);
        NewsItemBinder
                .bindTitle(newsItem, getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.limitTextWidth(getContext(), getTemplate(), displayLayout, sourceView, ignoreView);

        NewsItemBinder.setJumpData(newsItem, 1, null);
        NewsItemBinder.bindClickListeners(newsItem, getContext(), rootView, ignoreView, titleView, this);
    }

    /**
     * Compares the text width with 70 dp and gives all three images the same height. Example at
     * density 2, where 70 dp is 140 px: a width of 300 gives a ratio near 2.14, which is at least
     * 1.7, so each image is 300*10/16 = 187 px by integer division. A width of 200 gives a ratio
     * near 1.43, so each image is 140 px.
     */
    private void adjustImageHeight() {
        int textWidth = NewsItemBinder.getTextWidth(getContext(), getTemplate());
        float percent = (float) textWidth / DensityUtils.dip2px(getContext(), 70.0f);
        if (percent >= 1.7f) {
            imageViewA.getLayoutParams().height = textWidth * 10 / 16;
            imageViewB.getLayoutParams().height = textWidth * 10 / 16;
            imageViewC.getLayoutParams().height = textWidth * 10 / 16;
        } else {
            imageViewA.getLayoutParams().height = DensityUtils.dip2px(getContext(), 70.0f);
            imageViewB.getLayoutParams().height = DensityUtils.dip2px(getContext(), 70.0f);
            imageViewC.getLayoutParams().height = DensityUtils.dip2px(getContext(), 70.0f);
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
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
        // Re-renders the publish time on each timer tick.
        NewsItemBinder.bindPublishTime(newsItem, getContext(), timeView, sceneRStyle);
    }

    @Override
    public void onFocus(boolean focused) {
    }

    @Override
    public void onThemeChanged() {
        // Rebinds the title with the current theme, then recolors the source, comment and time
        // texts.
        NewsItemBinder.bindTitle(newsItem, getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null), sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads all three images whatever the new value is.
        NewsItemBinder.loadImages(newsItem, getContext(), imageViewA, imageViewB, imageViewC);
    }

}
