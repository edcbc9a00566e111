/*
 * Adapts a mixed list into the rows of the video detail list: comment rows, related-video rows, a
 * "more" footer, an empty-comment placeholder, and card rows built by CardViewFactory.
 * getItemViewType sorts each item by its runtime class, or by its string value, into a type
 * number. getView branches on that number to build or reuse the right view and paint its theme
 * colors. The NewsItem fields copied in the constructor feed the one-time show reports sent for
 * related videos. setPageInfo must run before comment rows are bound, since those rows receive
 * pageId and pageUrl.
 */
package com.qihoo360.newssdk.video.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateVideoItem;
import com.qihoo360.newssdk.comment.InfoCommentItemView;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ui.common.DividerContainer;
import com.qihoo360.newssdk.ui.common.EmptyCommentView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.video.view.RelateVideoView;
import com.qihoo360.newssdk.video.widget.SimpleBaseAdapter;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;

import java.util.Collection;
import java.util.List;

public class VideoDetailAdapter extends SimpleBaseAdapter<Object> {
    private Context context;
    /**
     * scene, subscene, category and source are copied from the NewsItem's scene, subscene,
     * referScene and referSubscene, and are sent only in the related-video show report.
     */
    private int scene;
    private int subscene;
    private int category;
    private int source;
    private String config;
    private String pageId;
    private String pageUrl;
    private int themeRes;
    /**
     * itemCount is only stored and returned here; getView and the view-type methods never read it.
     */
    private int itemCount;

    public VideoDetailAdapter(Context c, List<Object> data, NewsItem pageInfoItem, int themeRes) {
        super(data);
        this.context = c;
        scene = pageInfoItem.scene;
        subscene = pageInfoItem.subscene;
        category = pageInfoItem.referScene;
        source = pageInfoItem.referSubscene;
        config = pageInfoItem.stype;
        this.themeRes = themeRes;
    }

    public void setPageInfo(String pageId, String pageUrl) {
        this.pageId = pageId;
        this.pageUrl = pageUrl;
    }

    public void setItemCount(int itemCount) {
        this.itemCount = itemCount;
    }

    public int getItemCount() {
        return itemCount;
    }

    @Override
    public <E> void addAll(Collection<E> items) {
        super.addAll(items);
    }

    /**
     * The four extra row kinds sit at offsets 1 to 4 above the factory's count, so the largest
     * type is getTypeCount()+4; adding 5 keeps every type below the reported count, as the list
     * widget requires.
     */
    public int getViewTypeCount() {
        return CardViewFactory.getTypeCount() + 5;
    }

    @Override
    public int getItemViewType(int i) {
        // With a factory count of 30, comments map to 31, related videos to 32, other strings to
        // 33 and the "暂无评论" placeholder to 34; templates keep the factory's own type.
        Object item = getItem(i);
        if (item instanceof RelateVideoItem) {
            return CardViewFactory.getTypeCount()+2;
        } else if (item instanceof InfoCommentData) {
            return CardViewFactory.getTypeCount()+1;
        } else if ("暂无评论".equals(item)) {
            return CardViewFactory.getTypeCount()+4;
        } else if (item instanceof String && !"暂无评论".equals(item)) {
            return CardViewFactory.getTypeCount()+3;
        }else if (item instanceof BaseTemplate) {
            return CardViewFactory.getViewType((BaseTemplate) item);
        }
        // Items of any other class fall back to the superclass type and then take the template
        // branch of getView.
        return super.getItemViewType(i);
    }

    /**
     * For the four extra row kinds this yields the offset 1 to 4, for example 32 - 30 = 2 for a
     * related video.
     */
    public int getContentViewType(int position) {
        return getItemViewType(position) - CardViewFactory.getTypeCount();
    }

