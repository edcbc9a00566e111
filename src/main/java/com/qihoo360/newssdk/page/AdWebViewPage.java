/*
 * Shows an ad's web page inside this activity, with a title bar, a progress bar and an error view
 * that retries the load when tapped. onCreate reads the intent through loadArguments and finishes
 * at once if no URL is found. Otherwise it sets window flags for the scene, inflates the layout,
 * and lets initViews wire the web view and start the load. It then registers for scene
 * notifications and applies the theme. The WebView callbacks share the pageLoadFailed flag to
 * switch between the web view and the error view. Links and downloads the web view should not
 * handle are passed to other apps through ACTION_VIEW intents.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.control.ViewStateListener;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;
import com.qihoo360.newssdk.ui.common.SettingPopupWindow;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;

/**
 * Of the listener callbacks, only forceShowFullscreenNotify changes anything; the rest are left
 * empty.
 */
public class AdWebViewPage extends Activity implements ViewStateListener {

    private final static boolean debugEnabled = NewsSDK.isDebug();

    private View rootView;
    private CommonTitleBar titleBar;
    private ProgressBar progressBar;
    private CommonWebView webView;
    private View errorView;

    /**
     * Scene data from the intent, possibly null; every use is guarded by a null check.
     */
    private SceneCommData sceneInfo;

    /**
     * Page to load; once loadArguments has returned true it is non-empty, and the settings popup
     * also receives it.
     */
    private String url;
    private int themeId;

    /**
     * Ad template from the intent; its uniqueId is the key under which this page registers with
     * ViewStateManager.
     */
    private BaseTemplate adInfo;

    /**
     * Set by onReceivedError and cleared by the retry click, so that an error page finishing its
     * load does not bring the web view back over the error view.
     */
    private boolean pageLoadFailed;

    /**
     * Set only for theme id 3. It is added straight to the WindowManager rather than to the
     * layout, so onDestroy has to remove it by hand.
     */
    private View themeOverlayView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are checked before any layout is inflated, so a missing URL ends the activity
        // without building views or loading anything.
        boolean loadDataResult = loadArguments();
        if (!loadDataResult) {
            finish();
            return;
        }

        // The two scene checks can both apply; the on-top case already sets FLAG_FULLSCREEN, so
        // the second check only matters for scenes that force fullscreen without forcing on-top.
        if (null != sceneInfo && ViewStateManager.isForceShowOnTop(sceneInfo.scene, sceneInfo.subscene)) {
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attr.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (null != sceneInfo && ViewStateManager.isForceShowFullscreen(sceneInfo.scene, sceneInfo.subscene)) {
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        setContentView(R.layout.newssdk_page_ad_webview);
        initViews();

        // Registration needs both scene and ad data. The theme follows the root scene pair, and
        // falls back to scene 0, subscene 0 when either piece is missing.
        if (sceneInfo != null && adInfo != null) {
            ViewStateManager.registerDetailListener(sceneInfo.scene, sceneInfo.subscene, adInfo.uniqueId, this);
            applyTheme(sceneInfo.rootScene, sceneInfo.rootSubscene);
        } else
            applyTheme(0, 0);
    }

    /**
     * Builds the page look in layers: the theme's root color first, then an optional scene
     * background for transparent styles, then the title bar theme, and finally an optional dimming
     * overlay window.
     */
    private void applyTheme(int scene, int subscene) {
        int rStyle = ThemeManager.getThemeRStyleWithScene(scene, subscene);
        TypedArray themeArray = getResources().obtainTypedArray(rStyle);
        if(themeArray==null){
            rootView.setBackgroundColor(Color.parseColor("#ffffff"));
        }
        // If the theme leaves the attribute unset, the default 0x00ffffff gives zero alpha, so the
        // root background is transparent.
        int rootViewBgColor = themeArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_webview_root_bg,0x00ffffff);
        themeArray.recycle();
        rootView.setBackgroundColor(rootViewBgColor);
        SceneBackgroundManager.SceneBackground sceneBackground = SceneBackgroundManager.getBackground(scene, subscene);
        // The scene background replaces the theme color only for the two transparent styles and
        // only when a non-empty background string exists.
        if ((rStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || rStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) &&
                sceneBackground != null && !TextUtils.isEmpty(sceneBackground.background)) {
            // type 0: background is a color string
            if (sceneBackground.type == 0) {
                rootView.setBackgroundColor(Color.parseColor(sceneBackground.background));
            }
            // type 1: background is an image file path
            if (sceneBackground.type == 1) {
                // If the image file does not exist, the theme color set above stays; if decoding
                // or setting the image throws, the root becomes opaque white.
                try {
                    File imgFile = new File(sceneBackground.background);
                    if (imgFile.exists()) {
                        Bitmap myBitmap = BitmapFactory.decodeFile(sceneBackground.background);
                        rootView.setBackgroundDrawable(new BitmapDrawable(myBitmap));
                    }
                } catch (Throwable e) {
                    rootView.setBackgroundColor(0xffffffff);
                }
            }
        }
        if (titleBar != null) {
            titleBar.initTheme(rStyle);
        }

        // For theme id 3, a full-screen view of black at alpha 0x80 is placed in its own window at
        // gravity TOP, 10 px down. The window takes neither focus nor touches, so it darkens the
        // page while input still reaches the activity.
        themeId = ThemeManager.getThemeIdWithScene(scene, subscene);
        if (themeId == 3) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                    PixelFormat.TRANSLUCENT);
            lp.gravity = Gravity.TOP;
            lp.y = 10;

