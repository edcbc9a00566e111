package com.qihoo360.newssdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class StringSplitterTest {

    @Test
    public void separatorsAreLiteralNotRegex() {
        assertEquals(Arrays.asList("http://a/1.jpg", "http://a/2.jpg", "http://a/3.jpg"),
                StringSplitter.split("http://a/1.jpg|http://a/2.jpg|http://a/3.jpg", "|"));
        // the MediaUpdateCountStore separator is full of regex metacharacters
        assertEquals(Arrays.asList("1500000000", "-2"), StringSplitter.split("1500000000!@#$%^&*-2", "!@#$%^&*"));
        // empty fields keep their place (ExtUrlParams reads field 1 of "x||z")
        assertEquals(Arrays.asList("x", "", "z"), StringSplitter.split("x||z", "|"));
    }

    @Test
    public void emptyInputGivesEmptyList() {
        assertTrue(StringSplitter.split("", "|").isEmpty());
        assertTrue(StringSplitter.split(null, "|").isEmpty());
        assertEquals(Arrays.asList("abc"), StringSplitter.split("abc", "|"));
    }
}
