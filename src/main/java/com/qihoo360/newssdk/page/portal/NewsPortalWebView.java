/*
 * A LinearLayout page that shows a channel's URL in a CommonWebView. The constructor only records
 * the channel's code and URL. loadChannel inflates the layout, configures the WebView, wires its
 * clients and loads the URL. It returns early when the scene is not positive or the channel code
 * is empty. Page start, finish and error callbacks go to protected hooks, and URL overrides go to
 * shouldOverrideChannelUrl. The back key steps back through the WebView history while it can.
 */
package com.qihoo360.newssdk.page.portal;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.ui.common.CommonWebChromeClientEx;
import com.qihoo360.newssdk.ui.common.CommonWebView;

public class NewsPortalWebView extends LinearLayout implements
		DisplayStateListener {

	private static final boolean DEBUG = NewsSDK.isDebug();
	/**
	 * This default is replaced by the constructor argument.
	 */
	protected SceneCommData sceneData = new SceneCommData();
	private CommonWebView webView;
	private ProgressBar progressBar;
	protected String channelName;

	private Channel channel;
	private String channelUrl;
	private String userAgentSuffix;

	public NewsPortalWebView(Context context, final SceneCommData sceneCommData,
			Channel channel) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);
		sceneData = sceneCommData;
		this.channel = channel;
		if (this.channel != null) {
			channelName = this.channel.code;
			channelUrl = this.channel.url;
		}
	}

	public void loadChannel() {
		if (DEBUG)
			Log.d("NewsPortalWebview", "start channel=" + channelName);
		// Nothing is inflated when this returns early, so webView and progressBar stay null.
		if (sceneData.scene <= 0 || TextUtils.isEmpty(channelName)) {
			return;
		}
		inflate(getContext(), R.layout.newssdk_layout_webview, this);
		progressBar = (ProgressBar) findViewById(R.id.fragment_webview_progress);
		progressBar.setProgress(0);
		progressBar.setVisibility(View.GONE);
		webView = (CommonWebView) findViewById(R.id.fragment_webview);

		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// Mixed-content mode exists only from API 21, so older devices keep the WebView default.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
		// The user agent always gains one token after a space: the suffix when set, otherwise the
		// fixed "mobilesafe/business".
		if (!TextUtils.isEmpty(userAgentSuffix)) {
			settings.setUserAgentString(settings.getUserAgentString() + " "
					+ userAgentSuffix);
		} else {
			settings.setUserAgentString(settings.getUserAgentString() + " "
					+ "mobilesafe/business");
		}

		if (DEBUG) {
			Log.d("NewsPortalWebview", "ua = " + settings.getUserAgentString());
		}
		webView.setVerticalScrollBarEnabled(false);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				onChannelPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				onChannelPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				onChannelReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view,
					final String url) {
				return shouldOverrideChannelUrl(view, url);
			}
		});
		// 回调空实现
		CommonWebChromeClientEx.OpenFileChooserCallBack openFileChooserCallBack = new CommonWebChromeClientEx.OpenFileChooserCallBack() {

			@Override
			public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg,
					String acceptType) {

			}

			@Override
			public void showFileChooserCallBack(
					ValueCallback<Uri[]> filePathCallback) {
			}
		};
		webView.setWebChromeClient(new CommonWebChromeClientEx(
				openFileChooserCallBack) {
			@SuppressWarnings("deprecation")
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The bar appears below 100 and fades out over 600 ms at 100. fillAfter keeps it
				// transparent until the next load clears the fade.
				if (newProgress < 100) {
					progressBar.clearAnimation();
					progressBar.setVisibility(VISIBLE);
				}
				progressBar.setProgress(newProgress);
				if (newProgress == 100) {
					progressBar.setProgress(100);
					AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f,
							0.0f);
					alphaAnimation.setDuration(600);
					// 设置动画结束之后的状态是否是动画的最终状态，true，表示是保持动画结束时的最终状态
					alphaAnimation.setFillAfter(true);
					progressBar.startAnimation(alphaAnimation);
				}
			}
		});

		// An empty URL leaves the configured WebView blank.
		if (!TextUtils.isEmpty(channelUrl)) {
			webView.loadUrl(channelUrl);
		}
	}

	@Override
	public void onThemeChanged(int scene, int themeRStyle) {
		if (DEBUG)
			Log.d("NewsPortalWebview", "channel " + channelName
					+ " themeRStyle chanege");
	}

	protected void onChannelPageFinished(WebView view, String url) {

	}

	protected void onChannelPageStarted(WebView view, String url, Bitmap favicon) {
    }

	protected void onChannelReceivedError(WebView view, int errorCode,
			String description, String failingUrl) {

	}

	/**
	 * tel: and sms: links go to the system as ACTION_VIEW intents and are consumed. If starting
	 * the activity throws, false is returned and the WebView loads the URL itself, as it does for
	 * every other scheme.
	 */
	protected boolean shouldOverrideChannelUrl(WebView view, final String url) {
		try {

			if (url.startsWith("tel:") || url.startsWith("sms:")) {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				getContext().startActivity(intent);
				return true;
			}
		} catch (Throwable e) {
            return false;
		}

		return false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Consumes the first, non-repeated back DOWN and starts tracking it so that the matching
		// UP arrives here. A tracked, uncancelled UP is consumed only when the WebView can go
		// back. Otherwise, or without a dispatcher state, the default handling runs.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (getKeyDispatcherState() == null) {
				return super.dispatchKeyEvent(event);
			}

			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& event.getRepeatCount() == 0) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null) {
					state.startTracking(event, this);
				}
				return true;
			} else if (event.getAction() == KeyEvent.ACTION_UP) {
				KeyEvent.DispatcherState state = getKeyDispatcherState();
				if (state != null && state.isTracking(event)
						&& !event.isCanceled()) {
					// 当webview可以进行回退时,对该按键时间进行消化,即webview回退上一个页面,而不关闭该webview
					if (webView != null && webView.canGoBack()) {
						webView.goBack();
						return true;
					}
				}
			}
			return super.dispatchKeyEvent(event);// webview无法回退,则执行关闭webview等关闭操作
		} else {
			return super.dispatchKeyEvent(event);// 非back键,不做特别处理
		}
	}
}