            TextView tv1 = new TextView(this);
            tv1.setBackgroundColor(0x80000000);

            windowManager.addView(tv1, lp);
            themeOverlayView = tv1;
        }
    }

    @Override
    protected void onDestroy() {
        // The overlay window belongs to the WindowManager, not to this activity's view tree, so it
        // is removed here explicitly before the activity is torn down.
        if (themeOverlayView != null) {
            ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeView(themeOverlayView);
            themeOverlayView = null;
        }
        super.onDestroy();
        // Clearing the parent's children detaches the web view before destroy is called; the field
        // is nulled so later WebView callbacks can see the page is gone.
        if (webView != null) {
            ((ViewGroup) webView.getParent()).removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    /**
     * The URL is looked up through IntentArgs first, then through a plain "url" extra. Scene and
     * template lookups may yield null without failing the check; only an empty URL returns false.
     */
    private boolean loadArguments() {
        Intent data = getIntent();
        url = IntentArgs.getInitialUrl(data);
        sceneInfo = IntentArgs.getSceneCommData(data);
        adInfo = IntentArgs.getInitialTemplate(data);
        if (TextUtils.isEmpty(url)) {
            url = data.getStringExtra("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the web view's history, and only closes the activity once there
        // is no earlier page.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void initViews() {
        rootView = findViewById(R.id.adwebviewpage_root);
        errorView = findViewById(R.id.adwebviewpage_newswebview_error);
        titleBar = (CommonTitleBar) findViewById(R.id.adwebviewpage_newstitlebar);
        titleBar.getRootView().setBackgroundColor(getResources().getColor(R.color.common_titlebar_bg));
        progressBar = (ProgressBar) findViewById(R.id.adwebviewpage_pb_progress);
        webView = (CommonWebView) findViewById(R.id.adwebviewpage_newswebview);
        titleBar.setLeftButton(getResources().getDrawable(
                R.drawable.newssdk_news_titlebar_close));

        // The flag is cleared before reload so that onPageFinished, if no new error arrives, shows
        // the web view and hides this error view again.
        errorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView != null) {
                    pageLoadFailed = false;
                    webView.reload();
                }
            }
        });


        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleBar.setRightButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SettingPopupWindow.create(AdWebViewPage.this, rootView, url).show();
            }
        });

        WebSettings webSettings = webView.getSettings();
        // If enabling JavaScript throws, the web view's workaround runs and the call is retried
        // once; an exception on the retry is not caught here.
        try {
            webSettings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            webView.fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            webSettings.setJavaScriptEnabled(true);
        }
        webSettings.setDomStorageEnabled(true);

        webView.setVerticalScrollBarEnabled(false);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                super.onPageFinished(webView, s);
                // Callbacks can arrive after onDestroy has nulled the field, so each handler
                // returns early in that case.
                if (AdWebViewPage.this.webView == null) {
                    return;
                }
                if (pageLoadFailed) {
                    return;
                }
                AdWebViewPage.this.webView.setVisibility(View.VISIBLE);
                errorView.setVisibility(View.GONE);
            }

            @Override
            public void onReceivedError(WebView webView, int i, String s, String s2) {
                super.onReceivedError(webView, i, s, s2);
                pageLoadFailed = true;
                if (AdWebViewPage.this.webView == null) {
                    return;
                }
                AdWebViewPage.this.webView.setVisibility(View.GONE);
                errorView.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, final String url) {
                try {
                    // http and https links fall through to the default handling, which loads them
                    // inside the web view. tel: and sms: links open another app. Any other scheme,
                    // such as "mailto:a", reaches the final return true and is dropped without
                    // loading.
                    if (url.startsWith("http") || url.startsWith("https")) {
                        return super.shouldOverrideUrlLoading(view, url);
                    }
                } catch (Throwable ignored) {
                }
                try {
                    if (url.startsWith("tel:") || url.startsWith("sms:")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Throwable ignored) {
                }
                return true;
            }


        });

        webView.setWebChromeClient(new CommonWebChromeClientEx(null) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // A new load below 100 after the bar was hidden clears the finished fade (which
                // fillAfter had held at zero alpha) and shows the bar again. For example, the
                // sequence 100, then 10 hides the bar and then shows it once more.
                if (newProgress < 100 && progressBar.getVisibility() == View.GONE) {
                    progressBar.clearAnimation();
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
                if (newProgress == 100) {
                    progressBar.setProgress(100);
                    // At 100 the bar fades out over 600 ms. fillAfter keeps it at zero alpha, and
                    // its visibility is set to GONE.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1f, 0f);
                    alphaAnimation.setDuration(600);
                    alphaAnimation.setFillAfter(true);
                    progressBar.startAnimation(alphaAnimation);
                    progressBar.setVisibility(View.GONE);
                }
            }
        });

        webView.loadUrl(url);

        webView.setDownloadListener(new ExternalUrlDownloadListener());
    }

    /**
     * Downloads are not saved here; the URL is handed to whatever app handles ACTION_VIEW for it,
     * and failures such as no matching app are ignored.
     */
    private class ExternalUrlDownloadListener implements DownloadListener {
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    String mimetype, long contentLength) {
            try {
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            } catch (Throwable ignored) {
            }
        }
    }

    @Override
    public void forceShowOnTopNotify(boolean forceShow) {

    }

    @Override
    public void forceHideIgnoreButtonNotify(boolean forceHide) {

    }

    @Override
    public void forceJumpVideoDetailNotify(boolean forceClickVideo) {

    }

    /**
     * Setting and clearing both go through FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS together, so
     * a false notification undoes what a true one set. It also clears the fullscreen flag that
     * onCreate may have set for the scene.
     */
    @Override
    public void forceShowFullscreenNotify(boolean forceShowFullscreen) {
        if (forceShowFullscreen) {
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            WindowManager.LayoutParams attr = this.getWindow().getAttributes();
            attr.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getWindow().setAttributes(attr);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    @Override
    public void enableNoImageModeNotify(boolean enableNoImageModeNotify) {

    }
}
