package com.qihoo360.newssdk.page.manager;

/**
 * Page lifecycle events handed from the exported views to the pages and cards of their scene
 * (through page.helper.PageRegistry).
 */
public interface PageLifecycle2 {
    void onPause();

    void onResume();

    void onDestroy();

    boolean onBackPressed();

    void onTimer();

    void onFocus(boolean focus);
}
