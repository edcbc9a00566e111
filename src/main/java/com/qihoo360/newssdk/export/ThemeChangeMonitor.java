package com.qihoo360.newssdk.export;

/**
 * Implemented by the host; told after the SDK's own views when a scene's theme changes.
 */
public interface ThemeChangeMonitor {
    void onSceneThemeChanged(int sceneType, int sceneId, int themeId);
}
