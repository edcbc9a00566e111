/*
 * Declares the share operations: doShare takes every field in one Bundle, and the other methods
 * take the fields as separate arguments. The string constants sit alongside doShare, and each
 * constant's value is exactly its own name.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**信息流SDK分享操作的接口
 * 
 * 
 */

public interface ShareInterface {
	/**
	 * Because each value equals its name, a Bundle filled using the literal strings is read the
	 * same as one filled using these constants.
	 */
	public static final String KEY_SHARE_TO                   = "KEY_SHARE_TO";
	public static final String KEY_SHARE_TITLE                = "KEY_SHARE_TITLE";
	public static final String KEY_SHARE_URL                  = "KEY_SHARE_URL";
	public static final String KEY_SHARE_FROM                 = "KEY_SHARE_FROM";
	public static final String KEY_SHARE_BIGIMAGEURL          = "KEY_SHARE_BIGIMAGEURL";
	public static final String KEY_SHARE_DESCRIPTION          = "KEY_SHARE_DESCRIPTION";
	/**
	 * These values follow the same rule as the keys above, so the literal string and the constant
	 * are interchangeable.
	 */
	public static final String SHARE_TO_XINLANGWEIBO          = "SHARE_TO_XINLANGWEIBO";
	public static final String SHARE_TO_WEIXINPENGYOUQUAN     = "SHARE_TO_WEIXINPENGYOUQUAN";
	public static final String SHARE_TO_WEIXINPENGYOU         = "SHARE_TO_WEIXINPENGYOU";
	public static final String SHARE_TO_QQ                    = "SHARE_TO_QQ";
	public static final String SHARE_TO_QQZONE                = "SHARE_TO_QQZONE";

	/**
	 * Carries everything in one Bundle, unlike the typed methods below, which split out url,
	 * image, title and description.
	 */
	public void doShare(Context context,Bundle bundle);
	/**
	 * 分享到微信朋友圈
	 * @param url 链接
	 * @param imageUrl 图片
	 * @param title 标题
	 */
	public void doShareToTimeline(Context context, String url, String imageUrl, String title);
	/**
	 * 分享到微信
	 * @param title 标题
	 * @param desc 描述
	 */
	public void doShareToWechat(Context context, String url, String bigImageUrl, String title, String desc);
	/**
	 * 分享到新浪微博
	 * @param bigImageUrl 图片（可为空）
	 * @param text 文字（含链接）
	 */
	public void doShareToWeibo(Context context, String bigImageUrl, String text);
	/**
	 * QQ and QZone take the same five arguments as doShareToWechat, in the same order.
	 */
	public void doShareToQQ(Context context, String url, String bigImageUrl, String title, String desc);
	public void doShareToQZone(Context context, String url, String bigImageUrl, String title, String desc);
	/**
	 * Takes only a url and a text, with no image and no separate title.
	 */
	public void doShareToWhatsapp(Context context, String url, String text);
}
