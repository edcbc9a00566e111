/*
 * A themed feed card that shows one news item as a title, one image, an info row of source, time
 * and comments, and an optional image-count badge. initView inflates the layout and caches its
 * child views, and it must run before updateView, which writes into those fields. updateView
 * stores the item, works out four display flags from its extra JSON and hands the cached views to
 * NewsItemBinder, which loads and formats them. The stored item is what the later callbacks reuse:
 * onTimer refreshes the publish time, onThemeChanged recolors the text and onImageEnableChange
 * reloads the image.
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

public class ContainerNews5 extends ThemedContainerView {
    /**
     * The item currently bound; updateView compares against it by reference to skip rebinding, and
     * getTemplate returns it, so it is null until the first NewsItem arrives.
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
     * Display flags for the info row, recomputed on every bind and passed to
     * NewsItemBinder.bindInfoRow.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    /**
     * Result of the previous bindInfoRow call; it is passed back into the next call and replaced
     * by what that call returns.
     */
    private View infoRowView;
    private TextView imageNumView;
    private LinearLayout bottomGroup;

    public ContainerNews5(Context context, BaseTemplate item) {
        super(context, item);
    }

    public ContainerNews5(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews5(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate i) {
        // Inflates into this container itself, so the ids below are looked up in its own children.
        inflate(getContext(), R.layout.newssdk_container_news_5, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_5);
        titleView = (TextView) findViewById(R.id.news_title_5);
        imageView = (ImageView) findViewById(R.id.news_image_5A);
        infoRow = (LinearLayout) findViewById(R.id.news_display_5);
        fromIcon = (ImageView) findViewById(R.id.news_fromicon_5);
        sourceView = (TextView) findViewById(R.id.news_source_5);
        commentView = (TextView) findViewById(R.id.news_comment_5);
        timeView = (TextView) findViewById(R.id.news_time_5);
        imageNumView = (TextView) findViewById(R.id.news_imagenum_5);
        ignoreView = findViewById(R.id.news_ignore_5);
        bottomGroup=(LinearLayout)findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(BaseTemplate i) {
        // Null or non-NewsItem templates are ignored, leaving whatever was bound before on screen.
        if (i == null || !(i instanceof NewsItem)) {
            return;
        }

        // Only a reference check: passing the same object again does nothing, while an equal but
        // separate object is bound in full.
        if (newsItem == i) {
            return;
        }

        setVisibility(View.VISIBLE);
        newsItem = (NewsItem) i;
        // Registers this container with PageRegistry under the item's scene, subscene and
        // uniqueId.
        PageRegistry.bind(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);

        // Each flag is on only when its key holds exactly "1"; a missing key, "0" or any other
        // value hides that part. With no extra JSON at all, every part is shown.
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

        // Must follow the assignment of newsItem, because adjustImageWidth measures through
        // getTemplate(), which returns newsItem.
        NewsItemBinder.loadImages(newsItem, getContext(), imageView, null, null);
        adjustImageWidth();
        infoRowView = NewsItemBinder.bindInfoRow(newsItem, getContext(), infoRow, fromIcon, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, infoRowView,sceneRStyle);
        NewsItemBinder.bindTitleWithTags(newsItem, getContext(), titleView,this,rootLayout,bottomGroup,infoRow,timeView,ignoreView, sourceView,sceneRStyle);
        // Jump data is filled in before the click listeners are attached to the root, ignore and
        // title views.
        NewsItemBinder.setDefaultJumpData(newsItem, getContext());
        NewsItemBinder.bindClickListeners(newsItem, getContext(), rootLayout, ignoreView, titleView, this);



        // The badge is hidden when imageNum is null, empty or "0"; otherwise "5" stays "5", and
        // any value of three or more characters, such as "120", is shown as "99" through the
        // news_imagenum format.
        if (imageNumView != null) {
            if (newsItem != null && !TextUtils.isEmpty(newsItem.imageNum) && !newsItem.imageNum.equals("0")) {
                String num = newsItem.imageNum;
                //三位数以上显示99
                if (num.length()>=3){
                    num="99";
                }
                imageNumView.setText(getContext().getString(R.string.news_imagenum, num));
                Drawable drawableEnd = getContext().getResources().getDrawable(R.drawable.newssdk_app_atlas_icon);
                // setCompoundDrawables draws using the drawable's existing bounds, so they are set
                // to its minimum size first or the icon could have empty bounds and not show.
                drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
                imageNumView.setCompoundDrawables(drawableEnd, null, null, null);
                imageNumView.setVisibility(View.VISIBLE);
            } else {
                imageNumView.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Sizes the image's parent column from the ratio of the item's text width to 70dp; for
     * example, if 70dp is 140px and the text width is 238px, the ratio is 1.7 and the column gets
     * a fixed width, while 200px (about 1.43) leaves it weighted. The parent's layout params must
     * be LinearLayout.LayoutParams for the cast to succeed.
     */
    private void adjustImageWidth() {
        float widthInPx = NewsItemBinder.getTextWidth(getContext(),getTemplate());
        float width70DpInPx = DensityUtils.dipToPx(getContext(), 70);
        if (widthInPx / width70DpInPx >= 1.7) {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            // Fixed width of 16 times 7dp, that is 112dp, with weight 0 so the column no longer
            // stretches.
            imageLayoutParams.width = 16 * DensityUtils.dipToPx(getContext(), 7);
            imageLayoutParams.weight=0;
        } else {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            // Width 0 with weight 1 makes the LinearLayout give the column its weighted share of
            // the spare space.
            imageLayoutParams.width = 0;
            imageLayoutParams.weight=1;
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

    /**
     * Returns false, so this card never handles the back press itself.
     */
    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {
        // Rebinds only the publish time text from the stored item.
        NewsItemBinder.bindPublishTime(newsItem, getContext(), timeView,sceneRStyle);
    }

    @Override
    public void onFocus(boolean focus) {

    }

    @Override
    public void onThemeChanged() {
        //换肤时 重新加载title颜色,文字颜色
        NewsItemBinder.bindTitleWithTags(newsItem, getContext(), titleView,this, rootLayout,bottomGroup,infoRow,timeView, ignoreView, sourceView,sceneRStyle);
        // After the title and tags are rebound, source, comment and time go back to the default
        // text color for the current sceneRStyle.
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);

    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the single image through the same call updateView uses, with the other two image
        // slots left null.
        NewsItemBinder.loadImages(newsItem, getContext(), imageView,null,null);
    }


}
