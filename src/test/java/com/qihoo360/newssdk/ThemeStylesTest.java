package com.qihoo360.newssdk;

import static org.junit.Assert.assertEquals;

import android.content.res.Resources;
import android.content.res.TypedArray;
import android.util.TypedValue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The SDK reads each theme with obtainTypedArray(R.style.X) and indexes it with
 * R.styleable.NewsSDKTheme_*. That works only if the style yields its items in styleable order.
 * The reference is the same style applied to a theme and read by attribute id.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeStylesTest {

    private static final int[] THEMES = {R.style.DefaultTheme, R.style.TransparentTheme, R.style.BlueTheme,
            R.style.NightTheme, R.style.RedTheme, R.style.TransparentBlueTheme};

    @Test
    public void styleArrayFollowsStyleableOrder() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        for (int style : THEMES) {
            TypedArray array = res.obtainTypedArray(style);
            Resources.Theme theme = res.newTheme();
            theme.applyStyle(style, true);
            TypedArray byAttr = theme.obtainStyledAttributes(R.styleable.NewsSDKTheme);
            assertEquals(R.styleable.NewsSDKTheme.length, array.length());
            for (int i = 0; i < array.length(); i++) {
                TypedValue expected = byAttr.peekValue(i);
                String where = res.getResourceEntryName(style) + "[" + i + "]";
                assertEquals(where, expected.type, array.peekValue(i).type);
                assertEquals(where, expected.data, array.peekValue(i).data);
            }
            assertEquals(byAttr.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0),
                    array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0));
            array.recycle();
            byAttr.recycle();
        }
        // Night: light text on a dark page.
        TypedArray night = res.obtainTypedArray(R.style.NightTheme);
        assertEquals(0xffa8a8a8, night.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, 0));
        assertEquals(0xff1b1b1b, night.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0));
        night.recycle();
    }
}
