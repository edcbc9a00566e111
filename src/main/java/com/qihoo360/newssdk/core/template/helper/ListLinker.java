/*
 * Merges neighbouring entries: an item whose sParam is "intexplore_news" or "follow_news" absorbs
 * the item just before it, storing that item's JSON string in its nativeRelativeMedia, and the
 * absorbed item is dropped. The list is changed in place. The scan reads the original list by
 * index while removals go to a copy, which is written back at the end.
 */
package com.qihoo360.newssdk.core.template.helper;

import android.text.TextUtils;

import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理相邻列表中情况
 */
public class ListLinker {

    /**
     * 设置相邻关系
     */
    public static void linkAdjacent(List<BaseTemplate> list) {
        // Every element must be a NewsItem, or the cast below throws. Lists with fewer than 2
        // entries are left unchanged.
        int size = list == null ? 0 : list.size(); //列表中文章的长度
        if (list != null && size >= 2) { // 2个以上文章的时候才有可能要去掉锚点
            // Removals go into this copy so the loop below can keep reading the original list by
            // position.
            List<BaseTemplate> targetList = new ArrayList<>();
            for (BaseTemplate ad : list) { // 组成容错的list对象
                targetList.add(ad);
            }

            NewsItem previousMedia = null;
            for (int i = 0; i < size; i++) { // 循环所有的对象

                BaseTemplate template = list.get(i);
                NewsItem currentMedia = (NewsItem) template;

                if (!TextUtils.isEmpty(currentMedia.sParam) && ( // 为国级新闻或者用户关注新闻
                        currentMedia.sParam.equals("intexplore_news") ||
                        currentMedia.sParam.equals("follow_news"))) {
                    if (previousMedia != null) {
                        currentMedia.nativeRelativeMedia = previousMedia.toJsonString();
                        // Example: [A, B(follow_news), C] ends as [B, C], with B holding A's JSON.
                        // remove() drops the first element equal to previousMedia.
                        targetList.remove(previousMedia);
                    }
                }

                // This is set for matching items too, so in a run of matching items each one
                // absorbs the one before it.
                previousMedia = currentMedia;
            }

            list.clear();
            for (BaseTemplate ad : targetList) {
                list.add(ad);
            }
        }
    }

}
