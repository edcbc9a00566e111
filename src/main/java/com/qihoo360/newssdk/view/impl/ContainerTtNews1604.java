/*
 * Shows a NewsItem as a card with a title beside one picture, plus source, comment count and time.
 * initView inflates the layout, caches the child views and puts the open-article tap on rootView.
 * updateView fills those views from each NewsItem and stores the item in news. Both tap handlers
 * read that field when tapped, so they act on whatever item is bound. A tap sets nativeTextStyle
 * to 1 and persists the item, and updateView maps the flag to the title color on the next bind.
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
 * 标题+单图样式
 */
public class ContainerTtNews1604 extends ThemedContainerView {
    private ViewGroup rootView;
    private ImageView imageView;
    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView, timeView, commentView, titleView;
    private View ignoreView;
    /**
     * Last NewsItem passed to updateView; null before that, and read by getTemplate and both tap
     * handlers.
     */
    private NewsItem news;
    private LinearLayout bottomGroup;

    public ContainerTtNews1604(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerTtNews1604(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerTtNews1604(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1604, this);
        rootView = (ViewGroup) findViewById(R.id.tt_news_root_layout_2);
        titleView = (TextView) findViewById(R.id.tt_news_title_2);
        imageView = (ImageView) findViewById(R.id.tt_news_image_2A);
        displayLayout = (LinearLayout) findViewById(R.id.tt_news_display_2);
        fromIconView = (ImageView) findViewById(R.id.tt_news_fromicon_2);
        sourceView = (TextView) findViewById(R.id.tt_news_source_2);
        commentView = (TextView) findViewById(R.id.tt_news_comment_2);
        timeView = (TextView) findViewById(R.id.tt_news_time_2);
        ignoreView = findViewById(R.id.tt_news_ignore_2);
        bottomGroup = (LinearLayout) findViewById(R.id.tt_news_bottom_group);

        // Dereferences news, so an item must be bound before the first tap. Order: open the
        // article, report the click, then record and show the clicked state.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getContext(), news.articleUrl, news);
                ReportHelper.reportClick(NewsSDK.getContext(), news, null);
                // Updates the flag and the title color together; persistItemForce keeps the flag
                // so later binds draw the same color.
                news.nativeTextStyle = 1;
                titleView.setTextColor(-7895161);
                ItemCache.persistItemForce(news);
            }
        });
    }

    @Override
    public void updateView(BaseTemplate template) {
        // Null or non-NewsItem templates leave the card and news as they were.
        if (template != null && template instanceof NewsItem) {
            news = (NewsItem) template;
            // an ignored card was hidden; a recycled one shows again
            rootView.setVisibility(VISIBLE);
            titleView.setText(news.title);
            // The picture comes from middleImage alone. When it is null, the image view is not
            // updated. ImageDisplayer loads it with the Alt color options and the item's scene and
            // subscene.
            if (news.middleImage != null) {
                ImageDisplayer.getInstance().display(news.middleImage.url, imageView, ImageDisplayOptions.getColorOptionsAlt(getContext()), news.scene, news.subscene);
            }

            sourceView.setText(news.source);
            String comment = Integer.toString(news.commentCount);
            // 超过一万时以“万”为单位显示，保留一位非零小数
            if (comment.length() > 4) {
                // The thousands digit becomes one decimal, truncated, not rounded. 54321 gives
                // "5.4", 50321 gives "5", and 800 stays "800".
                if (comment.charAt(comment.length() - 4) != '0') {
                    comment = comment.substring(0, comment.length() - 4) + "." + comment.charAt(comment.length() - 4);
                } else {
                    comment = comment.substring(0, comment.length() - 4);
                }
                comment += getContext().getString(R.string.news_wan);
            }

            commentView.setText(getContext().getString(R.string.news_comment, comment));
            // Set again on every bind. It reads news at tap time and hands it, with rootView and
            // ignoreView, to IgnorePopupHelper.
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), rootView, ignoreView, news, null);
                }
            });
            // behotTime holds seconds. It is scaled by 1000 for Date, and "000" is appended to its
            // text for TimeFormatter.format. The "MM-dd HH:mm" string goes in as an argument, and
            // the returned text is shown. Zero or below hides the time view.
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
            // 1 is the clicked state and matches the click handler's color; both branches set a
            // color so a reused view starts fresh.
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
