package com.qihoo360.newssdk.export;

/**
 * Implemented by the host and handed to NewsSDK.setBackgroundChangeMonitor.
 */
public interface BackgroundChangeMonitor {
}
