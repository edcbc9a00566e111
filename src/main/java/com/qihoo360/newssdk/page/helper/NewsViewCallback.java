package com.qihoo360.newssdk.page.helper;

/**
 * A list or portal view that PageStarter can send to a channel or to the top.
 */
public interface NewsViewCallback {
    void jumpToChannelTop(String channel, boolean refresh);

    void jumpToChannelInner(String channel, boolean refresh);

    void jumpToTopInner(String channel, boolean refresh);
}
