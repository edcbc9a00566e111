package com.qihoo360.newssdk.view.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.control.display.ThemeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewsItemBinderTest {

    /** unread titles take the theme's font colour, read ones its "has read" colour; other states leave it */
    @Test
    public void coloursTitlesByReadState() {
        Context ctx = RuntimeEnvironment.getApplication();
        int style = ThemeManager.THEME_R_STYLE_DEFAULT;
        int unread = ThemeColorHelper.getFontColor(ctx, style);
        int read = ThemeColorHelper.getFontColorHasRead(ctx, style);
        assertNotEquals(unread, read);

        NewsItem item = new NewsItem();
        TextView title = new TextView(ctx);
        NewsItemBinder.applyTextColor(ctx, item, title, style);
        assertEquals(unread, title.getCurrentTextColor());

        item.readState = 1;
        NewsItemBinder.applyTextColor(ctx, item, title, style);
        assertEquals(read, title.getCurrentTextColor());

        item.readState = 2;
        NewsItemBinder.applyTextColor(ctx, item, title, style);
        assertEquals(read, title.getCurrentTextColor());
    }
}
