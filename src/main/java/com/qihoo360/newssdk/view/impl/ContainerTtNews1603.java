/*
 * Shows a NewsItem as a card with a title above three pictures, followed by source, comment count
 * and time. initView inflates the layout, caches the views and sets the open-article tap on
 * rootView. updateView fills the views from each NewsItem and keeps it in news. The tap handler
 * and the ignore button both read news when tapped, so they act on the last bound item. The tap
 * marks the item with nativeTextStyle 1 and persists it, and updateView turns that flag into the
 * title color on each bind.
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

public class ContainerTtNews1603 extends ThemedContainerView {
    private ViewGroup rootView;
    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private ImageView imageView1;
    private ImageView imageView2;
    private ImageView imageView3;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private TextView titleView;
    private View ignoreView;
    /**
     * Item from the last updateView call that got a NewsItem; null before that, and read by
     * getTemplate and both tap handlers.
     */
    private NewsItem news;

    public ContainerTtNews1603(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerTtNews1603(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerTtNews1603(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1603, this);
        rootView = (ViewGroup) findViewById(R.id.tt_news_root_layout_3);
        titleView = (TextView) findViewById(R.id.tt_news_title_3);
        imageView1 = (ImageView) findViewById(R.id.tt_news_image_3A);
        imageView2 = (ImageView) findViewById(R.id.tt_news_image_3B);
        imageView3 = (ImageView) findViewById(R.id.tt_news_image_3C);
        displayLayout = (LinearLayout) findViewById(R.id.tt_news_display_3);
        fromIconView = (ImageView) findViewById(R.id.tt_news_fromicon_3);
        sourceView = (TextView) findViewById(R.id.tt_news_source_3);
        commentView = (TextView) findViewById(R.id.tt_news_comment_3);
        timeView = (TextView) findViewById(R.id.tt_news_time_3);
        ignoreView = findViewById(R.id.tt_news_ignore_3);

        // Needs news bound by updateView before the first tap, since it dereferences it. It
        // launches the article, reports the click, then records the clicked state.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getContext(), news.articleUrl, news);
                ReportHelper.reportClick(NewsSDK.getContext(), news, null);
                // The flag and the title color change together, matching what updateView draws for
                // a clicked item; persistItemForce stores the flag for later binds.
                news.nativeTextStyle = 1;
                titleView.setTextColor(-7895161);
                ItemCache.persistItemForce(news);
            }
        });

    }

    @Override
    public void updateView(BaseTemplate template) {
        // Null or non-NewsItem templates are skipped and the card keeps showing its earlier item.
        if (template != null && template instanceof NewsItem) {
            news = (NewsItem) template;
            // an ignored card was hidden; a recycled one shows again
            rootView.setVisibility(VISIBLE);
            titleView.setText(news.title);
            // Each of the three image slots is filled on its own from imageList by position. A
            // list of two entries fills imageView1 and imageView2 and leaves imageView3 untouched.
            // A null entry skips only its own slot. All three slots use the Alt color options with
            // the item's scene and subscene.
            if (news != null && news.imageList != null) {
                if (news.imageList.size() >= 1 && news.imageList.get(0) != null) {
                    ImageDisplayer.getInstance().display(news.imageList.get(0).url, imageView1, ImageDisplayOptions.getColorOptionsAlt(getContext()), news.scene, news.subscene);
                }
                if (news.imageList.size() >= 2 && news.imageList.get(1) != null) {
                    ImageDisplayer.getInstance().display(news.imageList.get(1).url, imageView2, ImageDisplayOptions.getColorOptionsAlt(getContext()), news.scene, news.subscene);
                }
                if (news.imageList.size() >= 3 && news.imageList.get(2) != null) {
                    ImageDisplayer.getInstance().display(news.imageList.get(2).url, imageView3, ImageDisplayOptions.getColorOptionsAlt(getContext()), news.scene, news.subscene);
                }
            }
            sourceView.setText(news.source);
            String comment = Integer.toString(news.commentCount);
            // 超过一万时以“万”为单位显示，保留一位非零小数
            if (comment.length() > 4) {
                // The thousands digit becomes a single truncated decimal. 10000 gives "1" because
                // that digit is 0, 1350000 (seven digits) gives "135", and 67890 gives "6.7".
                if (comment.charAt(comment.length() - 4) != '0') {
                    comment = comment.substring(0, comment.length() - 4) + "." + comment.charAt(comment.length() - 4);
                } else {
                    comment = comment.substring(0, comment.length() - 4);
                }
                // The news_wan string is appended only to counts of five or more digits; shorter
                // counts are shown as plain numbers.
                comment += getContext().getString(R.string.news_wan);
            }

            commentView.setText(getContext().getString(R.string.news_comment, comment));
            // Replaced on every bind. It reads the news field when tapped and passes the item with
            // rootView and ignoreView to IgnorePopupHelper.
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), rootView, ignoreView, news, null);
                }
            });
            // Seconds are turned into milliseconds by multiplying by 1000 for Date and by
            // appending "000" to the text for TimeFormatter.format. That formatter receives the
            // "MM-dd HH:mm" string, and its result is shown. A behotTime of zero or less hides the
            // time view.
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
            // Set in both branches so a reused view drops the previous item's color; 1 marks a
            // clicked item.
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
