/*
 * Copies one stream into another with an optional progress listener that can stop the copy, and
 * closes Closeables while ignoring errors. copyStream consults shouldAbort before the first read
 * and again after every chunk.
 */
package com.qihoo360.newssdk.util;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class StreamUtils {

    public interface ProgressListener {
        boolean onProgress(int len, int total);
    }

    public static boolean copyStream(InputStream is, OutputStream os,
                                     ProgressListener listener, int buffersize)
                                     throws IOException {
        int len = 0;
        // available() only estimates how many bytes can be read without blocking, so total can
        // differ from the real length. When it is 0 or less, 512000 is used instead.
        int total = is.available();
        if (total <= 0) {
            // 无法得知总长度时,使用一个足够大的默认值
            total = 500 * 1024;
        }
        byte[] buffer = new byte[buffersize];
        int step = 0;
        if (shouldAbort(listener, step, total)) {
            return false;
        }
        while ((len = is.read(buffer, 0, buffersize)) != -1) {
            os.write(buffer, 0, len);
            step += len;
            if (shouldAbort(listener, step, total)) {
                return false;
            }
        }
        os.flush();
        return true;
    }

    /**
     * The listener asks to stop by returning false, but a stop is honoured only below 75% of
     * total. Example: with total 512000, step 256000 gives 50 and aborts, while step 400000 gives
     * 78 and the copy continues.
     */
    private static boolean shouldAbort(ProgressListener listener, int step, int total) {
        if (listener != null) {
            boolean keepDownloading = listener.onProgress(step,total);
            if (!keepDownloading && 100 * step / total < 75) {
                return true;
            }
        }
        return false;
    }
    public static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ex) {
        }
    }
}
