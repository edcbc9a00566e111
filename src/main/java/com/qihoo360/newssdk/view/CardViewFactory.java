package com.qihoo360.newssdk.view;

import android.content.Context;

import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.ImageTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.core.template.helper.ListLinker;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.view.impl.*;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the card (view.impl container) for a template: by its class and its type
 * (the ContainerConst code). Unmapped templates get no card (null) and the reserved view type.
 */
public class CardViewFactory {

    // dense view types: 28 ContainerNews, Mark, RelateNews, 7 App, 3 Mv, 2 ApullNews, 4 Activity, 4 TtNews, 2 MvSdk
    private static final int TYPE_MARK = 28;
    private static final int TYPE_RELATE_NEWS = 29;
    private static final int[] APP_TYPES = {8, 14, 20, 49, 51, 52, 58};
    private static final int TYPE_APP_BASE = 30;
    private static final int[] MV_TYPES = {505, 506, 509};
    private static final int TYPE_MV_BASE = 37;
    private static final int[] APULL_NEWS_TYPES = {1002, 1003};
    private static final int TYPE_APULL_NEWS_BASE = 40;
    private static final int[] ACTIVITY_TYPES = {1501, 1502, 1503, 1506};
    private static final int TYPE_ACTIVITY_BASE = 42;
    private static final int[] TT_NEWS_TYPES = {1601, 1602, 1603, 1604};
    private static final int TYPE_TT_NEWS_BASE = 46;
    private static final int[] MV_SDK_TYPES = {1701, 1702};
    private static final int TYPE_MV_SDK_BASE = 50;
    /** the reserved slot for templates without a card */
    private static final int TYPE_NONE = 52;
    private static final int TYPE_COUNT = 53;

    public static int getViewTypeCount() {
        return TYPE_COUNT;
    }

    public static int getTypeCount() {
        return getViewTypeCount();
    }

    public static int getViewType(BaseTemplate template) {
        if (template == null) {
            return TYPE_NONE;
        }
        if (template instanceof NewsItem) {
            if (template.marked) {
                return TYPE_MARK;
            }
            int n = template.type - ContainerConst.TYPE_NEWS_BASE;
            if ((n >= 1 && n <= 17) || (n >= 21 && n <= 26)) {
                return n - 1;
            }
            if (n == 28 || n == 29) {
                return n - 2;
            }
            return TYPE_NONE;
        }
        if (template instanceof AlbumTemplate) {
            if (template.type == ContainerConst.TYPE_NEWS_18 || template.type == ContainerConst.TYPE_NEWS_19) {
                return template.type - ContainerConst.TYPE_NEWS_BASE - 1;
            }
            return TYPE_NONE;
        }
        if (template instanceof ImageTemplate) {
            return template.type == ContainerConst.TYPE_NEWS_20 ? 19 : TYPE_NONE;
        }
        if (template instanceof RelateNewsData) {
            return TYPE_RELATE_NEWS;
        }
        if (template instanceof AppTemplate) {
            return indexOf(APP_TYPES, template.type, TYPE_APP_BASE);
        }
        if (template instanceof MvTemplate) {
            return indexOf(MV_TYPES, template.type, TYPE_MV_BASE);
        }
        if (template instanceof NewsTemplate) {
            return indexOf(APULL_NEWS_TYPES, template.type, TYPE_APULL_NEWS_BASE);
        }
        if (template instanceof ActivityTemplate) {
            return indexOf(ACTIVITY_TYPES, template.type, TYPE_ACTIVITY_BASE);
        }
        if (template instanceof com.qihoo360.newssdk.request.tt.NewsItem) {
            return indexOf(TT_NEWS_TYPES, template.type, TYPE_TT_NEWS_BASE);
        }
        if (template instanceof AdTemplateItem) {
            return indexOf(MV_SDK_TYPES, template.type, TYPE_MV_SDK_BASE);
        }
        return TYPE_NONE;
    }

    private static int indexOf(int[] types, int type, int base) {
        for (int i = 0; i < types.length; i++) {
            if (types[i] == type) {
                return base + i;
            }
        }
        return TYPE_NONE;
    }

