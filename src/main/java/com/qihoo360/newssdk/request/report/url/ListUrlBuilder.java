/*
 * Builds the GET URL for an article list report from the click gif endpoint. The layout matches
 * the detail builder: SDK identity, a timestamp, the URL-encoded article link, the article's scene
 * and channel fields, then the caller's action, network, func and where values. Only the link is
 * encoded.
 */
package com.qihoo360.newssdk.request.report.url;

import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.control.policy.PolicyConfig;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.request.tt.NewsItem;
import com.qihoo360.newssdk.request.NewsApi;
import com.qihoo360.newssdk.request.report.UrlRequest;

import java.net.URLEncoder;

public class ListUrlBuilder extends UrlRequest {

	private final String network;
	private final NewsItem article;
	private final String action;
	private final String func;
	private final String where;
	private final String extraParams;

	/**
	 * Keeps the inputs; each getUrl call combines them with live SDK values, including a new
	 * timestamp.
	 */
	public ListUrlBuilder(String network, NewsItem article, String action,
                          String func, String where, String extraParams) {
		this.network = network;
		this.article = article;
		this.action = action;
		this.func = func;
		this.where = where;
		this.extraParams = extraParams;
	}

	@Override
	public String getUrl() {
		StringBuilder sb = new StringBuilder();
		sb.append(SdkConst.getClickGifUrl());
		sb.append("?uid=").append(NewsSDK.getMid());
		sb.append("&sign=").append(NewsSDK.getAppKey());

		sb.append("&version=").append(NewsSDK.getVersion());
		sb.append("&market=").append(NewsSDK.getMarket());
		sb.append("&news_sdk_version=").append(NewsSDK.getNewsSdkVersion());

		sb.append("&device=").append("0");
		sb.append("&sdkv=").append("3");
		sb.append("&t=").append(System.currentTimeMillis());
		// When encoding throws, the url pair is skipped silently and the rest of the URL is still
		// built.
		try {
			String urlEncode = URLEncoder.encode(article.articleUrl, "utf8");
			sb.append("&url=").append(urlEncode);
		} catch (Exception e) {
		}
		sb.append("&scene=").append(article.scene);
		sb.append("&subscene=").append(article.subscene);
		sb.append("&refer_scene=").append(article.referScene);
		sb.append("&refer_subscene=").append(article.referSubscene);
		sb.append("&stype=").append(article.stype);
		sb.append("&channel=").append(article.channel);
		sb.append("&act=").append(action);
		sb.append("&net=").append(network);
		sb.append("&func=").append(func);
		sb.append("&where=").append(where);
		// The fixed from value depends on PolicyConfig.hasApullTemplate as read during this call.
		if (PolicyConfig.hasApullTemplate) {
			sb.append("&from=").append("toutiao");
		}
		// extraParams is added unchanged, so it must carry its own leading & and encoding; null or
		// empty adds nothing.
		if (!TextUtils.isEmpty(extraParams)) {
			sb.append(extraParams);
		}
		// In open SDK mode a freshly requested access token is appended last.
		if (NewsSDK.isOpenSdkMode()) {
			sb.append("&access_token=").append(NewsApi.requestToken());
		}
		return sb.toString();
	}

}
