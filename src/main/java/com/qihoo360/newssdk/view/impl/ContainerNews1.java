/*
 * Renders one news item as a title above an info row made of a source icon, a source, a publish
 * time and a comment count, plus an ignore button. initView inflates the layout and keeps its
 * views. updateView registers the view for the item's scene, then reads from the item's extra
 * object which info-row parts to show. It hands the views to NewsItemBinder for binding, width
 * limits, jump data and click handling. onTimer refreshes the publish time, and onThemeChanged
 * re-applies the title and text colors from sceneRStyle.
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
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;

public class ContainerNews1 extends ThemedContainerView {

    private NewsItem template;
    private LinearLayout displayLayout;
    private TextView timeView;
    private TextView commentView;
    private TextView titleView;
    private TextView sourceView;
    private ImageView fromIconView;
    private View ignoreView;
    private ViewGroup rootLayout;
    /**
     * Returned by bindInfoRow and passed back into it on the next bind, so the binder receives the
     * view it produced the previous time.
     */
    private View adView;
    /**
     * The four info-row flags are recomputed on every bind of a new item.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;


    public ContainerNews1(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews1(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(this.getContext(), R.layout.newssdk_container_news_1, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_1);
        titleView = (TextView) findViewById(R.id.news_title_1);
        displayLayout = (LinearLayout) findViewById(R.id.news_display_1);
        fromIconView = (ImageView) findViewById(R.id.news_fromicon_1);
        sourceView = (TextView) findViewById(R.id.news_source_1);
        commentView = (TextView) findViewById(R.id.news_comment_1);
        timeView = (TextView) findViewById(R.id.news_time_1);
        ignoreView = (View) findViewById(R.id.news_ignore_1);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof NewsItem)) {
            return;
        }
        // Same instance: nothing is rebound and registration is not repeated.
        if (template == this.template) {
            return;
        }

        // Visibility is set back to VISIBLE for each new item.
        this.setVisibility(VISIBLE);
        this.template = (NewsItem) template;
        // The view is registered under the item's scene, subscene and uniqueId before any binding.
        PageRegistry.register(this.template.scene, this.template.subscene, this.template.uniqueId, this);

        // Each flag is true only when its key holds exactly "1"; optString yields an empty string
        // for a missing key, so an absent key hides that part. Example: {"from":"1","time":"0"}
        // shows the source only, with no icon, time or comment count.
        if (this.template.extraObject != null) {
            String fromIcon = this.template.extraObject.optString("fromicon");
            if (!TextUtils.isEmpty(fromIcon) && fromIcon.equals("1")) {
                showFromIcon = true;
            } else {
                showFromIcon = false;
            }
            String from = this.template.extraObject.optString("from");
            if (!TextUtils.isEmpty(from) && from.equals("1")) {
                showFrom = true;
            } else {
                showFrom = false;
            }
            String time = this.template.extraObject.optString("time");
            if (!TextUtils.isEmpty(time) && time.equals("1")) {
                showTime = true;
            } else {
                showTime = false;
            }
            String comment = this.template.extraObject.optString("cmt");
            if (!TextUtils.isEmpty(comment) && comment.equals("1")) {
                showComment = true;
            } else {
                showComment = false;
            }
        } else {
            // With no extra object, all four parts are shown.
            showFromIcon = true;
            showFrom = true;
            showTime = true;
            showComment = true;
        }

        adView = NewsItemBinder.bindInfoRow(this.template, getContext(),
                displayLayout, fromIconView, sourceView, timeView, commentView,
                showFromIcon, showFrom, showTime, showComment,
                adView, sceneRStyle);
        // The title width comes from getTextWidthWithView with no extra view passed.
        NewsItemBinder.bindTitle(this.template, getContext(), titleView,
                NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null),
                sceneRStyle);
        // Width limits are applied after the info row and the title have been bound.
        NewsItemBinder.limitTextWidth(getContext(), getTemplate(), displayLayout, sourceView, ignoreView);
        NewsItemBinder.setJumpData(this.template, 1, null);
        // Click listeners are attached last, after setJumpData has run for this item.
        NewsItemBinder.bindClickListeners(this.template, getContext(), rootLayout, ignoreView, titleView, this);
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
        // Rebinds the publish time on each onTimer call, so the time text can change without a new
        // template being bound.
        NewsItemBinder.bindPublishTime(template, getContext(), timeView, sceneRStyle);
    }

    @Override
    public void onFocus(boolean hasFocus) {

    }


    @Override
    public void onThemeChanged() {
        // Rebinds the title with the current sceneRStyle and resets the three info-row text views
        // to the default text color; the icon and the display layout are left as they are.
        NewsItemBinder.bindTitle(template, getContext(), titleView,
                NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(), null),
                sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);
    }


    @Override
    public void onImageEnableChange(boolean enable) {

    }

}
