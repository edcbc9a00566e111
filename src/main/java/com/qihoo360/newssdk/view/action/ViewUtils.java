/*
 * Small view helpers: formatting counts in units of ten thousand, loading round icons with a
 * placeholder, and building rounded outline drawables.
 */
package com.qihoo360.newssdk.view.action;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.ImageUtils;

public class ViewUtils {
    /**
     * Null or empty input gives ""; four characters or fewer are returned as is. Longer counts
     * drop the last four digits, add the thousands digit as one decimal unless it is '0', and then
     * add the news_wan suffix. For example, "123456" becomes "12.3" and "120000" becomes "12", and
     * "129999" truncates to "12.9". Digits are assumed, not checked.
     */
    public static String formatCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return "";
        }
        if (count.length() > 4) {
            String str;
            if (count.charAt(count.length() - 4) != '0') {
                str = count.substring(0, count.length() - 4) + "." + count.charAt(count.length() - 4);
            } else {
                str = count.substring(0, count.length() - 4);
            }
            str += NewsSDK.getContext().getString(R.string.news_wan);
            return str;
        }
        return count;
    }

    public static void loadIcon(ImageView imageView, String imageUrl, int width, int height) {
        // Each loaded bitmap is cropped to a circle with no border.
        BitmapProcessor processor = new BitmapProcessor() {
            @Override
            public Bitmap process(Bitmap src) {
                return ImageUtils.circleBitmapWithBorder(src, 0, 0);
            }
        };
        Drawable defaultPic = NewsSDK.getContext().getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
        // Starts from the shared default options and shows the same placeholder while loading, for
        // an empty URL and on failure.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(ImageDisplayOptions.defaultOptions)
                .showImageOnLoading(defaultPic)
                .showImageForEmptyUri(defaultPic)
                .showImageOnFail(defaultPic)
                .postProcessor(processor)
                .build();
        ImageDisplayer.getInstance().display(imageUrl, imageView, options, width, height);
    }

    /**
     * Only a stroke and a corner radius are set, so the drawable is an outline; all sizes are in
     * pixels.
     */
    public static Drawable createStrokeDrawable(int strokeWidth, int color, int cornerRadius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setStroke(strokeWidth, color);
        drawable.setCornerRadius(cornerRadius);
        return drawable;
    }
}
