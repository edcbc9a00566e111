/*
 * Reads theme colors and drawables for news and ad views from an array resource the caller
 * chooses, one value per method. Each method opens the array with obtainTypedArray(resId), reads
 * the single entry at the index of one NewsSDKTheme styleable attribute, recycles the array and
 * returns the value. The array must therefore list its items in the same order as that styleable,
 * or a method reads another attribute's value. A failed load yields 0 for colors and null for
 * drawables, while an undefined entry in a loaded array yields the method's own fallback color.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.qihoo360.newssdk.R;

/**
 * No state is kept; each call loads and frees its own TypedArray, so the getters may be called in
 * any order.
 */
public class ThemeColorHelper {

    /**
     * 字体颜色
     */
    public static int getFontColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            // A null context, an unknown resId or any other exception at this step is swallowed
            // and leaves the array null.
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            // Returns 0 rather than defColor when the array could not be loaded.
            return 0;
        }
        int defColor = 0x2C2C2C;
        // The styleable constant is used only as an index into the array resource. Exceptions from
        // getColor are not caught, unlike the load above.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, defColor);

        // recycle hands the array back for reuse, so the color is read first and the array is not
        // touched afterwards.
        mTypedArray.recycle();
        return res;
    }

    /**
     * 字体已读颜色
     */
    public static int getFontColorHasRead(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0x878787;
        // Follows the same load, index and recycle order as getFontColor, with its own attribute
        // and fallback.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_hasread, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * 字体二级颜色
     */
    public static int getFontColorSecondLevel(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0x878787;
        // The fallback applies only when this entry is undefined; a failed load still returns 0.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * 下方背景区域
     */
    public static int getBottomLayoutBg(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xf3f5f4;
        // The index comes from the bottom layout background attribute of the same styleable.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_bottom_layout_bg, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * 下载样式颜色 应用标题
     */
    public static int getApullAppTitleColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0x4D4D4D;
        // The index comes from the app title attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_apull_app_title, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * 下载样式颜色 应用二级颜色
     */
    public static int getApullAppSecondLevelColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0x999999;
        // The index comes from the attribute the styleable names apull_app_secord_level.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_apull_app_secord_level, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * 下载样式颜色 广告
     */
    public static int getApullAppAdColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xB2B2B2;
        // The index comes from the app ad attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_apull_app_ad, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * news card divider 分割线
     */
    public static int getNewsCardDividerColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xECECEC;
        // The index comes from the card divider attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_divider, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * news card title 标题颜色
     */
    public static int getNewsCardTitleColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xECECEC;
        // Uses the card title attribute with its own fallback.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_title, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * news card 关注分割线
     */
    public static int getNewsCardCareDividerColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xDEDEDE;
        // The index comes from the follow divider attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_card_care_divider, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * news card 关注背景
     */
    public static Drawable getNewsCardCareBg(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            // Drawable getters return null on a failed load, the same result getDrawable gives for
            // an undefined entry.
            return null;
        }
        // Unlike the color getters there is no fallback here, so callers must handle null.
        Drawable res = mTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_news_card_care_bg);
        mTypedArray.recycle();
        return res;
    }

    /**
     * zhongmei 添加按钮描边
     */
    public static int getZhongmeiAddStrokeColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xD6D6D6;
        // The index comes from the add button stroke attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_zhongmei_add_stroke, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * ignore_bg 标记不喜欢列表背景色
     */
    public static int getIgnoreBgColor(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return 0;
        }
        int defColor = 0xffffff;
        // The index comes from the ignore list background attribute.
        int res = mTypedArray.getColor(R.styleable.NewsSDKTheme_newssdk_common_ignore_bg, defColor);
        mTypedArray.recycle();
        return res;
    }

    /**
     * ignore_top 标记不喜欢列表上方图标
     */
    public static Drawable getIgnoreTopDrawable(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return null;
        }
        // Returns null if the top icon entry is undefined.
        Drawable res = mTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_common_ignore_top);
        mTypedArray.recycle();
        return res;
    }

    /**
     * ignore_bottom 标记不喜欢列表下方图标
     */
    public static Drawable getIgnoreBottomDrawable(Context context, int resId) {
        TypedArray mTypedArray = null;
        try {
            mTypedArray = context.getResources().obtainTypedArray(resId);
        } catch (Exception e) {
        }
        if (null == mTypedArray) {
            return null;
        }
        // Returns null if the bottom icon entry is undefined.
        Drawable res = mTypedArray.getDrawable(R.styleable.NewsSDKTheme_newssdk_common_ignore_bottom);
        mTypedArray.recycle();
        return res;
    }
}
