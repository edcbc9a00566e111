/*
 * A themed feed card that shows one news item as a title, one image, an info row and a duration
 * badge read from the item's extra string. initView inflates the layout and caches the child
 * views, and must run before updateView, which binds into them. updateView stores the item,
 * derives four info-row flags from its extra JSON, loads the image, sizes the image column from
 * the text width and binds title, tags, jump data and click handling through NewsItemBinder. The
 * badge is filled by parsing the extra string as JSON and reading totalTimeStr. onTimer,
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

import org.json.JSONObject;

public class ContainerNews8 extends ThemedContainerView {
    /**
     * Bound item; updateView compares it by reference to skip rebinding, and getTemplate returns
     * it, so it is null before the first bind.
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
     * Info-row flags, recomputed on each bind and passed to bindInfoRow.
     */
    private boolean showFromIcon;
    private boolean showFrom;
    private boolean showTime;
    private boolean showComment;
    /**
     * Last value returned by bindInfoRow; passed into the next call and replaced by its result.
     */
    private View infoRowView;
    private TextView imageNumView;
    private LinearLayout bottomGroup;

    public ContainerNews8(Context context, BaseTemplate item) {
        super(context, item);
    }

    public ContainerNews8(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews8(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate i) {
        inflate(getContext(), R.layout.newssdk_container_news_8, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_8);
        titleView = (TextView) findViewById(R.id.news_title_8);
        imageView = (ImageView) findViewById(R.id.news_image_8A);
        infoRow = (LinearLayout) findViewById(R.id.news_display_8);
        fromIcon = (ImageView) findViewById(R.id.news_fromicon_8);
        sourceView = (TextView) findViewById(R.id.news_source_8);
        commentView = (TextView) findViewById(R.id.news_comment_8);
        timeView = (TextView) findViewById(R.id.news_time_8);
        imageNumView = (TextView) findViewById(R.id.news_imagenum_8);
        ignoreView = findViewById(R.id.news_ignore_8);
        bottomGroup=(LinearLayout)findViewById(R.id.news_bottom_group);
    }

    @Override
    public void updateView(BaseTemplate i) {
        // Null or non-NewsItem input is ignored and the current content stays.
        if (i == null || !(i instanceof NewsItem)) {
            return;
        }

        // Only the same object is skipped; a separate object with equal data is bound in full.
        if (newsItem == i) {
            return;
        }

        setVisibility(View.VISIBLE);
        newsItem = (NewsItem) i;
        // Registers this card with PageRegistry under the item's scene, subscene and uniqueId.
        PageRegistry.bind(newsItem.scene, newsItem.subscene, newsItem.uniqueId, this);

        // A flag is set only when its key's value is exactly "1"; missing keys or other values
        // clear it. With no extraJson every part is shown.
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

        NewsItemBinder.loadImages(newsItem, getContext(), imageView,null,null);
        // Must follow the assignment of newsItem, since adjustImageWidth measures through
        // getTemplate().
        adjustImageWidth();
        infoRowView = NewsItemBinder.bindInfoRow(newsItem, getContext(), infoRow, fromIcon, sourceView, timeView, commentView, showFromIcon, showFrom, showTime, showComment, infoRowView,sceneRStyle);
        NewsItemBinder.bindTitleWithTags(newsItem, getContext(), titleView,this,rootLayout,bottomGroup,infoRow,timeView,ignoreView, sourceView,sceneRStyle);
        // Sets jump data with the value 3 and null, before the click listeners are attached.
        NewsItemBinder.setJumpData(newsItem,3,null);
        NewsItemBinder.bindClickListeners(newsItem, getContext(), rootLayout, ignoreView, titleView, this);



        if (imageNumView != null) {
            // An empty or missing extra string hides the badge straight away.
            if (newsItem != null && !TextUtils.isEmpty(newsItem.getExtraString())) {
                String totalTimeStr=null;
                // Hidden first, so the badge only ends up visible when the JSON parses and
                // totalTimeStr is non-empty; a parse failure is swallowed by the catch and leaves
                // it hidden.
                imageNumView.setVisibility(View.GONE);
                try {
                    JSONObject jo=new JSONObject(newsItem.getExtraString());
                    if (jo!=null){
                        totalTimeStr=jo.optString("totalTimeStr");
                        if (!TextUtils.isEmpty(totalTimeStr)){
                            //单位数分钟补0
                            if(totalTimeStr.indexOf(":")==1){
                                totalTimeStr="0"+totalTimeStr;
                            }
                            imageNumView.setText(totalTimeStr);
                            Drawable drawableEnd = getContext().getResources().getDrawable(R.drawable.newssdk_icon_play_small);
                            // setCompoundDrawables uses the drawable's existing bounds, so they
                            // are set to its minimum size first or the play icon could draw with
                            // empty bounds.
                            drawableEnd.setBounds(0, 0, drawableEnd.getMinimumWidth(), drawableEnd.getMinimumHeight());
                            imageNumView.setCompoundDrawables(drawableEnd, null, null, null);
                            imageNumView.setVisibility(View.VISIBLE);
                        }
                    }

                } catch (Throwable e) {
                }
            } else {
                imageNumView.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Sizes the image's parent column from the text width divided by 70dp: a ratio of 1.7 or more,
     * such as 238px against a 70dp of 140px, gives a fixed column, while a smaller ratio, such as
     * 200px (about 1.43), leaves it weighted. The parent's layout params must be
     * LinearLayout.LayoutParams for the cast to hold.
     */
    private void adjustImageWidth() {
        float widthInPx = NewsItemBinder.getTextWidth(getContext(),getTemplate());
        float width70DpInPx = DensityUtils.dipToPx(getContext(), 70);
        if (widthInPx / width70DpInPx >= 1.7) {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            // Fixed width of 16 times 7dp, or 112dp, with weight 0 so the column stops stretching.
            imageLayoutParams.width = 16 * DensityUtils.dipToPx(getContext(), 7);
            imageLayoutParams.weight=0;
        } else {
            LinearLayout.LayoutParams imageLayoutParams = (LinearLayout.LayoutParams) ((View) imageView.getParent()).getLayoutParams();
            // Width 0 with weight 1 lets the LinearLayout give the column its weighted share of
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

    @Override
    public boolean onBackPressed() {
        // Returns false, so the back press is left to other handlers.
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
        NewsItemBinder.bindTitleWithTags(newsItem, getContext(), titleView,this, rootLayout,bottomGroup,infoRow,timeView, ignoreView, sourceView,sceneRStyle);
        // After the title and tags are rebound, source, comment and time go back to the default
        // text color for the current sceneRStyle.
        NewsItemBinder.applyDefaultTextColor(getContext(), sourceView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), commentView, sceneRStyle);
        NewsItemBinder.applyDefaultTextColor(getContext(), timeView, sceneRStyle);

    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Reloads the single image with the same call updateView uses, the other two slots null.
        NewsItemBinder.loadImages(newsItem, getContext(), imageView,null,null);
    }



}
