/*
 * Inflates a fixed layout and, for each new ActivityTemplate, stores the template and its first
 * activity item without binding either to any view. updateView makes the view visible for every
 * template it accepts, and the lifecycle, theme and image callbacks do nothing.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.view.ThemedContainerView;

public class ContainerApullActivity1503 extends ThemedContainerView {

    private static final boolean debugEnabled = NewsSDK.isDebug();

    /**
     * Null until updateView accepts an ActivityTemplate; getTemplate returns it.
     */
    private ActivityTemplate template;
    private ActivityItem adItem;

    public ContainerApullActivity1503(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullActivity1503(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullActivity1503(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        // Only inflates; no child views are looked up, so nothing in the layout gets data or click
        // handlers here.
        inflate(getContext(), R.layout.newssdk_container_apull_activity_1503, this);
    }

    @Override
    public void updateView(BaseTemplate template) {
        if (template == null || !(template instanceof ActivityTemplate)) {
            return;
        }
        // 避免模板重用导致界面重复刷新
        if (template == this.template) {
            return;
        }
        setVisibility(View.VISIBLE);
        this.template = (ActivityTemplate) template;
        // Taken with no empty check, so an accepted template must carry at least one activity.
        adItem = this.template.activities.get(0);
    }

    @Override
    public void onFocus(boolean hasFocus) {
    }

    @Override
    public BaseTemplate getTemplate() {
        return template;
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
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }
}
