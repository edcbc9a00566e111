/*
 * Image and file helpers: GradientDrawable backgrounds, bitmaps clipped to a circle or rounded
 * rectangle by drawing through a BitmapShader onto a new ARGB_8888 canvas, a disk cache for remote
 * images, video frame grabbing and recoloring of a resource's transparent pixels. The cache path
 * runs from getCachedImageFile to getFileNameFromUrl, which names the file under imageDir.
 * createFile then makes that file empty and downloadToFile fills it. A failed download deletes the
 * file, because the exists check at the start of the path would otherwise return it as a cached
 * image.
 */
package com.qihoo360.newssdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.HashMap;

public class ImageUtils {

    public static Drawable createRoundedDrawable(Context context, int radius, int strokeColor, int fillColor, boolean hasRipple) {
        return createStyledDrawable(context, radius, strokeColor, fillColor, hasRipple, 0.5f);
    }

    /**
     * A strokeColor or fillColor of 0 means none: no stroke is set, and the fill becomes fully
     * transparent. With hasRipple the shape is wrapped in a ClipDrawable that clips horizontally
     * from the left, and its level (0 to 10000) decides how much is drawn. A new ClipDrawable has
     * level 0 and draws nothing until a level is set.
     */
    public static Drawable createStyledDrawable(Context context, int radius, int strokeColor, int fillColor, boolean hasRipple, float borderWidthDp) {
        GradientDrawable drawable = new GradientDrawable();
        // radius is used as pixels directly, while the border width is converted from dp.
        drawable.setCornerRadius(radius);
        if (strokeColor != 0) {
            drawable.setStroke(DensityUtils.convertDpToPx(context, borderWidthDp), strokeColor);
        }
        if (fillColor != 0) {
            drawable.setColor(fillColor);
        } else {
            drawable.setColor(Color.parseColor("#00000000"));
        }
        if (hasRipple) {
            return new ClipDrawable(drawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        } else {
            return drawable;
        }
    }

    /**
     * Draws source into a circle of radius height / 2, centred on the source's centre, on a canvas
     * enlarged by radioWidth on every side. If radioWidth is non-zero it then adds a grey ring of
     * that width just outside the circle. Example: a 100x100 source with strokeWidth 50 and radius
     * 5 gives radioWidth 5 * 100 / 50 = 10 and a 120x120 bitmap. The ring is stroked at radius 50
     * + 10 / 2 = 55, so it covers 50 to 60 and reaches the edge.
     */
    public static Bitmap circleBitmapWithBorder(Bitmap source, int strokeWidth, int radius) {
        int radioWidth = 0;
        // A strokeWidth of 0 would divide by zero, so radioWidth stays 0, the bitmap keeps the
        // source size and no ring is drawn.
        if (strokeWidth != 0) {
            radioWidth = radius * source.getWidth() / strokeWidth;
        }
        Bitmap canvasBitmap = Bitmap.createBitmap(source.getWidth() + radioWidth * 2, source.getHeight() + radioWidth * 2, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        // Moves the origin so that a circle drawn in source coordinates lands in the middle of the
        // enlarged bitmap, leaving a margin for the ring.
        canvas.translate(radioWidth, radioWidth);
        // For a source taller than it is wide, the circle extends past the sides, and CLAMP fills
        // that area by repeating the edge columns.
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getHeight() / 2, paint);

        if (radioWidth == 0) {
            return canvasBitmap;
        }
        Paint paint1 = new Paint();
        paint1.setStyle(Paint.Style.STROKE);
        paint1.setAntiAlias(true);
        paint1.setColor(Color.parseColor("#cdcdcd"));
        paint1.setStrokeWidth(radioWidth);
        canvas.drawCircle(source.getWidth() / 2, source.getHeight() / 2, source.getHeight() / 2 + radioWidth / 2, paint1);
        return canvasBitmap;
    }

    /**
     * Uses the same shader approach with a rounded rectangle covering the whole source, so pixels
     * outside the rounded corners stay transparent in the output.
     */
    public static Bitmap roundCornerBitmap(Bitmap source, int radius) {
        Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        BitmapShader bitmapShader = new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        canvas.drawRoundRect(new RectF(0, 0, source.getWidth(), source.getHeight()), radius, radius, paint);
        return output;
    }

    /**
     * Returns an empty file at the path, creating missing parent directories first, or null if
     * creation throws or returns false. An existing file is returned as it is unless delIfExist is
     * true.
     */
    public static File createFile(String paramFilePath, boolean delIfExist) {
        boolean success = true;
        File targetFile = new File(paramFilePath);
        if (!targetFile.exists()) {
            if (targetFile.getParentFile() != null) {
                targetFile.getParentFile().mkdirs();
            }
            try {
                success = targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                targetFile = null;
            }
        } else if (delIfExist) {
            // If the delete does not take effect, createNewFile returns false because the file
            // still exists, and the method returns null.
            targetFile.delete();
            try {
                success = targetFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
            if (!success) {
                targetFile = null;
            }
        }
        return targetFile;
    }

    /**
     * Computed once when the class is initialised, from the external storage root at that time.
     */
    private static final String imageDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "360/images";

    /**
     * Returns the local copy of an image URL and downloads it only on the first request. It
     * returns null for an empty URL, a failed file creation, a failed download or any exception,
     * such as a malformed URL. Example: a URL ending in /pic/b.jpg?w=1 gives the name "/b.jpg",
     * and File collapses the double separator into imageDir/b.jpg.
     */
    public static File getCachedImageFile(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            String fileName = getFileNameFromUrl(url);
            File shouldDownloadFile = new File(imageDir + "/" + fileName);
            if (shouldDownloadFile.exists()) {//已下载直接获取
                return shouldDownloadFile;
            }
            // delIfExist is true, so a file that appeared between the exists check and this call
            // is truncated before the download.
            File cacheFile = createFile(shouldDownloadFile.getAbsolutePath(), true);
            if (cacheFile == null) {
                return null;
            }
            boolean success = downloadToFile(new URL(url), cacheFile);
            if (!success) {
                // Removes the partial or empty file so the exists check does not return it as
                // cached on the next call.
                cacheFile.delete();
                return null;
            }
            return cacheFile;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Keeps everything from the last '/' onward, including that slash, then cuts the query at the
     * last '?'. Example: ".../img/a.png?x=1" gives "/a.png". A URL with no '/' makes lastIndexOf
     * return -1, and substring throws StringIndexOutOfBoundsException.
     */
    public static String getFileNameFromUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        String result = url.substring(url.lastIndexOf("/"));
        if (result != null && result.contains("?")) {
            result = result.substring(0, result.lastIndexOf("?"));
        }
        return result;
    }

    /**
     * Copies the URL's stream into cacheFile in chunks of buffer.length bytes. It returns true
     * when read reports end of stream and false on any Throwable, and it closes both streams in
     * either case.
     */
    public static boolean downloadToFile(URL url, File cacheFile) {
        byte[] buffer = new byte[104];

        OutputStream output = null;
        InputStream input = null;
        try {
            // The output is opened before the URL, so the file is truncated even when the
            // connection then fails. The caller deletes it in that case.
            output = new FileOutputStream(cacheFile);
            input = url.openStream();
            int n = input.read(buffer, 0, buffer.length);
            while (n > 0) {
                output.write(buffer, 0, n);
                n = input.read(buffer, 0, buffer.length);
            }
            return true;
        } catch (Throwable e) {
        } finally {
            StreamUtils.closeQuietly(input);
            StreamUtils.closeQuietly(output);
        }
        return false;
    }

    /**
     * Returns the frame nearest to timeUs microseconds from the media at url, or null on any
     * failure, and releases the retriever in every case. From API 14 the overload that takes a
     * header map is used, with an empty map.
     */
    public static Bitmap getVideoFrame(String url, int timeUs) {
        Bitmap b = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                retriever.setDataSource(url, new HashMap<String, String>());
            } else {
                retriever.setDataSource(url);
            }
            // timeUs is an int of microseconds, so the latest time it can reach is about 2147
            // seconds. OPTION_CLOSEST_SYNC returns the nearest sync frame rather than the exact
            // time.
            b = retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
        } catch (Throwable expected) {
            b = null;
        } finally {
            try {
                retriever.release();
            } catch (Exception expected) {
            }
        }
        return b;
    }

