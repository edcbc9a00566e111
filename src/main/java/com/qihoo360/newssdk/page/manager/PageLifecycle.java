package com.qihoo360.newssdk.page.manager;

/**
 * Tab selection of a portal, handed on through PageFetcher.
 */
public interface PageLifecycle {
    void onTabSelected(int index, String channelCode);
}
