/*
 * Shows a news item as a title, one image and a footer row of source icon, source name, publish
 * time and comment count, with the binding delegated to NewsItemBinder. updateView accepts only a
 * NewsItem other than the one already bound. It makes the view visible, hands it to PageRegistry
 * and works out which footer parts to show. It then loads the image, sizes the image column and
 * binds the footer, title, jump data and click listeners, in that order. onTimer refreshes the
 * publish time, and onThemeChanged rebinds the title and the default text colours.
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
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.helper.PageRegistry;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.template.BaseTemplate;

public class ContainerNews2 extends ThemedContainerView {

    // UI
    private TextView titleText;
    private ImageView imageView;

    // 布局
    private LinearLayout displayLayout; // 底部布局显示来源，评论等
    private ImageView fromIconView; // 来源logo
    private TextView sourceView; // 来源文字
    private TextView timeView;
    private TextView commentView;
    private View ignoreView;
    private ViewGroup rootLayout;

    // 模版
    private NewsItem template;

    /**
     * Footer flags, recomputed for every new template; all four are true when the template has no
     * extJson.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    /**
     * Holds what bindInfoRow returned last time and is passed back into it, so the binder receives
     * the previous footer on a rebind.
     */
    private View footerView;
    private LinearLayout bottomGroup;

    public ContainerNews2(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerNews2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {

        inflate(getContext(), R.layout.newssdk_container_news_2, this);

        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_2);
        titleText = (TextView) findViewById(R.id.news_title_2);
        imageView = (ImageView) findViewById(R.id.news_image_2A);
        displayLayout = (LinearLayout) findViewById(R.id.news_display_2);
        fromIconView = (ImageView) findViewById(R.id.news_fromicon_2);
        sourceView = (TextView) findViewById(R.id.news_source_2);
        commentView = (TextView) findViewById(R.id.news_comment_2);
        timeView = (TextView) findViewById(R.id.news_time_2);
        ignoreView = findViewById(R.id.news_ignore_2);
        bottomGroup = (LinearLayout) findViewById(R.id.news_bottom_group);

    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }
        // The same object bound twice returns early, so nothing is reloaded or re-registered.
        if (this.template == template) {
            return;
        }
        setVisibility(View.VISIBLE);

        this.template = (NewsItem) template;
        PageRegistry.bindView(this.template.scene, this.template.subscene, this.template.uniqueId, this);

        if (this.template.extJson != null) {
            // Each flag is true only when its extJson string is exactly "1"; a missing key or any
            // other value, such as "0", hides that part.
            final String fromIcon = this.template.extJson.optString("fromicon");
            if (!TextUtils.isEmpty(fromIcon) && fromIcon.equals("1")) {//显示来源图标
                showFromIcon = true;
            } else {
                showFromIcon = false;
            }
            final String from = this.template.extJson.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {//显示来源文字
                showFrom = true;
            } else {
                showFrom = false;
            }
            final String time = this.template.extJson.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1")) {//显示发布时间
                showTime = true;
            } else {
                showTime = false;
            }
            final String comment = this.template.extJson.optString("cmt");
            if (!TextUtils.isEmpty(comment) && comment.equals("1")) {//显示评论
                showComment = true;
            } else {
                showComment = false;
            }
        } else {
            showFromIcon = true;
            showFrom = true;
            showTime = true;
            showComment = true;
        }
        // 加载图片
        NewsItemBinder.loadImages(this.template, getContext(), imageView, null, null);

        // adjust image width
        adjustImageWidth();

        // 来源，评论数，时间
        footerView = NewsItemBinder.bindInfoRow(this.template, getContext(), displayLayout, fromIconView, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, footerView, sceneRStyle);

        // 动态标题
        NewsItemBinder.bindTitleWithTags(this.template, getContext(), titleText, this, rootLayout, bottomGroup, displayLayout, timeView, ignoreView, sourceView, sceneRStyle);

        // 设置跳转信息
        NewsItemBinder.setJumpData(this.template, 1, null);

        // 设置点击监听器
        NewsItemBinder.bindClickListeners(this.template, getContext(), rootLayout, ignoreView, titleText, this);

    }

    /**
     * Estimates how many 70 dp lines the title text spans and sizes the image's parent column from
     * that. Example at density 2: a text width of 280 px over 140 px gives 2.0 rows, at least 1.7,
     * so the column gets a fixed 7 dp × 16 = 14 × 16 = 224 px and no weight. A width of 200 px
     * gives about 1.43 rows, so the column width becomes 0 with weight 1 and it shares the
     * leftover space by weight.
     */
    private void adjustImageWidth() {
        int textWidth = NewsItemBinder.getTextWidth(getContext(), getTemplate());
        int oneLineTextWidth = DensityUtils.dpToPx(getContext(), 70f);
        float rows = (float) textWidth / oneLineTextWidth;
        if (rows >= 1.7f) {
            // The parent must sit in a LinearLayout, since its layout params are cast to
            // LinearLayout.LayoutParams and edited in place.
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((View) imageView.getParent())
                    .getLayoutParams();
            lp.width = DensityUtils.dpToPx(getContext(), 7f) * 16;
            lp.weight = 0;
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) ((View) imageView.getParent())
                    .getLayoutParams();
            lp.width = 0;
            lp.weight = 1;
        }
    }

    @Override
    public BaseTemplate getTemplate() {
        return this.template;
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

    /**
     * Runs on each timer tick and rebinds only the publish time, so the time text is refreshed
     * without a full updateView.
     */
    @Override
    public void onTimer() {
        // 更新发布时间
        NewsItemBinder.bindPublishTime(template,getContext(),timeView,sceneRStyle);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    /**
     * Rebinds the title with its tags under the current sceneRStyle, then resets source, comment
     * and time to the theme's default text colour.
     */
    @Override
    public void onThemeChanged() {
        NewsItemBinder.bindTitleWithTags(template, getContext(), titleText, this, rootLayout, bottomGroup, displayLayout, timeView, ignoreView, sourceView, sceneRStyle);
        // 默认文字颜色
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
    }

    /**
     * The enable flag is not passed on; the image is reloaded through the same binder call that
     * updateView uses.
     */
    @Override
    public void onImageEnableChange(boolean enable) {
        NewsItemBinder.loadImages(template, getContext(), imageView, null, null);
    }
}
