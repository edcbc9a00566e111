package com.qihoo360.newssdk.page;

import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.page.manager.PageDataStore;
import com.qihoo360.newssdk.template.BaseTemplate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The feed list cache's merge: first load replaces, a pull puts new items and a mark strip on top, next page appends. */
@RunWith(RobolectricTestRunner.class)
public class PageDataStoreTest {

    private static NewsItem item(String title, long responseTs) {
        NewsItem n = new NewsItem();
        n.title = title;
        n.uniqueId = title;
        n.responseTs = responseTs;
        n.channel = "keji";
        return n;
    }

    private static List<String> titles(List<BaseTemplate> list) {
        List<String> t = new ArrayList<String>();
        for (BaseTemplate b : list) {
            t.add((b.marked ? "mark:" : "") + ((NewsItem) b).title);
        }
        return t;
    }

    @Test
    public void firstLoadPullAndNextPage() {
        PageDataStore.register(1, 1, "keji");
        List<BaseTemplate> shown = PageDataStore.merge(1, 1, "keji", 0, new ArrayList<BaseTemplate>(Arrays.asList(item("a", 100), item("b", 100))));
        assertEquals(Arrays.asList("a", "b"), titles(shown));

        shown = PageDataStore.merge(1, 1, "keji", 1, new ArrayList<BaseTemplate>(Arrays.asList(item("c", 200))));
        assertEquals(Arrays.asList("c", "mark:a", "a", "b"), titles(shown));
        // the strip tells when the previous batch came
        assertEquals(100, ((NewsItem) shown.get(1)).responseTs);

        // a second pull keeps only the newest strip
        shown = PageDataStore.merge(1, 1, "keji", 1, new ArrayList<BaseTemplate>(Arrays.asList(item("d", 300))));
        assertEquals(Arrays.asList("d", "mark:c", "c", "a", "b"), titles(shown));

        shown = PageDataStore.merge(1, 1, "keji", 2, new ArrayList<BaseTemplate>(Arrays.asList(item("e", 300))));
        assertEquals(Arrays.asList("d", "mark:c", "c", "a", "b", "e"), titles(shown));
        assertEquals(shown.size(), PageDataStore.getCache(1, 1, "keji").size());
        assertTrue(PageDataStore.getCache(1, 1, "yule").isEmpty());
    }
}
