/*
 * Renders a bordered, clickable title bar with an icon and text, and below it an optional nested
 * card built from the nativeRelativeMedia payload of an AlbumTemplate. updateView binds only a new
 * AlbumTemplate, on the main thread. It sets a debounced click handler on the title bar, drops any
 * earlier nested card, builds a new one through CardViewFactory, and then applies theme colours
 * from the sceneRStyle typed array. A click launches template.url with the scene data as an extra
 * and reports the click.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.CardViewFactory;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;
import com.qihoo360.newssdk.template.BaseTemplate;

public class ContainerNews19 extends ThemedContainerView {

    private View titleParent;
    private ImageView titleImage;
    private TextView titleText;

    private AlbumTemplate template;
    private boolean hasNewsView;

    // 防重复点击时间间隔
    private long clickIntervalMs = 500;

    // 上次点击的时间
    private long lastClickTime = 0;

    public ContainerNews19(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews19(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        inflate(getContext(), R.layout.newssdk_container_news_19, this);

        titleParent = findViewById(R.id.title_parent);
        titleImage = (ImageView) findViewById(R.id.container_news_19_title_parent_image);
        titleText = (TextView) findViewById(R.id.container_news_19_title_parent_text);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof AlbumTemplate)) {
            return;
        }
        // Binding the same template object again returns here, before the main-thread check, so a
        // repeat call changes nothing and cannot throw.
        if (this.template != template) {
            this.template = (AlbumTemplate) template;
        } else {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new RuntimeException("must called in Main thread");
        }

        if (titleParent != null) {
            // Each fresh template installs a new listener that reads this.template when it fires,
            // so a click acts on the latest bound template.
            titleParent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isFastClick()) {
                        return;
                    }
                    openComments();
                }
            });
        }

        if (hasNewsView) {
            // Each pass removes index 1 until fewer than two children remain, so only the first
            // child is kept and any nested card added earlier is detached.
            while (getChildCount() >= 2) {
                removeViewAt(1);
            }
            hasNewsView = false;
        }

        if (!TextUtils.isEmpty(this.template.nativeRelativeMedia) && !hasNewsView) {
            addNewsView();
        }
        applyTheme();
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    private void addNewsView() {
        // A null parse result ends the method here with nothing added and hasNewsView left false.
        AlbumTemplate atl = AlbumTemplate.parse(template.nativeRelativeMedia);
        if (atl == null) {
            return;
        }
        ThemedContainerView newsView = CardViewFactory.create(getContext(), atl);
        if (newsView != null) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            addView(newsView, params);
            hasNewsView = true;

        }
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean focus) {
    }

    private void openComments() {
        Bundle extras = new Bundle();
        // The scene data goes in as a JSON string under this key, and the click is reported only
        // after the launch call.
        extras.putString("extra_key_scene_comm_data", template.toSceneComm().toJsonString());
        ActivityLauncher.launch(getContext(), template.url, extras);
        ReportHelper.reportAdClick(getContext(), template, "guanzhu", "&where=guanzhu_channel");
    }

    @Override
    public void onThemeChanged() {
        applyTheme();
    }

    private void applyTheme() {
        // A zero from the helper means there is no themed stroke colour, so the border keeps the
        // fixed default drawn just below; any non-zero colour replaces it with a second drawable
        // of the same 5 dp radius.
        final int color0 = ThemeColorHelper.getZhongmeiAddStrokeColor(getContext(), sceneRStyle);
        // 标题栏外边框
        Drawable drawable0 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 5f), Color.parseColor("#d6d6d6"), 0, false);
        titleParent.setBackgroundDrawable(drawable0);
        if (color0 != 0) {
            drawable0 = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dpToPx(getContext(), 5f), color0, 0, false);
            titleParent.setBackgroundDrawable(drawable0);
        }
        TypedArray a = null;
        // Any exception while loading sceneRStyle is swallowed and leaves a null array, so the
        // icon and text keep whatever they showed before.
        try {
            a = getResources().obtainTypedArray(sceneRStyle);
        } catch (Exception e) {
        }
        if (a != null) {
            int def = Color.parseColor("#29a600");
            final int color1 = a.getColor(R.styleable.NewsSDKTheme_newssdk_title_font_select_color, def);
            final int img = a.getResourceId(R.styleable.NewsSDKTheme_newssdk_media_news_19_icon, R.drawable.newssdk_icon_add_zhongmei);
            if (titleImage != null) {
                titleImage.setImageResource(img);
            }
            if (titleText != null) {
                titleText.setTextColor(color1);
            }
            a.recycle();
        }
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }

    /**
     * Example: after an accepted click at 1000 ms, a click at 1300 ms gives a delta of 300, which
     * is under 500, so it is ignored and lastClickTime stays 1000. A click at 1600 ms passes and
     * becomes the new reference.
     */
    private boolean isFastClick() {
        long now = SystemClock.uptimeMillis();
        long delta = now - lastClickTime;
        if (Math.abs(delta) < clickIntervalMs) {
            return true;
        }
        lastClickTime = now;
        return false;
    }

}
