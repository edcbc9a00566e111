/*
 * Shows an image with a title as a card whose whole area is one click target. updateView binds
 * only an ImageTemplate different from the current one, displays imageUrl through ImageDisplayer
 * with the template's scene and subscene, and sets the title. A click, limited to one per 500 ms,
 * opens NewsImagePage with the template and then reports it with the click URL and relate
 * parameters. onImageEnableChange repeats the image display.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ad.nativead.ImageTemplate;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.page.NewsImagePage;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.url.ExtUrlParams;

public class ContainerNews20 extends ThemedContainerView implements View.OnClickListener {

    /**
     * Read once when the class loads, so it gates the updateView log for the life of the process.
     */
    private static final boolean debug = NewsSDK.isDebug();

    private ImageView imageView; // 图片
    private TextView titleText; // 标题

    // 防重复点击时间间隔
    private long clickIntervalMs = 500;

    // 上次点击的时间
    private long lastClickTime = 0;

    // 模版
    private ImageTemplate template;

    public ContainerNews20(Context context, BaseTemplate template) {
        super(context, template);
    }

    public ContainerNews20(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate template) {

        inflate(getContext(), R.layout.newssdk_container_news_20, this);

        imageView = (ImageView) findViewById(R.id.news_image_20A);
        titleText = (TextView) findViewById(R.id.news_title_20);

        // The container itself is the listener, so a tap anywhere on the card reaches onClick.
        setOnClickListener(this);
    }

    @Override
    public void updateView(BaseTemplate template) {

        if (debug) {
            Log.d("ContainerNews20", "updateView");
        }
        if (template == null || !(template instanceof ImageTemplate)) {
            return;
        }
        // Rebinding the same object returns before any image or text work.
        if (this.template == template) {
            return;
        }
        this.template = (ImageTemplate) template;

        final Context ct = getContext();

        // 加载图片
        ImageDisplayer.getInstance().display(this.template.imageUrl, imageView, ImageDisplayOptions.getColorOptionsAlt(ct), template.scene, template.subscene);

        // 加载标题
        titleText.setText(this.template.title);

    }

    @Override
    public BaseTemplate getTemplate() {
        return this.template;
    }

    @Override
    public void onClick(View v) {

        if (isFastClick()) {
            return;
        }

        NewsImagePage.startPageWithRelateImage(getContext(), template);
        // The report runs after the page is started and passes the open API URL, this template's
        // clickUrl and the relate parameters.
        ReportHelper.reportAdClickFull(getContext(), template, "relate", "", SdkConst.getOpenApiUrl(), this.template.clickUrl, ExtUrlParams.buildRelateParam());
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
    public void onTimer() {
    }

    @Override
    public void onFocus(boolean focus) {
    }

    @Override
    public void onThemeChanged() {
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public void onImageEnableChange(boolean enable) {
        // Shows the same image again with the same options; the enable flag is not used here.
        ImageDisplayer.getInstance().display(this.template.imageUrl, imageView, ImageDisplayOptions.getColorOptionsAlt(getContext()), getTemplate().scene, getTemplate().subscene);
    }

    /**
     * Example: with the last accepted click at 2000 ms, a tap at 2400 ms is dropped and
     * lastClickTime is not updated, while a tap at 2500 ms passes because 500 is not below the
     * interval.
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
