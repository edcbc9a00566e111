/*
 * Process-wide singleton map from key to VideoInfoResult, created lazily with double-checked
 * locking and holding at most maxSize entries.
 */
package com.qihoo360.newssdk.video.model;

import android.support.v4.util.ArrayMap;

public class VideoInfoCache {

    /**
     * 缓存池的最大值
     */
    private final int maxSize = 1;
    private static volatile VideoInfoCache instance = null;
    private static Object lock = new Object();

    private ArrayMap<String,VideoInfoResult> cache;
    public static VideoInfoCache getInstance(){
        if(instance == null){
            synchronized (lock){
                if(instance == null){
                    instance = new VideoInfoCache();
                }
            }
        }
        return instance;
    }

    public VideoInfoCache(){
        cache = new ArrayMap<String, VideoInfoResult>();
    }
    public void put(String key,VideoInfoResult value){
        int cacheSize = cache.size();
        if(cacheSize >= maxSize){
            // ArrayMap keeps its entries ordered by key hash, so index 0 is not necessarily the
            // oldest; with one slot it is simply the only entry.
            cache.removeAt(0);
        }
        cache.put(key, value);
    }

    public VideoInfoResult get(String key){
        return cache.get(key);
    }
}