    public View getView(int position, View view, ViewGroup parent) {
        int viewType = getItemViewType(position);
        // Only types strictly above the factory count are extra rows; everything else is treated
        // as a BaseTemplate card and cast to it.
        if (viewType > CardViewFactory.getTypeCount()) {
            switch (viewType-CardViewFactory.getTypeCount()) {
                case 1:
                    InfoCommentItemView infoCommentItemView = null;
                    // A recycled view is only ever handed back for the same type, so casting the
                    // non-null view to the matching class holds.
                    if (view == null) {
                        infoCommentItemView = InfoCommentItemView.create(context);
                        view = infoCommentItemView;
                    }else {
                        infoCommentItemView = (InfoCommentItemView)view;
                    }
                    InfoCommentData infoCommentData = (InfoCommentData) getItem(position);
                    infoCommentItemView.setCommentItemData(pageId,pageUrl,infoCommentData,themeRes);
                    break;
                case 2:
                    RelateVideoView relateVideoView = null;
                    if (view == null) {
                        relateVideoView = RelateVideoView.create(context);
                        view = relateVideoView;
                    }else {
                        relateVideoView = (RelateVideoView) view;
                    }
                    relateVideoView.setRelateVideoData((RelateVideoItem) getItem(position),themeRes);
                    // The reported flag lives on the item itself, so rebinding the same item while
                    // scrolling sends its show report once.
                    if(getItem(position) != null && !((RelateVideoItem) getItem(position)).reported) {
                        ReportHelper.reportShowRaw(context, scene, subscene, category, source, config, "relate", "v_detail", ((RelateVideoItem) getItem(position)).itemId, null);
                        ((RelateVideoItem) getItem(position)).reported = true;
                    }
                    break;
                case 3:
                    if(view == null){
                        view = View.inflate(context, R.layout.newssdk_view_relate_morefooter, null);
                    }
                    // The divider color comes from the theme array, and 0xe8e8e8 is the fallback;
                    // the array is recycled after use.
                    TypedArray relateTa = context.getResources().obtainTypedArray(themeRes);
                    if (relateTa != null) {
                        int relateDividerColor = relateTa.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider,0xe8e8e8);
                        View relateDivider = view.findViewById(R.id.newssdk_relate_morefooter_divider);
                        relateDivider.setBackgroundColor(relateDividerColor);
                        relateTa.recycle();
                    }
                    break;
                case 4:
                    // The placeholder has no data, so it is built once with 20dp padding above and
                    // below and is reused unchanged.
                    if (view == null) {
                        view = new EmptyCommentView(context);
                        view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        view.setPadding(0, DensityUtils.dip2px(context, 20.0f), 0, DensityUtils.dip2px(context, 20.0f));
                    }
                    break;
            }
            // Every extra row gets the theme background on each bind, including reused views.
            TypedArray ta = context.getResources().obtainTypedArray(themeRes);
            if (ta != null) {
                view.setBackgroundColor(ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_video_adapter_bg, 0xffffff));
                ta.recycle();
            }
        }else {
            // A new card view is wrapped in a DividerContainer only for an ad on the video info
            // page or for App and Mv templates; other templates return the bare card.
            BaseTemplate baseTemplate = (BaseTemplate) getItem(position);
            if (view == null) {
                ThemedContainerView baseView = CardViewFactory.createView(context,baseTemplate);
                view = baseView;
                if (baseTemplate != null) {
                    if (baseTemplate.scene == NewsSDK.getVideoInfoPageScene() && baseTemplate.subscene == NewsSDK.getVideoInfoPageSubsceneAd()) {
                        // An ad card gets 5dp top and bottom margins inside a container whose
                        // background is the theme divider color, which shows as bands above and
                        // below the card.
                        int padding = DensityUtils.dip2px(context, 5.0f);
                        baseView.setBackgroundColor(0xffffffff);
                        DividerContainer dividerContainer = new DividerContainer(context);
                        int divColor = Color.parseColor("#f7f7f7");
                        TypedArray ta = context.getResources().obtainTypedArray(themeRes);
                        if (ta != null) {
                            divColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_ad_divider, 0xf7f7f7);
                            ta.recycle();
                        }
                        dividerContainer.setBackgroundColor(divColor);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        params.bottomMargin = padding;
                        params.topMargin = padding;
                        baseView.setLayoutParams(params);
                        dividerContainer.setContainerBase(baseView);
                        view = dividerContainer;
                    }else if (baseTemplate instanceof AppTemplate || baseTemplate instanceof MvTemplate) {
                        DividerContainer dividerContainer = new DividerContainer(context);
                        int divColor = Color.parseColor("#e8e8e8");
                        TypedArray ta = context.getResources().obtainTypedArray(themeRes);
                        if (ta != null){
                            divColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_news_native_webview_apull_divider, 0xe8e8e8);
                            ta.recycle();
                        }
                        // App and Mv cards get only a bottom divider, inset by the
                        // cantiner_padding_left dimension.
                        dividerContainer.setBottomDivider(true, divColor, (int) context.getResources().getDimension(R.dimen.cantiner_padding_left));
                        dividerContainer.setContainerBase(baseView);
                        view = dividerContainer;
                    }
                }
            } else {
                // A reused view may be the bare card or its wrapper, so both are updated.
                if (view instanceof ThemedContainerView) {
                    ((ThemedContainerView) view).updateView(baseTemplate);
                } else if (view instanceof DividerContainer) {
                    ((DividerContainer) view).updateView(baseTemplate);
                }
            }
            // A page-view report is sent once per App or Mv template, guarded by the template's
            // impressionReported flag, whether the view is new or reused.
            if (baseTemplate instanceof AppTemplate || baseTemplate instanceof MvTemplate) {
                if(!baseTemplate.impressionReported) {
                    ReportHelper.reportPv(context, baseTemplate, null);
                    baseTemplate.impressionReported = true;
                }
            }
        }
        return view;
    }
}
