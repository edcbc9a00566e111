package com.qihoo360.newssdk.export;

/**
 * Implemented by the host; called when the user taps "return to home" in a news list.
 */
public interface ReturnToHomeInterface {
    void onReturnHome(int scene, int subscene);
}
