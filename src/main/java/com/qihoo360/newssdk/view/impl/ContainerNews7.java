/*
 * A themed feed card that shows one news item as a title, its first image, an info row and an
 * optional image-count badge. initView inflates the layout and caches the child views; updateView
 * needs those fields, so initView must run first. updateView stores the item, works out four
 * info-row flags from its extra JSON, loads only the first image and binds the title, info row and
 * click handling through NewsItemBinder. Unlike cards that size their images from the text width,
 * this one leaves the image size to the layout. The stored item is reused by onTimer,
 * onThemeChanged and onImageEnableChange.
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
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.NewsItemBinder;

public class ContainerNews7 extends ThemedContainerView {
    /**
     * Currently bound item; compared by reference in updateView and returned by getTemplate, null
     * before the first bind.
     */
    private NewsItem newsItem;
    private ViewGroup rootLayout;
    private TextView titleView;
    private ImageView imageView;
    private LinearLayout infoRow;
    private ImageView fromIcon;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private View ignoreView;
    /**
     * Info-row flags, recomputed on each bind and handed to bindInfoRow.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    /**
     * Value last returned by bindInfoRow; passed into the next call and then overwritten with its
     * result.
     */
    private View infoRowView;
    private TextView imageNumView;

    public ContainerNews7(Context context, BaseTemplate i) {
        super(context, i);
    }

    public ContainerNews7(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews7(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate i) {
        inflate(getContext(), R.layout.newssdk_container_news_7, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_7);
        titleView = (TextView) findViewById(R.id.news_title_7);
        imageView = (ImageView) findViewById(R.id.news_image_7A);
        infoRow = (LinearLayout) findViewById(R.id.news_display_7);
        imageNumView =  (TextView) findViewById(R.id.news_imagenum_7);
        fromIcon = (ImageView) findViewById(R.id.news_fromicon_7);
        sourceView = (TextView) findViewById(R.id.news_source_7);
        commentView = (TextView) findViewById(R.id.news_comment_7);
        timeView = (TextView) findViewById(R.id.news_time_7);
        ignoreView = findViewById(R.id.news_ignore_7);

    }

    @Override
    public void updateView(BaseTemplate i) {
        // Null or non-NewsItem input is ignored and the current content stays.
        if (i == null || !(i instanceof NewsItem)) {
            return;
        }

        // Reference check only: re-passing the same object skips the rebind, but a separate object
        // with equal data is rebound.
        if (newsItem == i) {
            return;
        }

        setVisibility(View.VISIBLE);
        newsItem = (NewsItem) i;
        // Registers this card with PageRegistry under the item's scene, subscene and uniqueId.
        PageRegistry.bind(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);

        // A flag is on only when its key's value is exactly "1"; a missing key or any other value
        // turns it off. Without extraJson every part is shown.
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
        // Loads just the first image of the item into the single image view.
        NewsItemBinder.loadFirstImage(newsItem, getContext(), imageView);
        infoRowView = NewsItemBinder.bindInfoRow(newsItem, getContext(), infoRow, fromIcon, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, infoRowView,sceneRStyle);
        // Title width comes from getTextWidthWithView with no view passed.
        NewsItemBinder.bindTitle(newsItem,getContext(), titleView, NewsItemBinder.getTextWidthWithView(getContext(), getTemplate(),null),sceneRStyle);
        NewsItemBinder.limitTextWidth(getContext(), getTemplate(), infoRow, sourceView, ignoreView);
        // Jump data is filled in before the click listeners are attached.
        NewsItemBinder.setDefaultJumpData(newsItem, getContext());
        NewsItemBinder.bindClickListeners(newsItem, getContext(), rootLayout, ignoreView, titleView, this);

        // Badge hidden for null, empty or "0" imageNum; a count like "8" shows as is, and anything
        // of three or more characters, such as "100", is shown as "99".
        if (imageNumView != null) {
            if (newsItem != null && !TextUtils.isEmpty(newsItem.imageNum) && !newsItem.imageNum.equals("0")) {
                String num = newsItem.imageNum;
                //三位数以上显示99
                if (num.length()>=3){
                    num="99";
                }
                imageNumView.setText(getContext().getString(R.string.news_imagenum, num));
                Drawable drawableEnd = getContext().getResources().getDrawable(R.drawable.newssdk_app_atlas_icon);
                // setCompoundDrawables draws with the drawable's own bounds, so they are set to
                // its minimum size first or the icon could end up with empty bounds.
                drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
                imageNumView.setCompoundDrawables(drawableEnd, null, null, null);
                imageNumView.setVisibility(View.VISIBLE);
            } else {
                imageNumView.setVisibility(View.GONE);
            }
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
        // Returns false, so the back press is not consumed by this card.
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
        // After the title is rebound, source, comment and time are reset to the default color for
        // the current sceneRStyle.
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);

    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the first image with the same call updateView uses.
        NewsItemBinder.loadFirstImage(newsItem, getContext(), imageView);
    }
}
