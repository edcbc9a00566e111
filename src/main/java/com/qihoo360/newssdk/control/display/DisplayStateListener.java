package com.qihoo360.newssdk.control.display;

/**
 * Registered with ThemeManager per scene (and channel or item); told when the scene's theme
 * changes.
 */
public interface DisplayStateListener {
    void onThemeChanged(int themeId, int rStyle);
}
