/*
 * Runs one URL fetch on a background thread, retrying failed attempts and saving the response body
 * into the DiskCache it was given. It then reports back through FetchCallback with the same URL.
 * start submits the work to a fixed pool of two threads shared by every instance, so at most two
 * fetches run at once and the rest wait in submission order.
 */
package com.qihoo360.newssdk.download;

import android.util.Log;

import com.qihoo360.newssdk.NewsSDK;
import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class FileDownloadNetwork {

    private final static boolean debug = NewsSDK.isDebug();

    private final String url;
    private final DiskCache diskCache;
    private final FetchCallback callback;

    protected Future<?> future;

    protected static ExecutorService executor = Executors.newFixedThreadPool(2);

    public FileDownloadNetwork(DiskCache cache, String url, FetchCallback callback) {
        this.diskCache = cache;
        this.url = url;
        this.callback = callback;
    }

    public void start() {
        if (debug) {
            android.util.Log.d("FileDownloadNetwork", "fetch");
        }
        future = executor.submit(new Runnable() {

            @Override
            public void run() {
                fetchWithRetry();
            }
        });
    }

    /**
     * Makes up to 3 attempts with no delay between them. onFetched is called either way; after a
     * failure the url has no cached file.
     */
    private void fetchWithRetry() {
        if (debug) {
            Log.d("FileDownloadNetwork", "fetchImpl");
        }
        // retries counts down once per attempt. Three failures leave 0 and stop after three tries,
        // while success on the first try leaves 2 and stops at once. The logged number is the
        // attempt count.
        final int maxRetry = 3;
        int retries = maxRetry;
        boolean success;
        do {
            success = download();
            retries--;
            if (debug) {
                Log.d("FileDownloadNetwork", "download " + url + " " + (maxRetry - retries));
            }
        } while (!success && retries > 0);

        callback.onFetched(url);
    }

    private boolean download() {
        InputStream is = null;
        try {
            is = (InputStream) new URL(url).getContent();
            // A null result and a non-InputStream result (whose cast throws ClassCastException,
            // caught below) both count as a failed attempt.
            if (is == null) {
                return false;
            }
            // save writes the stream into the cache entry for url and returns whether it was
            // stored. The finally block closes the stream whatever the outcome.
            return diskCache.save(url, is, null);
        } catch (Throwable t) {
            //ignore
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (Throwable ignore) {
                }
            }
        }
        return false;
    }

    public static interface FetchCallback {
        void onFetched(final String resultUrl);
    }
}
