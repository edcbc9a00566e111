/*
 * Renders a card with a main image, a circular avatar, a nickname, and location and watch-count
 * text read from the item's extra JSON. updateView must run on the main thread; it loads the
 * images, binds the text, colors the text by readState and installs a debounced click handler. A
 * click marks the item read, persists it through ItemCache, redraws the text, opens the template
 * and reports the click. A theme change rebinds the text and colors, and a change to the image
 * setting reloads the images. The two static color helpers read a theme style's typed array and
 * return 0 when none is available, which callers take as keeping the hardcoded default.
 */
package com.qihoo360.newssdk.view.impl;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContainerNews17 extends ThemedContainerView {

    /**
     * Item currently shown; the click handler and every bind step read it.
     */
    private NewsItem newsItem;
    private ViewGroup rootLayout;
    private ImageView avatarView;
    private TextView nicknameView;
    private TextView locationView;
    private TextView watchesView;
    private ImageView imageView;
    /**
     * Minimum gap in milliseconds between accepted clicks, checked by isRapidClick.
     */
    private long clickInterval = 500L;
    private long lastClickTime;

    public ContainerNews17(Context context, BaseTemplate t) {
        super(context, t);
    }

    public ContainerNews17(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ContainerNews17(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void initView(BaseTemplate t) {
        // Inflating into this container lets the findViewById lookups below resolve the layout's
        // views.
        inflate(getContext(), R.layout.newssdk_container_news_17, this);
        rootLayout = (ViewGroup) findViewById(R.id.news_root_layout_17);
        imageView = findViewById(R.id.news_image_17A);
        avatarView = (ImageView) findViewById(R.id.avatar);
        nicknameView = (TextView) findViewById(R.id.nickname);
        locationView = (TextView) findViewById(R.id.location);
        watchesView = (TextView) findViewById(R.id.watches);
    }

    @Override
    public void updateView(BaseTemplate t) {
        if(t == null || !(t instanceof NewsItem)) return;
        // Binding the same instance again does nothing, so images are not reloaded and the
        // listener is not replaced.
        if (newsItem == t) return;

        newsItem = (NewsItem) t;
        // The thread check follows the assignment, so a call from another thread throws with
        // newsItem already replaced.
        if (Looper.myLooper() == Looper.getMainLooper()) {
        } else {
            throw new RuntimeException("must called in Main thread");
        }

        // Text is bound before coloring because applyTextColors checks the same nickname and extra
        // JSON fields.
        loadImages();
        bindText();
        applyTextColors(sceneRStyle);
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRapidClick()) {
                    return;
                }
                if (newsItem != null){
                    // The read state is set on the shared item and force-persisted before the page
                    // opens, so other views of this item see it as read.
                    newsItem.readState = 1;
                    ItemCache.persistItemForce(newsItem);
                    bindText();
                    applyTextColors(sceneRStyle);
                    // Opens the template with a fixed source string, then reports the click with a
                    // null extra tag.
                    ActivityLauncher.openTemplate(getContext(), "huajiao", newsItem);
                    ReportHelper.reportNewsClickSimple(getContext(), newsItem, null);
                }
            }
        });
    }

    @Override
    public BaseTemplate getTemplate() {
        return newsItem;
    }

    private void loadImages() {
        // Any Throwable from image loading is swallowed, so a failure leaves the image views
        // unchanged and does not stop the text binding in updateView.
        try {
            //load image
            if (imageView != null && newsItem != null && !TextUtils.isEmpty(newsItem.imageUrls)) {
                // Only the first URL of the pipe-separated list is shown in the main image.
                List<String> list = StringSplitter.split(newsItem.imageUrls, "|");
                if (list.size() >= 1) {
                    ImageDisplayer.getInstance().display(list.get(0), imageView, ImageDisplayOptions.getOptionsForType(getContext(), newsItem.type),
                            getTemplate().scene, getTemplate().subscene);
                }
            }

            //load avatar
            if (newsItem != null && avatarView != null) {
                // Each loaded avatar bitmap is post-processed by ImageUtils.circleBitmapWithBorder
                // into a circular image before display.
                BitmapProcessor avatarBitmapProcessor = new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        Bitmap avatarBitmap = ImageUtils.circleBitmapWithBorder(bitmap,0,0);
                        return avatarBitmap;
                    }
                };
                // The default avatar drawable is shown while loading, for an empty URI and when a
                // load fails.
                Drawable avatarDrawable = getContext().getResources().getDrawable(R.drawable.newsdk_default_avatar);
                DisplayImageOptions options = new DisplayImageOptions.Builder()
                        .cloneFrom(ImageDisplayOptions.defaultOptions)
                        .showImageOnLoading(avatarDrawable)
                        .showImageForEmptyUri(avatarDrawable)
                        .showImageOnFail(avatarDrawable)
                        .postProcessor(avatarBitmapProcessor)
                        .build();
                // avatarUrl is preferred. Without it, the first main image URL is reused as the
                // avatar; with neither, the avatar view is left unchanged.
                if (!TextUtils.isEmpty(newsItem.avatarUrl)) {
                    ImageDisplayer.getInstance().display(newsItem.avatarUrl,
                            avatarView,
                            options,
                            getTemplate().scene, getTemplate().subscene);
                } else if ((!TextUtils.isEmpty(newsItem.imageUrls))) {
                    List<String> list = StringSplitter.split(newsItem.imageUrls, "|");
                    if (list.size() >= 1) {
                        ImageDisplayer.getInstance().display(list.get(0),
                                avatarView,
                                options,
                                getTemplate().scene, getTemplate().subscene);
                    }
                }
            }
        } catch (Throwable t) {
        }
    }

    private void bindText() {
        // An empty nickname keeps whatever text the view already shows.
        if (nicknameView != null && !TextUtils.isEmpty(newsItem.nickname)){
            nicknameView.setText(newsItem.nickname);
        }
        if (newsItem!= null && newsItem.getExtraJson() != null) {
            JSONObject jsonObj = null;
            try {
                // optString returns "" for a missing key, never null, so absent keys produce an
                // empty location and an empty watch label. Invalid JSON is only logged, and the
                // old text stays.
                jsonObj = new JSONObject(newsItem.getExtraJson());
                if (jsonObj != null) {
                    // Reads the "upos" key as the location text.
                    String upos = jsonObj.optString("upos");
                    if (locationView != null && upos != null) {
                        locationView.setText(upos);
                    }
                    String watches = jsonObj.optString("hjnum");
                    if (watchesView != null) {
                        // A non-empty "hjnum" value is inserted into the zhibo_watches string
                        // resource; for example, "120" fills the resource's placeholder with 120.
                        // An empty value clears the label.
                        watchesView.setText(TextUtils.isEmpty(watches) ? "" : getContext().getString(R.string.zhibo_watches, watches));
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each view first gets a hardcoded default color, which is replaced by the theme color for
     * sceneRStyle when the helper returns nonzero. The nickname is colored only when non-empty,
     * and location and watches only when extra JSON exists.
     */
    private void applyTextColors(final int sceneRStyle) {
        // States 0 and 1 apply the same colors; any other readState leaves the colors untouched.
        switch (newsItem.readState) {
            case 0:
                if (nicknameView != null && !TextUtils.isEmpty(newsItem.nickname)) {
                    nicknameView.setTextColor(Color.parseColor("#4d4d4d"));
                    // 0x4d4d4d is returned by the helper when the style has no common font color
                    // attribute.
                    int fontColor = getFontColor(getContext(), sceneRStyle, 0x4d4d4d); //字体色值
                    if (fontColor != 0) {
                        nicknameView.setTextColor(fontColor);
                    }
                }
                if (locationView != null && newsItem.getExtraJson() != null) {
                    locationView.setTextColor(Color.parseColor("#878787"));
                    int fontColor = getSecondLevelFontColor(getContext(), sceneRStyle, 0x878787); //字体色值
                    if (fontColor != 0) {
                        locationView.setTextColor(fontColor);
                    }
                }
                if (watchesView != null && newsItem.getExtraJson() != null) {
                    watchesView.setTextColor(Color.parseColor("#878787"));
                    int fontColor = getSecondLevelFontColor(getContext(), sceneRStyle, 0x878787); //字体色值
                    if (fontColor != 0) {
                        watchesView.setTextColor(fontColor);
                    }
                }
                break;
            case 1:
                if (nicknameView != null && !TextUtils.isEmpty(newsItem.nickname)) {
                    nicknameView.setTextColor(Color.parseColor("#4d4d4d"));
                    int fontColor = getFontColor(getContext(), sceneRStyle, 0x4d4d4d); //字体色值
                    if (fontColor != 0) {
                        nicknameView.setTextColor(fontColor);
                    }
                }
                if (locationView != null && newsItem.getExtraJson() != null) {
                    locationView.setTextColor(Color.parseColor("#878787"));
                    int fontColor = getSecondLevelFontColor(getContext(), sceneRStyle, 0x878787); //字体色值
                    if (fontColor != 0) {
                        locationView.setTextColor(fontColor);
                    }
                }
                if (watchesView != null && newsItem.getExtraJson() != null) {
                    watchesView.setTextColor(Color.parseColor("#878787"));
                    int fontColor = getSecondLevelFontColor(getContext(), sceneRStyle, 0x878787); //字体色值
                    if (fontColor != 0) {
                        watchesView.setTextColor(fontColor);
                    }
                }
                break;
        }
    }

    /**
     * Returns 0 when the style's typed array cannot be obtained. Otherwise it returns the common
     * font color attribute, with defResId used as the default color value.
     */
    private static int getFontColor(Context context, int themeStyle, int defResId) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(themeStyle);
        } catch (Exception ignored) {

        }
        if (array == null) {
            return 0;
        }

        int val = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color, defResId);
        // The array is recycled only after the color is read, because a recycled TypedArray must
        // not be accessed again.
        array.recycle();
        return val;
    }

    /**
     * Same lookup as getFontColor but reads the second-level font color attribute; 0 still means
     * the array was unavailable.
     */
    private static int getSecondLevelFontColor(Context context, int themeStyle, int defResId) {
        TypedArray array = null;
        try {
            array = context.getResources().obtainTypedArray(themeStyle);
        } catch (Exception ignored) {

        }
        if (array == null) {
            return 0;
        }

        int val = array.getColor(R.styleable.NewsSDKTheme_newssdk_common_font_color_second_level, defResId);
        array.recycle();
        return val;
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
        // Rebinds the text before recoloring, so the color checks see the current nickname and
        // extra JSON.
        bindText();
        applyTextColors(sceneRStyle);
    }

    @Override
    public void onImageEnableChange(boolean isOn) {
        // Reloads both the main image and the avatar whenever the image setting changes.
        loadImages();
    }

    /**
     * Debounces clicks: a tap within clickInterval of the last accepted tap is rejected and leaves
     * lastClickTime unchanged. For example, after an accepted tap at 2000 ms, a tap at 2400 is
     * rejected and one at 2500 is accepted.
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