    /**
     * Builds a bitmap of the same size in which only the pixels that are fully transparent (value
     * 0) in the decoded resource get the given color. Every other pixel stays transparent. It
     * returns null if the resource cannot be decoded. color must be accepted by Color.parseColor,
     * or IllegalArgumentException is thrown. The decoded bitmap is recycled once it has been read.
     */
    public static Drawable recolorTransparentPixels(Context context, int drawableresid, String color) {
        Bitmap mAlphaBitmap = BitmapFactory.decodeResource(context.getResources(), drawableresid);
        if (mAlphaBitmap == null) return null;
        Bitmap recoloredBitmap = Bitmap.createBitmap(mAlphaBitmap.getWidth(), mAlphaBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        for (int w = 0; w < mAlphaBitmap.getWidth(); w++) {
            for (int h = 0; h < mAlphaBitmap.getHeight(); h++) {
                if (mAlphaBitmap.getPixel(w, h) == Color.TRANSPARENT) {
                    recoloredBitmap.setPixel(w, h, Color.parseColor(color));
                }
            }
        }
        mAlphaBitmap.recycle();
        // The bounds are set to the bitmap's pixel size so the drawable has a size even where no
        // one else assigns bounds.
        Drawable drawable = new BitmapDrawable(recoloredBitmap);
        drawable.setBounds(0, 0, recoloredBitmap.getWidth(), recoloredBitmap.getHeight());
        return drawable;
    }

    /**
     * Keeps the width, sets the height to height * radio truncated toward zero, and draws the
     * source unscaled at the top left. A radio below 1 therefore crops the bottom, and a radio
     * above 1 leaves transparent rows underneath. Example: 200x100 with radio 0.5 gives 200x50
     * showing the top half. A result height of 0 makes createBitmap throw.
     */
    public static Bitmap scaleBitmap(Bitmap bitmap, float radio) {
        Bitmap canvasBitmap = Bitmap.createBitmap(bitmap.getWidth(), (int) (bitmap.getHeight() * radio), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(canvasBitmap);
        BitmapShader bitmapShader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setShader(bitmapShader);
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return canvasBitmap;
    }
}
