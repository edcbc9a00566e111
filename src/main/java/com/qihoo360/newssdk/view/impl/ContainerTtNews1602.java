/*
 * Shows a NewsItem as a card with one large picture under a title, plus source, comment count,
 * time and a play button for video items. initView inflates the layout, caches the child views and
 * puts the open-article tap on the container itself. updateView fills the views from each NewsItem
 * and stores it in news. Both tap handlers read news at the moment of the tap, so they act on the
 * last bound item. Tapping sets nativeTextStyle to 1 and persists the item, and the next
 * updateView maps that flag to the title color.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.request.tt.NewsItem;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IgnorePopupHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一大图+标题样式
 */
public class ContainerTtNews1602 extends ThemedContainerView {
    private ViewGroup rootView;
    private ImageView imageView;
    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private ImageView playButton;
    private TextView titleView;
    private View ignoreView;
    /**
     * Last NewsItem given to updateView; null until then, and read by getTemplate and both tap
     * handlers.
     */
    private NewsItem news;

    public ContainerTtNews1602(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerTtNews1602(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerTtNews1602(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1602, this);
        rootView = (ViewGroup) findViewById(R.id.tt_news_root_layout_4);

        playButton = (ImageView) findViewById(R.id.tt_news_video_playbtn);
        titleView = (TextView) findViewById(R.id.tt_news_title_4);
        imageView = (ImageView) findViewById(R.id.tt_news_image_4A);
        displayLayout = (LinearLayout) findViewById(R.id.tt_news_display_4);
        fromIconView = (ImageView) findViewById(R.id.tt_news_fromicon_4);
        sourceView = (TextView) findViewById(R.id.tt_news_source_4);
        commentView = (TextView) findViewById(R.id.tt_news_comment_4);
        timeView = (TextView) findViewById(R.id.tt_news_time_4);
        ignoreView = findViewById(R.id.tt_news_ignore_4);

        // Registered on this container rather than on rootView, so a tap anywhere on the card
        // opens the article. The handler dereferences news, so updateView must run first.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getContext(), news.articleUrl, news);
                ReportHelper.reportClick(NewsSDK.getContext(), news, null);
                // Marks the item clicked and recolors the title at once; persistItemForce keeps
                // the flag so later binds draw the same color.
                news.nativeTextStyle = 1;
                titleView.setTextColor(-7895161);
                ItemCache.persistItemForce(news);
            }
        });
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Templates that are null or not a NewsItem are skipped, leaving the earlier content and
        // news unchanged.
        if (template != null && template instanceof NewsItem) {
            news = (NewsItem) template;
            // an ignored card was hidden; a recycled one shows again
            rootView.setVisibility(VISIBLE);
            titleView.setText(news.title);
            // Only the first entry of largeImageList is used. If the list is null or empty, or the
            // entry is null, the image view is not touched. ImageDisplayer loads the URL with the
            // B color options plus the item's scene and subscene.
            if (news.largeImageList != null && news.largeImageList.size() > 0 && news.largeImageList.get(0) != null) {
                ImageDisplayer.getInstance().display(news.largeImageList.get(0).url, imageView, ImageDisplayOptions.getColorOptionsB(getContext()), news.scene, news.subscene);
            }
            sourceView.setText(news.source);
            String comment = Integer.toString(news.commentCount);
            // 超过一万时以“万”为单位显示，保留一位非零小数
            if (comment.length() > 4) {
                // The digit in the thousands place becomes one decimal, truncated. 158000 (six
                // digits) gives "15.8", while 230000 gives "23" because that digit is 0.
                if (comment.charAt(comment.length() - 4) != '0') {
                    comment = comment.substring(0, comment.length() - 4) + "." + comment.charAt(comment.length() - 4);
                } else {
                    comment = comment.substring(0, comment.length() - 4);
                }
                comment += getContext().getString(R.string.news_wan);
            }
            // Visibility is set in both branches, so a reused card never keeps the play button
            // from an earlier video item.
            if (news.hasVideo) {
                playButton.setVisibility(View.VISIBLE);
            } else {
                playButton.setVisibility(GONE);
            }
            commentView.setText(getContext().getString(R.string.news_comment, comment));
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), rootView, ignoreView, news, null);
                }
            });
            // behotTime is in seconds. Times 1000 gives milliseconds for Date, and the "000"
            // suffix gives the same value as text for TimeFormatter.format. The formatter receives
            // the "MM-dd HH:mm" string, and its return value is displayed. Values of zero or less
            // hide the time.
            if (news.behotTime > 0) {
                timeView.setVisibility(View.VISIBLE);
                DateFormat formatter = new SimpleDateFormat("MM-dd HH:mm");
                String time = formatter.format(new Date(news.behotTime * 1000));
                if (news.behotTime > 0) {
                    time = TimeFormatter.format(getContext(), news.behotTime + "000", time);
                }
                timeView.setText(time);
            } else {
                timeView.setVisibility(View.GONE);
            }
            // nativeTextStyle 1 is the clicked state and gets the click handler's color; any other
            // value gets the default color.
            if (news.nativeTextStyle == 1) {
                titleView.setTextColor(-7895161);
            } else {
                titleView.setTextColor(-13882324);
            }
        }
    }

    @Override
    public void onImageEnableChange(boolean enable) {

    }

    @Override
    public void onThemeChanged() {

    }

    /**
     * Null until a NewsItem has been bound.
     */
    @Override
    public BaseTemplate getTemplate() {
        return news;
    }
}
