/*
 * Declares how a host starts the embedded news view from a Bundle and adjusts it later: inserting
 * items on top overall or per channel, as string or Bundle, reading view data, and changing
 * display settings.
 */
package com.qihoo360.newssdk.export.support;

import android.os.Bundle;

import java.util.List;

public interface StartInterface {
    void manualStart(Bundle bundle);
    List<String> getViewDatas();
    void addOnTop(String data);
    void addOnTop(Bundle data);
    void addOnChannelTop(String channel, String data);
    void addOnChannelTop(String channel, Bundle data);
    void changeSceneTitlePos(int titlePos);
    void changeSceneTheme(int sceneTheme);
    void forceHideIgnoreButton(boolean hide);
    void forceJumpVideoDetail(boolean jump);
    void forceShowOnTop(boolean show);
    void forceShowFullscreen(boolean show);
    void enableNoImageMode(boolean enable);
    void changeStype(String stype);
}
