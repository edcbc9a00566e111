/*
 * Feeds a list that mixes card templates with rows specific to this page: comments, a read-more
 * footer, an empty-comment placeholder, related videos and tag titles. getItemViewType puts card
 * templates in CardViewFactory's own type range and gives the five extra rows fixed types just
 * above it. getView branches on that type and reuses convertView as the list recycles rows of the
 * same type. Rows are tinted from the TypedArray named by themeStyle, and show or impression
 * reports are sent at most once per item through flags stored on the items themselves.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.ui.common.DividerContainer;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.video.view.RelateVideoView;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.impl.ContainerRelateNews;

import java.util.Collection;
import java.util.List;

public class ChannelListAdapter extends SimpleBaseAdapter<Object> {

    private Context context;
    private String docId;
    private String channelId;

    /**
     * Only stored and returned here; defaults to 1.
     */
    private int displayMode = 1;

    /**
     * Array resource id passed to obtainTypedArray for every theme colour lookup in getView, and
     * handed on to comment and video rows.
     */
    private int themeStyle;


    /**
     * Row model for the footer. It gets the footer type only when title equals the literal checked
     * in getItemViewType, and reported makes the show report fire once per instance even when the
     * row is bound again.
     */
    public static class ReadMoreItem {
        /**
         * Optional; when null, the show report uses a newly constructed SceneCommData.
         */
        public SceneCommData sceneData;
        public String title;
        public boolean reported;

        public ReadMoreItem(String title) {
            this.title = title;
        }
    }


    public ChannelListAdapter(Context context, List<Object> items, String docId, String channelId, int themeStyle) {
        super(items);
        this.context = context;
        this.docId = docId;
        this.channelId = channelId;
        this.themeStyle = themeStyle;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getDisplayMode() {
        return displayMode;
    }

    @Override
    public int getViewTypeCount() {
        return CardViewFactory.getViewTypeCount() + 6;//6个自定义type;
    }

    /**
     * With N = CardViewFactory.getViewTypeCount(), the custom rows get N+1 for a comment, N+2 for
     * the read-more footer, N+3 for the placeholder string, N+4 for a related video and N+5 for a
     * string prefixed "tagTip_". Templates get their own CardViewFactory type. Null items,
     * ReadMoreItems with another title and any other object fall back to the superclass type.
     */
    @Override
    public int getItemViewType(int position) {
        Object itemData = getItem(position);
        if (itemData == null) {
            return super.getItemViewType(position);
        }

        if (itemData instanceof InfoCommentData) {
            return CardViewFactory.getViewTypeCount() + 1;
        }

        // Matched with equals against the literal, so any String item with exactly this text
        // becomes the empty-comment row.
        if ("暂无评论".equals(itemData)) {
            return CardViewFactory.getViewTypeCount() + 3;
        }

        if (itemData instanceof ReadMoreItem) {
            if ("查看更多".equals(((ReadMoreItem) itemData).title)) {
                return CardViewFactory.getViewTypeCount() + 2;
            }
        } else if (itemData instanceof RelateVideoItem) {
            return CardViewFactory.getViewTypeCount() + 4;
        } else if (itemData instanceof BaseTemplate) {
            return CardViewFactory.getViewType((BaseTemplate) itemData);
        } else if (itemData instanceof String && itemData.toString().startsWith("tagTip_")) {
            return CardViewFactory.getViewTypeCount() + 5;
        }

        return super.getItemViewType(position);
    }

    /**
     * Returns the offset above N, which is 1 to 5 for the custom rows and matches the cases in
     * getView.
     */
    public int getRelativeViewType(int position) {
        return getItemViewType(position) - CardViewFactory.getViewTypeCount();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View resultView;
        int itemType = getItemViewType(position);
        // Strictly greater than N, so only the custom rows take this branch; every other item is
        // cast to BaseTemplate below.
        if (itemType > CardViewFactory.getViewTypeCount()) {
            switch (itemType - CardViewFactory.getViewTypeCount()) {
                case 1: {
                    InfoCommentItemView itemView = null;
                    // A recycled view of the same type is reused and only bound again with the doc
                    // id, channel id, comment and theme.
                    if (convertView == null) {
                        itemView = InfoCommentItemView.create(context);
                        resultView = itemView;
                    } else {
                        resultView = convertView;
                        itemView = (InfoCommentItemView) convertView;
                    }
                    InfoCommentData commentItem = (InfoCommentData) getItem(position);
                    itemView.setCommentItemData(docId, channelId, commentItem, themeStyle);
                    break;
                }
                case 2:
                    if (convertView == null) {
                        resultView = View.inflate(context, R.layout.newssdk_view_relate_morefooter, null);
                    } else {
                        resultView = convertView;
                    }
                    ReadMoreItem readMoreItem = (ReadMoreItem) getItem(position);
                    // The reported flag lives on the item, so scrolling the footer off and back
                    // does not report it again.
                    if (readMoreItem != null && !readMoreItem.reported) {
                        readMoreItem.reported = true;
                        SceneCommData sceneData = new SceneCommData();
                        if (readMoreItem.sceneData != null) {
                            sceneData = readMoreItem.sceneData;
                        }
                        ReportHelper.reportShowRaw(context, sceneData.scene, sceneData.subscene, sceneData.referScene, sceneData.referSubscene, sceneData.stype, "read_more", "t_detail", "", "");
                    }
                    break;
                case 3:
                    if (convertView == null) {
                        // Built in code rather than inflated; AbsListView.LayoutParams make it
                        // full width, with 20dp of padding above and below.
                        EmptyCommentView emptyCommentView = new EmptyCommentView(context);
                        emptyCommentView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                        emptyCommentView.setPadding(0, DensityUtils.dpToPx(context, 20), 0, DensityUtils.dpToPx(context, 20));
                        resultView = emptyCommentView;
                    } else {
                        resultView = convertView;
                    }
                    break;
                case 4:
                    RelateVideoView videoView = null;
                    if (convertView == null) {
                        videoView = RelateVideoView.create(context);
                        resultView = videoView;
                    } else {
                        resultView = convertView;
                        videoView = (RelateVideoView) convertView;
                    }
                    RelateVideoItem videoItem = (RelateVideoItem) getItem(position);
                    videoView.setRelateVideoData(videoItem, themeStyle);
                    break;
                case 5:
                    // Strips the prefix, so an item "tagTip_abc" shows "abc".
                    String tagTitle = getItem(position).toString().substring("tagTip_".length());
                    if (convertView == null) {
                        resultView = View.inflate(context, R.layout.newssdk_view_tagtitle, null);
                    } else {
                        resultView = convertView;
                    }
                    TextView textView = (TextView) resultView.findViewById(R.id.webnative_tag_title);
                    textView.setText(tagTitle);

                    // The title text, the plain divider and the emphasised divider take theme
                    // colours; the hex values apply only when the theme lacks the attribute.
                    TypedArray array = context.getResources().obtainTypedArray(themeStyle);
                    if (array != null) {
                        textView.setTextColor(array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_text, 0x212121));

                        int dividerColor = 0xE7E7E7;
                        dividerColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_divider, dividerColor);
                        resultView.findViewById(R.id.webnative_tag_divider).setBackgroundColor(dividerColor);

                        dividerColor = 0x19B955;
                        dividerColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_tag_title_divider_force, dividerColor);
                        resultView.findViewById(R.id.webnative_tag_divider_force).setBackgroundColor(dividerColor);
                        array.recycle();


                    }

                    break;

                // Any other type above N gets an empty View.
                default:
                    resultView = new View(context);
                    break;
            }

            // Applied after the switch, so every custom row, new or reused, gets the theme's
            // adapter background.
            TypedArray array = context.getResources().obtainTypedArray(themeStyle);
            if (array != null) {
                int adapterBg = 0xFFFFFF;
                adapterBg = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_adapter_bg, adapterBg);
                resultView.setBackgroundColor(adapterBg);
                array.recycle();
            }
        } else {
            // Card rows: a new view is created from the template and may be wrapped, while a
            // recycled one is bound again with updateView.
            BaseTemplate data = (BaseTemplate) getItem(position);

            if (convertView == null) {
                ThemedContainerView nativeView = CardViewFactory.createView(context, data);
                TypedArray array = context.getResources().obtainTypedArray(themeStyle);
                if (array != null) {
                    int adapterBg = 0xFFFFFF;
                    adapterBg = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_adapter_bg, adapterBg);
                    nativeView.setBackgroundColor(adapterBg);
                    array.recycle();
                }
                resultView = nativeView;

                if (data != null) {
                    // Items from the news info page's ad subscene get 5dp top and bottom margins
                    // inside a DividerContainer whose background takes the ad divider colour, so
                    // that colour fills the gaps.
                    if (data.scene == NewsSDK.getNewsInfoPageScene() && data.subscene == NewsSDK.getNewsInfoPageSubsceneAd()) {
                        DividerContainer container = new DividerContainer(context);
                        int dividerColor = Color.parseColor("#f7f7f7");
                        array = context.getResources().obtainTypedArray(themeStyle);
                        if (array != null) {
                            dividerColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_ad_divider, 0xf7f7f7);
                            array.recycle();
                        }
                        container.setBackgroundColor(dividerColor);

                        int padding = DensityUtils.dpToPx(context, 5.0F);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = params.topMargin = padding;
                        nativeView.setLayoutParams(params);
                        container.setContainerBase(nativeView);
                        resultView = container;
                    } else if (data instanceof AppTemplate || data instanceof MvTemplate) {
                        DividerContainer container = new DividerContainer(context);
                        int dividerColor = Color.parseColor("#e8e8e8");
                        array = context.getResources().obtainTypedArray(themeStyle);
                        if (array != null) {
                            dividerColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xe8e8e8);
                            array.recycle();
                        }
                        int marginLeft = (int) context.getResources().getDimension(R.dimen.cantiner_padding_left);
                        container.setBottomDivider(true, dividerColor, marginLeft);
                        container.setContainerBase(nativeView);
                        resultView = container;
                    }
                }

            } else {
                // A recycled row may be the bare card or its DividerContainer wrapper, so both are
                // bound again through updateView; any other view is returned as it is.
                if (convertView instanceof ThemedContainerView) {
                    resultView = convertView;
                    ((ThemedContainerView) resultView).updateView(data);
                } else if (convertView instanceof DividerContainer) {
                    resultView = convertView;
                    ((DividerContainer) resultView).updateView(data);
                } else {
                    resultView = convertView;
                }
            }

            // The flag is set on the template after reporting, so each App or Mv item reports one
            // page view however often it is bound.
            if (data instanceof AppTemplate || data instanceof MvTemplate) {
                if (!data.impressionReported) {
                    ReportHelper.reportPv(context, data, null);
                    data.impressionReported = true;
                }
            }

            // Related-news rows report once per item. They then call setDividerLength(false) when
            // the next item is null or not RelateNewsData, that is, for the last row in a run of
            // related news.
            if (resultView instanceof ContainerRelateNews) {
                if (!((RelateNewsData) data).impressionReported) {
                    ((RelateNewsData) data).impressionReported = true;
                    ReportHelper.reportAdShowTagged(context, data, "relate", "t_detail", ((RelateNewsData) data).reportExtra, "&channel=relate");
                }

                RelateNewsData nextData = null;
                Object nextItem = getItem(position + 1);
                if (nextItem != null && nextItem instanceof RelateNewsData) {
                    nextData = (RelateNewsData) nextItem;
                }

                if (nextData == null) {
                    ((ContainerRelateNews) resultView).setDividerLength(false);
                }
            }
        }

        return resultView;
    }

    @Override
    public <E> void addAll(Collection<E> items) {
        super.addAll(items);
    }

}
