/*
 * A themed feed card that shows one news item as a title, a row of three images, an info row and
 * an optional image-count badge. initView inflates the layout and caches the child views, so it
 * must run before updateView, which binds into them. updateView keeps the item, derives four
 * info-row flags from its extra JSON, loads all three images, sets their height from the item's
 * text width and binds the title, info row and click handling through NewsItemBinder. onTimer,
 * onThemeChanged and onImageEnableChange later rebind parts of the card from the stored item.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.drawable.Drawable;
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
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;

public class ContainerNews6 extends ThemedContainerView {
    /**
     * Last bound item; compared by reference in updateView and returned by getTemplate, so it
     * stays null until a NewsItem is bound.
     */
    private NewsItem newsItem;
    private ViewGroup rootLayout;
    private TextView titleView;
    private ImageView imageA;
    private ImageView imageB;
    private ImageView imageC;
    private LinearLayout infoRow;
    private ImageView fromIcon;
    private TextView sourceView;
    private TextView commentView;
    private TextView timeView;
    private View ignoreView;
    /**
     * Info-row display flags, recomputed on each bind and passed to bindInfoRow.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    /**
     * Holds the value returned by bindInfoRow, which is handed back into the next call and then
     * replaced.
     */
    private View infoRowView;
    private TextView imageNumView;

    public ContainerNews6(Context context, BaseTemplate i) {
        super(context, i);
    }

    public ContainerNews6(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews6(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate i) {
        inflate(getContext(), R.layout.newssdk_container_news_6, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_6);
        titleView = (TextView) findViewById(R.id.news_title_6);
        imageA = (ImageView) findViewById(R.id.news_image_6A);
        imageB = (ImageView) findViewById(R.id.news_image_6B);
        imageC = (ImageView) findViewById(R.id.news_image_6C);
        infoRow = (LinearLayout) findViewById(R.id.news_display_6);
        fromIcon = (ImageView) findViewById(R.id.news_fromicon_6);
        sourceView = (TextView) findViewById(R.id.news_source_6);
        commentView = (TextView) findViewById(R.id.news_comment_6);
        timeView = (TextView) findViewById(R.id.news_time_6);
        imageNumView = (TextView) findViewById(R.id.news_imagenum_6);
        ignoreView = findViewById(R.id.news_ignore_6);
    }

    @Override
    public void updateView(BaseTemplate i) {
        // Null or non-NewsItem input is ignored and the current content stays.
        if (i == null || !(i instanceof NewsItem)) {
            return;
        }

        // Same object as last time means nothing changed, so the whole rebind is skipped; a
        // different object with the same data is still rebound.
        if (newsItem == i) {
            return;
        }

        setVisibility(View.VISIBLE);
        newsItem = (NewsItem) i;
        // Ties this container to the item's scene, subscene and uniqueId in PageRegistry.
        PageRegistry.bind(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);

        // A flag is set only when its key's value is exactly "1"; absent keys or other values
        // clear it. When extraJson is null every part of the info row is shown.
        if (newsItem.extraJson != null) {
            String fromIconDis = newsItem.extraJson.optString("fromicon");
            if (!TextUtils.isEmpty(fromIconDis) && fromIconDis.equals("1")) {
                showFromIcon = true;
            } else {
                showFromIcon = false;
            }
            String fromDis = newsItem.extraJson.optString("from");
            if (!TextUtils.isEmpty(fromDis) && fromDis.equals("1")) {
                showFrom = true;
            } else {
                showFrom = false;
            }
            String timeDis = newsItem.extraJson.optString("time");
            if (!TextUtils.isEmpty(timeDis) && timeDis.equals("1")) {
                showTime = true;
            } else {
                showTime = false;
            }
            String cmtDis = newsItem.extraJson.optString("cmt");
            if (!TextUtils.isEmpty(cmtDis) && cmtDis.equals("1")) {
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

        NewsItemBinder.loadImages(newsItem, getContext(), imageA,imageB,imageC);
        // Comes after newsItem is assigned, since adjustImageHeight measures the text width
        // through getTemplate().
        adjustImageHeight();
        infoRowView = NewsItemBinder.bindInfoRow(newsItem, getContext(), infoRow, fromIcon, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, infoRowView,sceneRStyle);
        // The title width comes from getTextWidthWithView with a null view argument.
        NewsItemBinder.bindTitle(newsItem,getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),null),sceneRStyle);
        // Applies the binder's width limit to the info row, source and ignore views.
        NewsItemBinder.limitTextWidth(getContext(), getTemplate(), infoRow, sourceView, ignoreView);
        // Jump data is filled in before the click listeners are attached.
        NewsItemBinder.setDefaultJumpData(newsItem, getContext());
        NewsItemBinder.bindClickListeners(newsItem, getContext(), rootLayout, ignoreView, titleView, this);



        // Badge stays hidden for a null, empty or "0" imageNum; values of three or more
        // characters, such as "150", are shown as "99".
        if (imageNumView != null) {
            if (newsItem != null && !TextUtils.isEmpty(newsItem.imageNum) && !newsItem.imageNum.equals("0")) {
                String num = newsItem.imageNum;
                //三位数以上显示99
                if (num.length()>=3){
                    num="99";
                }
                imageNumView.setText(getContext().getString(R.string.news_imagenum, num));
                Drawable drawableEnd = getContext().getResources().getDrawable(R.drawable.newssdk_app_atlas_icon);
                // setCompoundDrawables uses the drawable's current bounds, so they are set to its
                // minimum size first or the icon could draw with empty bounds.
                drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
                imageNumView.setCompoundDrawables(drawableEnd, null, null, null);
                imageNumView.setVisibility(View.VISIBLE);
            } else {
                imageNumView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets all three image heights from the ratio of the text width to 70dp. At 1.7 or more each
     * height is the text width times 10/16; the (int) cast applies to widthInPx before the
     * multiply, so with a 300px width the height is 3000/16 = 187 by integer division. Below 1.7,
     * such as 200px against a 70dp of 140px, every image is 70dp tall.
     */
    private void adjustImageHeight() {
        float widthInPx = NewsItemBinder.getTextWidth(getContext(), getTemplate());
        float width70DpInPx = DensityUtils.dipToPx(getContext(), 70);
        if (widthInPx / width70DpInPx >= 1.7) {
            imageA.getLayoutParams().height = (int) widthInPx * 10 / 16;
            imageB.getLayoutParams().height = (int) widthInPx * 10 / 16;
            imageC.getLayoutParams().height = (int) widthInPx * 10 / 16;
        } else {
            imageA.getLayoutParams().height = DensityUtils.dipToPx(getContext(), 70);
            imageB.getLayoutParams().height = DensityUtils.dipToPx(getContext(), 70);
            imageC.getLayoutParams().height = DensityUtils.dipToPx(getContext(), 70);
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
        // Returns false so the back press is left for other handlers.
        return false;
    }

    @Override
    public void onTimer() {
        // Refreshes only the publish time from the stored item.
        NewsItemBinder.bindPublishTime(newsItem, getContext(), timeView,sceneRStyle);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        //换肤时 重新加载title颜色,文字颜色
        NewsItemBinder.bindTitle(newsItem,getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),null),sceneRStyle);
        // After the title is rebound, source, comment and time are reset to the default text color
        // for the current sceneRStyle.
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);

    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads all three images with the same call updateView uses.
        NewsItemBinder.loadImages(newsItem, getContext(), imageA,imageB,imageC);
    }

}
