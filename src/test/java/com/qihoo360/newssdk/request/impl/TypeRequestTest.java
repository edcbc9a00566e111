package com.qihoo360.newssdk.request.impl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TypeRequestTest {

    @Test
    public void relateApiGetsArticleUrlAndPageSizeJoinedByQuestionMarkOrAmpersand() {
        String plain = new TypeRequest("tag", null, 0, "http://n.example/a b", "http://relate.example/api", 6).buildUrl();
        assertTrue(plain.startsWith("http://relate.example/api?url=http%3A%2F%2Fn.example%2Fa+b&n=6&uid="));
        assertTrue(plain.endsWith("&sdkv=3&f=json"));

        String withQuery = new TypeRequest("tag", null, 0, "u", "http://relate.example/api?x=1", 3).buildUrl();
        assertTrue(withQuery.startsWith("http://relate.example/api?x=1&url=u&n=3&"));

        String openEnded = new TypeRequest("tag", null, 0, "u", "http://relate.example/api?x=1&", 3).buildUrl();
        assertTrue(openEnded.startsWith("http://relate.example/api?x=1&url=u&n=3&"));
    }
}
