/*
 * Fetches files by URL into a 20 MB LRU disk cache keyed by that URL and reports the outcome
 * through DownloadCallback. A lazily created singleton owns the cache, which sits in a file_cache
 * folder under the app's cache directory with a uil-images reserve folder inside it. On a cache
 * hit, download answers at once on the calling thread. On a miss it hands the shared cache to a
 * FileDownloadNetwork, whose background fetch ends in onFetched; that callback looks the URL up
 * again to choose between success and failure. getCachedFilePath does the same lookup without ever
 * fetching.
 */
package com.qihoo360.newssdk.download;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.IOException;

public class FileDownloadManager {

    private final static boolean debug = NewsSDK.isDebug();
    private static FileDownloadManager instance;
    /**
     * Stays null when LruDiskCache construction throws IOException. Every use sits inside a
     * catch-all block, so lookups then return null and downloads end in onDownloadFail.
     */
    private DiskCache diskCache;

    public static FileDownloadManager getInstance() {
        if (instance == null) {
            instance = new FileDownloadManager();
        }
        return instance;
    }

    private FileDownloadManager() {
        try {
            File cacheDir = getFileCacheDir(NewsSDK.getContext());
            File reserveCacheDir = getReserveCacheDir(NewsSDK.getContext());
            if (debug) {
                Log.d("FileDownloadManager", "cacheDir:" + cacheDir.getAbsolutePath());
                Log.d("FileDownloadManager", "reserveCacheDir:" + reserveCacheDir.getAbsolutePath());
            }
            Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
            // 20971520 bytes is 20 × 1024 × 1024, the cache's total size limit, and the trailing 0
            // sets no limit on file count. Files are named by the MD5 of their URL, so get and
            // save with the same URL resolve to the same file.
            diskCache = new LruDiskCache(cacheDir, reserveCacheDir, fileNameGenerator, 20971520L, 0);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Returns file_cache under the library's cache directory without creating it, or null if the
     * lookup throws.
     */
    private File getFileCacheDir(Context context) {
        File cacheDir = null;
        try {
            File systemFileDir = StorageUtils.getCacheDirectory(NewsSDK.getContext());
            cacheDir = new File(systemFileDir, "file_cache");
        } catch (Throwable t) {
            //ignore
        }
        return cacheDir;
    }

    private File getReserveCacheDir(Context context) {
        File cacheDir = null;
        try {
            cacheDir = getFileCacheDir(context);
            File reserveDir = new File(cacheDir, "uil-images");
            // falls back to the file cache dir when the subdirectory can't be created
            if (reserveDir.exists() || reserveDir.mkdir()) {
                cacheDir = reserveDir;
            }
        } catch (Throwable t) {
            return null;
        }
        return cacheDir;
    }

    /**
     * Returns the absolute path of the cached file for url, or null when nothing is cached or the
     * lookup throws.
     */
    public String getCachedFilePath(String url) {
        File f = null;
        try {
            f = diskCache.get(url);
            if (f == null || !f.exists()) {
                return null;
            }
            return f.getAbsolutePath();
        } catch (Throwable t) {
            //ignore
        }
        return null;
    }

    /**
     * Takes a filesystem path rather than a URL and is true only for an existing entry that is not
     * a directory. A null filepath makes the File constructor throw NullPointerException.
     */
    public boolean isCachedFile(String filepath) {
        File file = new File(filepath);
        if (file.exists() && !file.isDirectory()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * onDownloadStart always comes first, even for a null or empty url. A cache hit calls
     * onDownloadSuccess right away on the calling thread. Otherwise success or failure arrives
     * later on a FileDownloadNetwork pool thread, so callbacks cannot assume the main thread.
     */
    public void download(final Context context,final String fileUrl, final DownloadCallback callback) {
        callback.onDownloadStart(fileUrl);
        if (TextUtils.isEmpty(fileUrl)) {
            callback.onDownloadFail(fileUrl);
            return;
        }
        try {
            File f = diskCache.get(fileUrl);
            if (f != null && f.exists()) {
                callback.onDownloadSuccess(fileUrl, f.getAbsolutePath());
                if (debug) {
                    Log.d("FileDownloadManager", "download file exist fileUrl" + fileUrl);
                    Log.d("FileDownloadManager", "download file exist filePath" + f.getAbsolutePath());
                }
                return;
            }
        } catch (Throwable t) {
            //ignore
        }

        // The second lookup, not the save result, decides success, so a file for the same URL
        // saved by another download also counts as success.
        FileDownloadNetwork fileDownloadNetwork = new FileDownloadNetwork(diskCache, fileUrl, new FileDownloadNetwork.FetchCallback() {
            @Override
            public void onFetched(String resultUrl) {
                try {
                    // onFetched runs after the last attempt. Reaching onDownloadFail here means
                    // every attempt failed, the saved file can't be found or the lookup threw.
                    File f = diskCache.get(resultUrl);
                    if (f != null && f.exists()) {
                        callback.onDownloadSuccess(resultUrl, f.getAbsolutePath());
                        if (debug) {
                            Log.d("FileDownloadManager", "download success fileUrl" + resultUrl);
                            Log.d("FileDownloadManager", "download success filePath" + f.getAbsolutePath());
                        }
                        return;
                    }
                } catch (Throwable t) {
                    //ignore
                }
                callback.onDownloadFail(resultUrl);
                if (debug) {
                    Log.d("FileDownloadManager", "download fail fileUrl" + resultUrl);
                }
            }
        });
        fileDownloadNetwork.start();
    }

    public static interface DownloadCallback {
        void onDownloadStart(final String url);
        void onDownloadSuccess(final String url, final String path);
        void onDownloadFail(final String url);
    }
}
