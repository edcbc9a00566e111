/*
 * Renders an album card with a rounded icon, name, latest title, relative publish time and an
 * update-count badge from an AlbumTemplate. updateView must run on the main thread; it loads the
 * icon, binds the text, installs a debounced click and then applies theme colors. The badge value
 * comes from MediaUpdateCountStore. Opening the detail page writes "-1" back to that store for the
 * item and hides the badge. A theme change recolors the text, and a change to the image setting
 * reloads the icon.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AlbumTemplate;
import com.qihoo360.newssdk.storage.MediaUpdateCountStore;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ContainerNews18 extends ThemedContainerView {

    /**
     * Album currently shown; bindText, loadIcon and openDetail read it.
     */
    private AlbumTemplate mediaItem;
    private View rootLayout;
    private ImageView iconView;
    private TextView updateCountView;
    private TextView nameView;
    private TextView titleView;
    private TextView timeView;

    /**
     * Minimum gap in milliseconds between accepted clicks, checked by isRapidClick.
     */
    private long clickInterval = 500L;
    private long lastClickTime;

    public ContainerNews18(Context context, BaseTemplate t) {
        super(context, t);
    }

    public ContainerNews18(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(BaseTemplate t) {
        inflate(getContext(), R.layout.newssdk_container_news_18, this);
        rootLayout = findViewById(R.id.media_root_layout);
        iconView = (ImageView) findViewById(R.id.media_icon);
        updateCountView = (TextView) findViewById(R.id.media_update_count);
        nameView = (TextView) findViewById(R.id.media_name);
        titleView = (TextView) findViewById(R.id.media_ptitle);
        timeView = (TextView) findViewById(R.id.media_time);
    }

    @Override
    public void updateView(BaseTemplate t) {
        if(t == null || !(t instanceof AlbumTemplate)) return;
        // Binding the same instance again does nothing, so the badge and text are not recomputed.
        if (mediaItem == t) return;

        mediaItem = (AlbumTemplate) t;
        // The thread check runs after mediaItem is replaced, so a call from another thread throws
        // with the new album already stored.
        if (Looper.myLooper() == Looper.getMainLooper()) {
        } else {
            throw new RuntimeException("must called in Main thread");
        }

        loadIcon();
        bindText();
        if (rootLayout != null) {
            rootLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (isRapidClick()) {
                        return;
                    }

                    openDetail();
                }
            });
        }
        applyTheme();
    }

    @Override
    public BaseTemplate getTemplate() {
        return mediaItem;
    }

    private void loadIcon() {
        try {
            // The icon loads only when pic is non-empty; any Throwable from loading is swallowed
            // and the view stays unchanged.
            if (iconView != null && !TextUtils.isEmpty(mediaItem.pic)) {
                BitmapProcessor roundCornerProcessor = new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        // Corners are rounded with a 12 dp radius converted to pixels for the
                        // current screen density.
                        return ImageUtils.roundCornerBitmap(bitmap, DensityUtils.dip2px(getContext(), 12));
                    }
                };

                // A flat gray placeholder is shown while loading, for an empty URI and when a load
                // fails.
                Drawable backgroundDrawable = new ColorDrawable(Color.parseColor("#e8e8e8"));
                DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
                        .cloneFrom(ImageDisplayOptions.defaultOptions)
                        .showImageOnLoading(backgroundDrawable)
                        .showImageForEmptyUri(backgroundDrawable)
                        .showImageOnFail(backgroundDrawable)
                        .postProcessor(roundCornerProcessor)
                        .build();

                ImageDisplayer.getInstance().display(mediaItem.pic, iconView, imageOptions,getTemplate().scene, getTemplate().subscene);
            }
        } catch (Throwable t) {
        }
    }

    private void bindText() {
        if (nameView != null && !TextUtils.isEmpty(mediaItem.name)) {
            nameView.setText(mediaItem.name);
        }

        if (titleView != null && !TextUtils.isEmpty(mediaItem.ptitle)) {
            titleView.setText(mediaItem.ptitle);
        }

        if (timeView != null && !TextUtils.isEmpty(mediaItem.pdate)) {
            // pdate holds seconds, and appending "000" turns it into milliseconds as text; for
            // example, "1500000000" becomes 1500000000000. A non-numeric pdate makes
            // Long.parseLong throw out of bindText.
            String time = new SimpleDateFormat("MM-dd HH:mm").format(new Date(Long.parseLong(mediaItem.pdate + "000")));
            // TimeFormatter receives both the millisecond string and the month-day time string as
            // its fallback.
            String showTime = TimeFormatter.format(getContext(), mediaItem.pdate + "000", time);
            timeView.setText(showTime);
        }

        //更新数
        if (updateCountView != null && !TextUtils.isEmpty(mediaItem.update)){
            updateCountView.setVisibility(View.VISIBLE);
            // The stored count string is mapped for display: "-2" becomes "NEW", any value of
            // three or more characters becomes "99+", and "7" stays "7". For example, "150"
            // becomes "99+".
            String updateCount = MediaUpdateCountStore.updateCount(getContext(), mediaItem.uniqueId, mediaItem.nativeHtml, mediaItem.update);
            if (updateCount.equals("-2")){
                updateCount = "NEW";
            }else if (updateCount.length() >= 3) {
                updateCount = "99+";
            }

            // A count of "0" hides the badge, but its text, padding and background are still set
            // below.
            if (updateCount.equals("0")) {
                updateCountView.setVisibility(View.GONE);
            }

            updateCountView.setText(updateCount);
            float leftRight = 4;
            // Only "NEW" and "99+" can be three characters long here, and they get 3.5 dp side
            // padding instead of 4 dp.
            if (updateCount.length() == 3) {
                leftRight -= 0.5;
            }
            // The top padding of -1 dp shifts the label up slightly, and the bottom padding is 0.
            updateCountView.setPadding(DensityUtils.dip2px(getContext(), leftRight), DensityUtils.dip2px(getContext(), -1), DensityUtils.dip2px(getContext(), leftRight), 0);

            // The badge background is a rounded drawable with a 14 dp radius filled with a red
            // color.
            Drawable countBgDrawable = ImageUtils.createRoundedDrawable(getContext(), DensityUtils.dip2px(getContext(),14),0, Color.parseColor("#f35c53"), false);
            updateCountView.setBackgroundDrawable(countBgDrawable);
        }
    }

    private void openDetail() {
        Bundle b = new Bundle();
        b.putString("extra_key_scene_comm_data", mediaItem.toSceneComm().toJsonString());
        ActivityLauncher.openUrl(getContext(), mediaItem.url, b);

        // Hiding the badge right away means the change shows without waiting for another bind.
        MediaUpdateCountStore.appendValue(getContext(), mediaItem.uniqueId, mediaItem.nativeHtml, "-1");//设置更新数为-1
        updateCountView.setVisibility(View.GONE);
    }

    private void applyTheme() {
        // Each text color starts from a resource default, and the theme color replaces it only
        // when the helper returns nonzero. The title and time share the same secondary theme
        // color.
        nameView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_2));

        int fontColor = ThemeColorHelper.getApullAppTitleColor(getContext(), sceneRStyle); //字体色值
        if(fontColor != 0){
            nameView.setTextColor(fontColor);
        }

        int textColor = ThemeColorHelper.getApullAppSecondLevelColor(getContext(), sceneRStyle);//副字体色值
        titleView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if(textColor != 0){
            titleView.setTextColor(textColor);
        }
        timeView.setTextColor(getContext().getResources().getColor(R.color.common_font_color_3));
        if(textColor != 0){
            timeView.setTextColor(textColor);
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
    public void onFocus(boolean isFocus) {

    }

    @Override
    public void onThemeChanged() {
        // Recolors the name, title and time; the badge and icon are not touched.
        applyTheme();
    }

    @Override
    public void onImageEnableChange(boolean isOn) {
        // Reloads the icon whenever the image setting changes.
        loadIcon();
    }

    /**
     * Only accepted clicks update lastClickTime. For example, after a click accepted at 1000 ms, a
     * tap at 1499 is rejected and one at 1500 is accepted.
     */
    private boolean isRapidClick() {
        long current = SystemClock.uptimeMillis();
        long diff = Math.abs(current - lastClickTime);
        if (diff < clickInterval) {
            return true;
        }
        lastClickTime = current;
        return false;
    }
}
