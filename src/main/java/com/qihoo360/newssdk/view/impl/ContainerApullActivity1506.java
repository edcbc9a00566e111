/*
 * Shows up to four app tiles, each an icon and a description, filled from the materials of the
 * first activity item of an ActivityTemplate. updateView hands that item to bindApps, which hides
 * all four tiles and then reveals one tile per material in list order. For each tile it loads the
 * icon through ImageDisplayer and attaches a click handler. A tap records the tile's position in
 * adItem.index, launches that material's jump data and reports the click against the template.
 * Materials after the fourth are not shown.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.c.a.a.activity.ActivityItem;
import com.qihoo360.newssdk.c.a.a.activity.MaterialObject;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.IntentLauncher;

/**
 * 四个应用图标
 */
public class ContainerApullActivity1506 extends ThemedContainerView {

    private ActivityTemplate template;
    private ActivityItem adItem;
    /**
     * Tile n always shows material n; layouts, icons and descriptions line up by the digit in
     * their names.
     */
    private LinearLayout app0Layout, app1Layout, app2Layout, app3Layout;
    private ImageView app0Image, app1Image, app2Image, app3Image;
    private TextView app0Desc, app1Desc, app2Desc, app3Desc;

    public ContainerApullActivity1506(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerApullActivity1506(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public ContainerApullActivity1506(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {
        // bindApps uses the layouts and text views without null checks, so initView must run
        // before any update.
        inflate(getContext(), R.layout.newssdk_container_apull_activity_1506, this);
        app0Layout = (LinearLayout) findViewById(R.id.apull_activity_app0);
        app1Layout = (LinearLayout) findViewById(R.id.apull_activity_app1);
        app2Layout = (LinearLayout) findViewById(R.id.apull_activity_app2);
        app3Layout = (LinearLayout) findViewById(R.id.apull_activity_app3);
        app0Image = (ImageView) findViewById(R.id.apull_activity_app0_image);
        app1Image = (ImageView) findViewById(R.id.apull_activity_app1_image);
        app2Image = (ImageView) findViewById(R.id.apull_activity_app2_image);
        app3Image = (ImageView) findViewById(R.id.apull_activity_app3_image);
        app0Desc = (TextView) findViewById(R.id.apull_activity_app0_desc);
        app1Desc = (TextView) findViewById(R.id.apull_activity_app1_desc);
        app2Desc = (TextView) findViewById(R.id.apull_activity_app2_desc);
        app3Desc = (TextView) findViewById(R.id.apull_activity_app3_desc);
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
        // Made visible before the empty check, so a template with no activities shows the tiles as
        // they were last bound.
        setVisibility(View.VISIBLE);
        this.template = (ActivityTemplate) template;
        if (this.template.activities == null || this.template.activities.size() == 0) {
            return;
        }
        // Only the first activity is used.
        adItem = this.template.activities.get(0);
        bindApps();
    }

    private void bindApps() {
        if (adItem == null) {
            return;
        }
        // All tiles are hidden first so a shorter list than the previous one leaves no stale
        // tiles; for example, two materials show only tiles 0 and 1.
        app0Layout.setVisibility(GONE);
        app1Layout.setVisibility(GONE);
        app2Layout.setVisibility(GONE);
        app3Layout.setVisibility(GONE);
        // materialObjects is used without a null check, so it must be set; each size test reveals
        // one more tile, and size 3 passes the first three.
        if (adItem.materialObjects.size() > 0) {
            app0Layout.setVisibility(VISIBLE);
            // Final so the click handler can capture this material.
            final MaterialObject materialObject = adItem.materialObjects.get(0);
            try {
                // The icon loads only for a non-empty url, and loader failures are swallowed,
                // while the description and click handler are still set.
                if (app0Image != null && !TextUtils.isEmpty(materialObject.url)) {
                    // Scene and subscene come from the template field that updateView set just
                    // before calling bindApps.
                    ImageDisplayer.getInstance().display(materialObject.url, app0Image, ImageDisplayOptions
                            .getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
                }
            } catch (Throwable e) {
            }
            app0Desc.setText(materialObject.desc);
            app0Layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The handler reads the adItem and template fields when tapped, not when
                    // bound. The index is written first, and the launch runs before the click
                    // report.
                    adItem.index = 0;
                    IntentLauncher.handleIntentAction(getContext(), materialObject.jumpData, template);
                    ReportHelper.reportClick(getContext(), template, null);
                }
            });
        }
        // Same steps as tile 0, applied to the second material; its handler records index 1.
        if (adItem.materialObjects.size() > 1) {
            app1Layout.setVisibility(VISIBLE);
            final MaterialObject materialObject = adItem.materialObjects.get(1);
            try {
                if (app1Image != null && !TextUtils.isEmpty(materialObject.url)) {
                    ImageDisplayer.getInstance().display(materialObject.url, app1Image, ImageDisplayOptions
                            .getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
                }
            } catch (Throwable e) {
            }
            app1Desc.setText(materialObject.desc);
            app1Layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adItem.index = 1;
                    IntentLauncher.handleIntentAction(getContext(), materialObject.jumpData, template);
                    ReportHelper.reportClick(getContext(), template, null);
                }
            });
        }
        // Same steps for the third material; its handler records index 2.
        if (adItem.materialObjects.size() > 2) {
            app2Layout.setVisibility(VISIBLE);
            final MaterialObject materialObject = adItem.materialObjects.get(2);
            try {
                if (app2Image != null && !TextUtils.isEmpty(materialObject.url)) {
                    ImageDisplayer.getInstance().display(materialObject.url, app2Image, ImageDisplayOptions
                            .getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
                }
            } catch (Throwable e) {
            }
            app2Desc.setText(materialObject.desc);
            app2Layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adItem.index = 2;
                    IntentLauncher.handleIntentAction(getContext(), materialObject.jumpData, template);
                    ReportHelper.reportClick(getContext(), template, null);
                }
            });
        }
        // Same steps for the fourth and last shown material; its handler records index 3.
        if (adItem.materialObjects.size() > 3) {
            app3Layout.setVisibility(VISIBLE);
            final MaterialObject materialObject = adItem.materialObjects.get(3);
            try {
                if (app3Image != null && !TextUtils.isEmpty(materialObject.url)) {
                    ImageDisplayer.getInstance().display(materialObject.url, app3Image, ImageDisplayOptions
                            .getColorOptions(getContext()), getTemplate().scene, getTemplate().subscene);
                }
            } catch (Throwable e) {
            }
            app3Desc.setText(materialObject.desc);
            app3Layout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    adItem.index = 3;
                    IntentLauncher.handleIntentAction(getContext(), materialObject.jumpData, template);
                    ReportHelper.reportClick(getContext(), template, null);
                }
            });
        }
    }

    /**
     * Null until updateView accepts an ActivityTemplate, which happens before bindApps reads it.
     */
    @Override
    public BaseTemplate getTemplate() {
        return template;
    }

    /**
     * Theme and image-enable changes are ignored, so icons loaded earlier stay as they are.
     */
    @Override
    public void onThemeChanged() {
    }

    @Override
    public void onImageEnableChange(boolean enable) {
    }
}
