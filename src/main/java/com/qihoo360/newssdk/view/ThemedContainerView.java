/*
 * Base for template-driven vertical containers that follow a scene theme. The template constructor
 * resolves the theme id and style from the template's root scene, then calls the subclass hooks
 * initView and updateView. After that it registers the view with ThemeManager and ViewStateManager
 * under the template's uniqueId. Later theme and state callbacks arrive in onThemeChanged and the
 * notify methods, which either forward to abstract hooks or do nothing.
 */
package com.qihoo360.newssdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.ViewStateListener;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.page.manager.PageLifecycle2;

public abstract class ThemedContainerView extends LinearLayout implements ViewStateListener, DisplayStateListener,
        PageLifecycle2 {

    protected int sceneThemeId;
    protected int sceneRStyle;

    /**
     * This constructor and the next set no theme and register nothing, so sceneThemeId and
     * sceneRStyle stay at 0.
     */
    public ThemedContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemedContainerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ThemedContainerView(Context context, BaseTemplate s) {
        super(context);
        setOrientation(LinearLayout.VERTICAL);
        sceneThemeId = ThemeManager.getThemeIdWithScene(s.rootScene, s.rootSubscene);
        sceneRStyle = ThemeManager.getThemeRStyleWithScene(s.rootScene, s.rootSubscene);
        // The info-page check uses the template's own scene, while the theme came from its root
        // scene.
        if (s.scene == NewsSDK.getNewsInfoPageScene() || s.scene == NewsSDK.getVideoInfoPageScene()
                || s.scene == NewsSDK.getAppInfoPageScene()
                ) {
            // info pages fall back from theme 1 to the default theme
            if (sceneThemeId == 1) {
                sceneThemeId = 0;
                sceneRStyle = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }

        // These hooks run inside the superclass constructor, before the subclass's field
        // initializers, so they must not rely on subclass fields being set yet.
        initView(s);
        updateView(s);
        ThemeManager.registerSceneThemeChangeByUniqueid(s.rootScene, s.rootSubscene, s.uniqueId, this);
        ViewStateManager.registerListener(s.rootScene, s.rootSubscene, s.uniqueId, this);
    }

    abstract public void initView(BaseTemplate s);

    abstract public void updateView(BaseTemplate s);

    @Override
    public void onThemeChanged(int theme, int style) {
        sceneThemeId = theme;
        sceneRStyle = style;
        // This applies the same fallback as the constructor, but takes the scene from
        // getTemplate(). A subclass must therefore return a non-null template by the time a theme
        // change arrives.
        if (getTemplate().scene == NewsSDK.getNewsInfoPageScene() || getTemplate().scene == NewsSDK.getVideoInfoPageScene()
                || getTemplate().scene == NewsSDK.getAppInfoPageScene()
                ) {
            if (sceneThemeId == 1) {
                sceneThemeId = 0;
                sceneRStyle = ThemeManager.THEME_R_STYLE_DEFAULT;
            }
        }
        onThemeChanged();
    }

    abstract public void onThemeChanged();

    /**
     * These empty bodies make the notifications no-ops unless a subclass overrides them.
     */
    @Override
    public void forceHideIgnoreButtonNotify(boolean hide) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean isJump) {

    }

    @Override
    public void forceShowOnTopNotify(boolean ontop) {

    }

    @Override
    public void forceShowFullscreenNotify(boolean isShow) {

    }

    @Override
    public void enableNoImageModeNotify(boolean enable) {
        onImageEnableChange(enable);
    }

    abstract public void onImageEnableChange(boolean enable);

    abstract public BaseTemplate getTemplate();

    @Override
    public void onPause() {

    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {

    }

    @Override
    public void onFocus(boolean isFoucs) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onDestroy() {

    }

    /**
     * Returns the style value, not the theme id.
     */
    public int getSceneTheme() {
        return sceneRStyle;
    }

}