    public static ThemedContainerView createView(Context context, BaseTemplate template) {
        int viewType = getViewType(template);
        switch (viewType) {
            case 0: return new ContainerNews1(context, template);
            case 1: return new ContainerNews2(context, template);
            case 2: return new ContainerNews3(context, template);
            case 3: return new ContainerNews4(context, template);
            case 4: return new ContainerNews5(context, template);
            case 5: return new ContainerNews6(context, template);
            case 6: return new ContainerNews7(context, template);
            case 7: return new ContainerNews8(context, template);
            case 8: return new ContainerNews9(context, template);
            case 9: return new ContainerNews10(context, template);
            case 10: return new ContainerNews11(context, template);
            case 11: return new ContainerNews12(context, template);
            case 12: return new ContainerNews13(context, template);
            case 13: return new ContainerNews14(context, template);
            case 14: return new ContainerNews15(context, template);
            case 15: return new ContainerNews16(context, template);
            case 16: return new ContainerNews17(context, template);
            case 17: return new ContainerNews18(context, template);
            case 18: return new ContainerNews19(context, template);
            case 19: return new ContainerNews20(context, template);
            case 20: return new ContainerNews21(context, template);
            case 21: return new ContainerNews22(context, template);
            case 22: return new ContainerNews23(context, template);
            case 23: return new ContainerNews24(context, template);
            case 24: return new ContainerNews25(context, template);
            case 25: return new ContainerNews26(context, template);
            case 26: return new ContainerNews28(context, template);
            case 27: return new ContainerNews29(context, template);
            case TYPE_MARK: return new ContainerMark(context, template);
            case TYPE_RELATE_NEWS: return new ContainerRelateNews(context, template);
            case TYPE_APP_BASE: return new ContainerApullApp8(context, template);
            case TYPE_APP_BASE + 1: return new ContainerApullApp14(context, template);
            case TYPE_APP_BASE + 2: return new ContainerApullApp20(context, template);
            case TYPE_APP_BASE + 3: return new ContainerApullApp49(context, template);
            case TYPE_APP_BASE + 4: return new ContainerApullApp51(context, template);
            case TYPE_APP_BASE + 5: return new ContainerApullApp52(context, template);
            case TYPE_APP_BASE + 6: return new ContainerApullApp58(context, template);
            case TYPE_MV_BASE: return new ContainerApullMv505(context, template);
            case TYPE_MV_BASE + 1: return new ContainerApullMv506(context, template);
            case TYPE_MV_BASE + 2: return new ContainerApullMv509(context, template);
            case TYPE_APULL_NEWS_BASE: return new ContainerApullNews1002(context, template);
            case TYPE_APULL_NEWS_BASE + 1: return new ContainerApullNews1003(context, template);
            case TYPE_ACTIVITY_BASE: return new ContainerApullActivity1501(context, template);
            case TYPE_ACTIVITY_BASE + 1: return new ContainerApullActivity1502(context, template);
            case TYPE_ACTIVITY_BASE + 2: return new ContainerApullActivity1503(context, template);
            case TYPE_ACTIVITY_BASE + 3: return new ContainerApullActivity1506(context, template);
            case TYPE_TT_NEWS_BASE: return new ContainerTtNews1601(context, template);
            case TYPE_TT_NEWS_BASE + 1: return new ContainerTtNews1602(context, template);
            case TYPE_TT_NEWS_BASE + 2: return new ContainerTtNews1603(context, template);
            case TYPE_TT_NEWS_BASE + 3: return new ContainerTtNews1604(context, template);
            case TYPE_MV_SDK_BASE: return new ContainerMvSdk1701(context, template);
            case TYPE_MV_SDK_BASE + 1: return new ContainerMvSdk1702(context, template);
            default: return null;
        }
    }

    public static ThemedContainerView createCard(Context context, BaseTemplate template) {
        return createView(context, template);
    }

    public static ThemedContainerView create(Context context, BaseTemplate template) {
        return createView(context, template);
    }

    /**
     * Links adjacent feed items (intexplore_news / follow_news take the item before them as
     * nativeRelativeMedia, and that item leaves the list).
     */
    public static void prepareTemplates(List<BaseTemplate> templates) {
        if (templates == null || templates.size() < 2) {
            return;
        }
        List<BaseTemplate> news = new ArrayList<>();
        for (BaseTemplate t : templates) {
            if (t instanceof NewsItem) {
                news.add(t);
            }
        }
        if (news.size() == templates.size()) {
            ListLinker.linkAdjacent(templates);
            return;
        }
        List<BaseTemplate> before = new ArrayList<>(news);
        ListLinker.linkAdjacent(news);
        before.removeAll(news);
        templates.removeAll(before);
    }

    public static void prepare(List<BaseTemplate> templates) {
        prepareTemplates(templates);
    }

    public static void preload(List<BaseTemplate> templates) {
        prepareTemplates(templates);
    }

    public static void preloadCards(List<BaseTemplate> templates) {
        prepareTemplates(templates);
    }

    public static void prepareCards(List<BaseTemplate> templates) {
        prepareTemplates(templates);
    }

    public static void adjustTemplates(List<BaseTemplate> templates) {
        prepareTemplates(templates);
    }
}
