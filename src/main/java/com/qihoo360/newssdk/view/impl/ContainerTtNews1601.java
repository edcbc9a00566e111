/*
 * Shows a NewsItem as a card with a title, source, comment count and time but no picture. initView
 * inflates the layout once, caches its child views and wires the tap that opens the article.
 * updateView then fills those views from each NewsItem it is given and keeps the item in news. The
 * tap sets nativeTextStyle to 1 and persists the item, and every later updateView turns that flag
 * back into the title color.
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

public class ContainerTtNews1601 extends ThemedContainerView {
    private ViewGroup rootView;
    private LinearLayout displayLayout;
    private ImageView fromIconView;
    private TextView sourceView;
    private TextView timeView;
    private TextView commentView;
    private TextView titleView;
    private View ignoreView;
    /**
     * Item from the latest updateView call that got a NewsItem; null until then, and read by
     * getTemplate and both click handlers when they fire.
     */
    private NewsItem news;

    public ContainerTtNews1601(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerTtNews1601(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerTtNews1601(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_tt_news_1601, this);
        rootView = (ViewGroup) findViewById(R.id.tt_news_root_layout_1);

        titleView = (TextView) findViewById(R.id.tt_news_title_1);
        displayLayout = (LinearLayout) findViewById(R.id.tt_news_display_1);
        fromIconView = (ImageView) findViewById(R.id.tt_news_fromicon_1);
        sourceView = (TextView) findViewById(R.id.tt_news_source_1);
        commentView = (TextView) findViewById(R.id.tt_news_comment_1);
        timeView = (TextView) findViewById(R.id.tt_news_time_1);
        ignoreView = findViewById(R.id.tt_news_ignore_1);

        // Dereferences news, so updateView must have bound an item before the first tap. The steps
        // run in this order: launch the article, report the click, then record the clicked state.
        rootView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.launch(getContext(), news.articleUrl, news);
                ReportHelper.reportClick(NewsSDK.getContext(), news, null);
                // The flag and the color change together, so the title already looks the way
                // updateView would draw a clicked item; persistItemForce stores the flag so later
                // binds keep it.
                news.nativeTextStyle = 1;
                titleView.setTextColor(-7895161);
                ItemCache.persistItemForce(news);
            }
        });
    }

    @Override
    public void updateView(BaseTemplate template) {
        // A null template or one of another type is skipped, leaving the previous item and its
        // views in place.
        if (template != null && template instanceof NewsItem) {
            news = (NewsItem) template;
            // an ignored card was hidden; a recycled one shows again
            rootView.setVisibility(VISIBLE);
            titleView.setText(news.title);
            sourceView.setText(news.source);
            String comment = Integer.toString(news.commentCount);
            // 超过一万时以“万”为单位显示，保留一位非零小数
            if (comment.length() > 4) {
                // The thousands digit becomes a single decimal, cut off rather than rounded. 12345
                // gives "1.2", 15999 gives "1.5", 20999 gives "2" because its thousands digit is
                // 0, and 9999 has only four digits so it is shown unchanged.
                if (comment.charAt(comment.length() - 4) != '0') {
                    comment = comment.substring(0, comment.length() - 4) + "." + comment.charAt(comment.length() - 4);
                } else {
                    comment = comment.substring(0, comment.length() - 4);
                }
                comment += getContext().getString(R.string.news_wan);
            }
            commentView.setText(getContext().getString(R.string.news_comment, comment));
            // A new listener is set on every bind and reads the news field when tapped, so it
            // always acts on the current item.
            ignoreView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.showIgnoreMenu(getContext(), rootView, ignoreView, news, null);
                }
            });
            // behotTime counts seconds. Multiplying by 1000 gives milliseconds for Date, and
            // appending "000" to its text gives the same millisecond value as a string, e.g.
            // 1500000000 becomes "1500000000000". The "MM-dd HH:mm" text is passed to
            // TimeFormatter.format, whose result is shown. Zero or negative hides the time view.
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
            // Both branches set a color so a reused view never keeps the previous item's title
            // color; 1 is the clicked state and uses the same color as the click handler.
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
