package com.qihoo360.newssdk.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    @Test
    public void relativeTextByAge() {
        long now = System.currentTimeMillis();
        assertEquals("刚刚", TimeFormatter.format(null, String.valueOf(now - 30 * 1000L), "fb"));
        assertEquals("5分钟前", TimeFormatter.format(null, now - 5 * 60 * 1000L - 1000L, "fb"));
        assertEquals("3小时前", TimeFormatter.format(null, String.valueOf(now - 3 * 3600 * 1000L - 1000L), "fb"));
        long old = now - 3 * 24 * 3600 * 1000L;
        assertEquals(new SimpleDateFormat("MM-dd").format(new Date(old)), TimeFormatter.format(null, old, 1, 1, 1));
    }

    @Test
    public void fallbackWhenUnparsableOrNotPositive() {
        assertEquals("05-01 10:00", TimeFormatter.format(null, "abc000", "05-01 10:00"));
        assertEquals("fb", TimeFormatter.format(null, "0", "fb"));
        assertEquals("fb", TimeFormatter.format(null, -1L, "fb"));
    }

    @Test
    public void durationsBothWays() {
        assertEquals("00:00", TimeFormatter.format(999));
        assertEquals("01:05", TimeFormatter.formatDuration(65 * 1000));
        assertEquals("1:02:05", TimeFormatter.format(3725 * 1000));
        assertEquals(65, TimeFormatter.toSeconds("01:05"));
        assertEquals(3725, TimeFormatter.toSeconds("01:02:05"));
        assertEquals(0, TimeFormatter.toSeconds("n/a"));
    }
}
