package com.qihoo360.newssdk.ui.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.JsPromptResult;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.ad.nativead.RelateNewsData;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.share.ShareData;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.Logger;

import org.json.JSONObject;

/**
 * 新闻详情页WebView：加载WebInfoData的url，驱动进度条、加载动画、错误页和标题栏；
 * 网页以"$"开头的消息（prompt、console或跳转url）交给WebMessageHandler
 */
public class NewsWebView extends CommonWebView {
    private final static boolean debug = NewsSDK.isDebug();
    private final static String TAG = "NewsWebView";

    /**
     * 网页消息（以"$"开头）处理，返回true表示已处理
     */
    public interface WebMessageHandler {
        boolean handleWebMessage(WebView view, String message);
    }

    public interface openFileChooserLister {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    public interface showFileChooserLister {
        void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback);
    }

    public interface IWebContentChanged {
        void onUrlChanged(String url);

        void onTitleChanged(String title);

        void onPageFinished(String url);
    }

    private WebInfoData webInfo;
    private CommonTitleBar titleBar;
    private ProgressBar progressBar;
    private LoadingView loadingView;
    private View errorView;
    private boolean loadError;

    private WebMessageHandler webMessageHandler;
    private openFileChooserLister openFileChooserLister;
    private showFileChooserLister showFileChooserLister;
    private IWebContentChanged webContentChanged;
    private boolean supportNativeCmtList;
    private int lastScrollY = -1;
    private String pageImageUrl;

    public NewsWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        try {
            settings.setJavaScriptEnabled(true);
        } catch (Exception e) {
            fixedAccessibilityInjectorExceptionForSetJavaScriptEnabled();
            settings.setJavaScriptEnabled(true);
        }
        settings.setDomStorageEnabled(true);
        setVerticalScrollBarEnabled(false);

        setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (dispatchWebMessage(url)) {
                    return true;
                }
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    return false;
                }
                // Other schemes (tel:, market:, app links) go to the system.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Throwable e) {
                    if (debug) {
                        e.printStackTrace();
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                loadError = false;
                pageImageUrl = null;
                if (errorView != null) {
                    errorView.setVisibility(View.GONE);
                }
                if (loadingView != null && loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.startLoading();
                }
                if (titleBar != null) {
                    titleBar.showCloseButton(canGoBack());
                }
                if (webContentChanged != null) {
                    webContentChanged.onUrlChanged(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (loadingView != null) {
                    loadingView.stopLoading();
                    loadingView.setVisibility(View.GONE);
                }
                if (!loadError) {
                    NewsWebView.this.setVisibility(View.VISIBLE);
                    readPageImage();
                }
                if (webContentChanged != null) {
                    webContentChanged.onPageFinished(url);
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                loadError = true;
                if (errorView != null) {
                    errorView.setVisibility(View.VISIBLE);
                    NewsWebView.this.setVisibility(View.GONE);
                }
            }
        });

        setWebChromeClient(new CommonWebChromeClientEx(new CommonWebChromeClientEx.OpenFileChooserCallBack() {
            @Override
            public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
                if (openFileChooserLister != null) {
                    openFileChooserLister.openFileChooserCallBack(uploadMsg, acceptType);
                } else {
                    uploadMsg.onReceiveValue(null);
                }
            }

            @Override
            public void showFileChooserCallBack(ValueCallback<Uri[]> filePathCallback) {
                if (showFileChooserLister != null) {
                    showFileChooserLister.showFileChooserCallBack(filePathCallback);
                } else {
                    filePathCallback.onReceiveValue(null);
                }
            }
        }) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (progressBar != null) {
                    progressBar.setProgress(newProgress);
                    progressBar.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                if (titleBar != null && !TextUtils.isEmpty(title)) {
                    titleBar.setCenterTextView(title);
                }
                if (webContentChanged != null) {
                    webContentChanged.onTitleChanged(title);
                }
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                if (dispatchWebMessage(message)) {
                    result.confirm("");
                    return true;
                }
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                if (consoleMessage != null && dispatchWebMessage(consoleMessage.message())) {
                    return true;
                }
                return super.onConsoleMessage(consoleMessage);
            }
        });
    }

    /**
     * 以"$"开头的消息交给WebMessageHandler，返回是否已处理
     */
    private boolean dispatchWebMessage(String message) {
        if (message == null || !message.startsWith("$")) {
            return false;
        }
        if (debug) {
            Logger.logDebug(TAG, "web message " + message);
        }
        if (webMessageHandler != null) {
            return webMessageHandler.handleWebMessage(this, message);
        }
        return false;
    }

    /**
     * 绑定页面数据和页面上的控件（均可为null），并加载webInfo.url
     */
    public void setNews(WebInfoData webInfo, CommonTitleBar titleBar, ProgressBar progressBar, LoadingView loadingView, View errorView) {
        this.webInfo = webInfo;
        this.titleBar = titleBar;
        this.progressBar = progressBar;
        this.loadingView = loadingView;
        this.errorView = errorView;
        if (titleBar != null && webInfo != null && !TextUtils.isEmpty(webInfo.title)) {
            titleBar.setCenterTextView(webInfo.title);
        }
        if (webInfo != null && !TextUtils.isEmpty(webInfo.url)) {
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
            }
            loadUrlWithLog(webInfo.url);
        }
    }

    public void setOnWebMessageListener(WebMessageHandler handler) {
        this.webMessageHandler = handler;
    }

    public void setopenFileChooserLister(openFileChooserLister lister) {
        this.openFileChooserLister = lister;
    }

    public void setshowFileChooserLister(showFileChooserLister lister) {
        this.showFileChooserLister = lister;
    }

    public void setWebContentChangedListener(IWebContentChanged listener) {
        this.webContentChanged = listener;
    }

    /**
     * 网页嵌在原生评论列表的头部时，由外层列表滚动，WebView自身不滚动
     */
    public void setSupportNativeCmtList(boolean support) {
        this.supportNativeCmtList = support;
        setOverScrollMode(support ? View.OVER_SCROLL_NEVER : View.OVER_SCROLL_IF_CONTENT_SCROLLS);
    }

    /**
     * 外层列表滚动时，把网页已滚出屏幕的高度(px)告知网页（派发scroll事件），以便网页做懒加载
     */
    public void callWebScrollEvent(int scrollY) {
        if (!supportNativeCmtList || scrollY == lastScrollY) {
            return;
        }
        lastScrollY = scrollY;
        float density = getResources().getDisplayMetrics().density;
        int cssY = (int) (scrollY / density);
        loadUrl("javascript:(function(){window.nativeScrollY=" + cssY
                + ";var e=document.createEvent('UIEvents');e.initUIEvent('scroll',true,true,window,0);window.dispatchEvent(e);})()");
    }

    public void onActivityResume() {
        if (Build.VERSION.SDK_INT >= 11) {
            onResume();
        }
        resumeTimers();
    }

    /**
     * 网页可后退时后退并返回true
     */
    public boolean tryGoBack() {
        if (canGoBack()) {
            goBack();
            return true;
        }
        return false;
    }

    /**
     * 分享数据：标题、地址取当前网页（没有时取WebInfoData），图片取网页的分享图或第一张图
     */
    public ShareData getNewsData() {
        String url = getUrl();
        if (TextUtils.isEmpty(url) && webInfo != null) {
            url = webInfo.url;
        }
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        ShareData data = new ShareData();
        String title = getTitle();
        if (TextUtils.isEmpty(title) && webInfo != null) {
            title = webInfo.title;
        }
        data.title = title;
        data.url = url;
        data.shareUrl = url;
        data.firstImageUrl = pageImageUrl;
        return data;
    }

    public void loadUrlWithLog(String url) {
        if (debug) {
            Logger.logDebug(TAG, "loadUrl " + url);
        }
        loadUrl(url);
    }

    @SuppressLint("NewApi")
    private void readPageImage() {
        if (Build.VERSION.SDK_INT < 19) {
            return;
        }
        try {
            evaluateJavascript("(function(){var m=document.querySelector('meta[property=\"og:image\"]');if(m&&m.content)return m.content;"
                    + "var i=document.images;return i&&i.length>0?i[0].src:'';})()", new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {
                    if (value != null && value.length() > 2 && value.startsWith("\"")) {
                        pageImageUrl = value.substring(1, value.length() - 1);
                    }
                }
            });
        } catch (Throwable e) {
            if (debug) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 详情页的页面数据
     */
    public static class WebInfoData {
        public String url;
        public String rawurl;
        public String uniqueid;
        public String rptid;
        public String title;
        public String relate_api;
        public SceneCommData sceneData;
        public OtherData otherData;

        public static class OtherData {
            public String u;
        }

        public WebInfoData(SceneCommData sceneData) {
            this.sceneData = sceneData;
        }

        public void parseFrom(NewsItem item) {
            if (item == null) {
                return;
            }
            url = item.url;
            rawurl = TextUtils.isEmpty(item.rawUrl) ? item.url : item.rawUrl;
            uniqueid = item.uniqueId;
            rptid = item.commentKey;
            title = item.title;
            // the list item's ext names its related-news API; the API is asked about the item's url
            try {
                relate_api = new JSONObject(item.getExtraString()).optString("relate_api");
            } catch (Throwable e) {
            }
            otherData = new OtherData();
            otherData.u = item.url;
            if (sceneData == null) {
                sceneData = item.getSceneCommData();
            }
        }

        public void parseFrom(RelateNewsData data) {
            if (data == null) {
                return;
            }
            url = data.url;
            rawurl = data.url;
            uniqueid = data.uniqueId;
            title = data.title;
        }

        public String toJsonString() {
            JSONObject json = new JSONObject();
            JsonUtils.putString(json, "url", url);
            JsonUtils.putString(json, "rawurl", rawurl);
            JsonUtils.putString(json, "uniqueid", uniqueid);
            JsonUtils.putString(json, "rptid", rptid);
            JsonUtils.putString(json, "title", title);
            JsonUtils.putString(json, "relate_api", relate_api);
            if (sceneData != null) {
                JsonUtils.putJsonObject(json, "sceneData", sceneData.toJson());
            }
            if (otherData != null) {
                JSONObject other = new JSONObject();
                JsonUtils.putString(other, "u", otherData.u);
                JsonUtils.putJsonObject(json, "otherData", other);
            }
            return json.toString();
        }

        /**
         * 空或格式错误的内容返回null
         */
        public static WebInfoData createFromJson(String content) {
            try {
                JSONObject json = new JSONObject(content);
                JSONObject scene = json.optJSONObject("sceneData");
                WebInfoData data = new WebInfoData(scene != null ? SceneCommData.createFromJsonString(scene.toString()) : null);
                data.url = json.optString("url");
                data.rawurl = json.optString("rawurl");
                data.uniqueid = json.optString("uniqueid");
                data.rptid = json.optString("rptid");
                data.title = json.optString("title");
                data.relate_api = json.optString("relate_api");
                JSONObject other = json.optJSONObject("otherData");
                if (other != null) {
                    data.otherData = new OtherData();
                    data.otherData.u = other.optString("u");
                }
                return data;
            } catch (Throwable e) {
                return null;
            }
        }
    }
}
