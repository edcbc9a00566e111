/*
 * Supplies one page view per channel to a ViewPager, building each page on demand and caching it
 * by channel code through weak references, so a page that is still alive is reused rather than
 * rebuilt. getCount reports zero until setItems gives a list, so no pages are requested before
 * then. instantiateItem looks a page up or builds it through createPage and attaches it to the
 * container. destroyItem only detaches the page and leaves its cache entry in place. getViewAt and
 * getViewByKey read the same cache, so callers can reach a live page by position or by code.
 */
package com.qihoo360.newssdk.page.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.page.portal.LocalPortalView;
import com.qihoo360.newssdk.page.portal.NewsPortalSingleView;
import com.qihoo360.newssdk.page.portal.NewsPortalWebView;
import com.qihoo360.newssdk.page.portal.PortalMediaView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ChannelPagerAdapter extends PagerAdapter {
    private final Context context;
    private final SceneCommData sceneData;
    /**
     * Weak references let a page be garbage collected once neither the pager nor a caller holds
     * it; the next instantiateItem for that code then builds a new one.
     */
    private final HashMap<String, WeakReference<ViewGroup>> viewCache = new HashMap<String, WeakReference<ViewGroup>>();
    private List<Channel> items;

    public ChannelPagerAdapter(Context context, SceneCommData sceneData) {
        this.context = context;
        this.sceneData = sceneData;
    }

    public void setItems(List<Channel> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Channel channel = items.get(position);
        // A null channel or an empty code skips both the cache and page creation, so null is
        // returned for that position.
        String topicId = ((channel != null) ? channel.code : null);
        ViewGroup item = null;
        if (!TextUtils.isEmpty(topicId)) {
            WeakReference<ViewGroup> ref = viewCache.get(topicId);
            item = (ref != null) ? ref.get() : null;
            if (item == null) {
                item = createPage(channel);
                viewCache.put(topicId, new WeakReference<ViewGroup>(item));
            }
        }
        if (item == null) {
            return null;
        }
        // A cached page can still be attached to the container, and adding a view that already has
        // a parent throws, so only parentless pages are added.
        if (item.getParent() == null) {
            container.addView(item);
        }
        return item;
    }

    /**
     * Checks run in order: the exact code "imedia" gives a media page, a code starting with
     * "local" gives a local page, a non-empty url gives a web page, and anything else gives a
     * single page. Every page except the media page is loaded or started right after it is built.
     * For example, the code "local_bj" gets a local page even if it also has a url.
     */
    private ViewGroup createPage(Channel channel) {
        if ("imedia".equals(channel.code)) {
            // 视频
            return new PortalMediaView(context, sceneData, channel.code);
        } else if (!TextUtils.isEmpty(channel.code) && channel.code.startsWith("local")) {
            LocalPortalView view = new LocalPortalView(context, sceneData, channel);
            view.loadChannel();
            return view;
        } else {
            if (!TextUtils.isEmpty(channel.url)) {
                // 自定义url
                NewsPortalWebView view = new NewsPortalWebView(context, sceneData, channel);
                view.loadChannel();
                return view;
            } else {
                // 普通频道
                NewsPortalSingleView view = new NewsPortalSingleView(context, sceneData, channel);
                view.start();
                return view;
            }
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so comparing identities
        // is enough.
        return view == object;
    }

    public ViewGroup getViewAt(int position) {
        String key = null;
        // An out-of-range position leaves the key null; the lookup then misses, because entries
        // are only stored under non-empty codes.
        if (items != null && items.size() > position) {
            key = items.get(position).code;
        }
        WeakReference<ViewGroup> ref = viewCache.get(key);
        return ref != null ? ref.get() : null;
    }

    public ViewGroup getViewByKey(String key) {
        WeakReference<ViewGroup> ref = viewCache.get(key);
        return ref != null ? ref.get() : null;
    }
}
