/*
 * Shows the "ignore" menu anchored to a clicked view inside a feed item, then slides that item
 * away once the menu is clicked. showIgnoreMenu gets the reason strings for the item's template
 * type from getIgnoreItems, decides whether the popup fits below the clicked view or must go above
 * it, adds an arrow image on the matching edge, then shows the popup over the whole window and
 * places its content through a bottom margin. showIgnoreMenuSmall places a smaller popup with no
 * reasons beside the clicked view. Both send the click to dismissWithAnimation, which hides the
 * item and only then passes the reasons to the listener.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.AdTemplateItem;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsTemplate;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindow;
import com.qihoo360.newssdk.ui.common.IgnorePopupWindowSmall;

import java.util.ArrayList;
import java.util.List;

public class IgnorePopupHelper {

	public interface IgnoreClickListener {
		void onIgnoreClick(List<String> result);
	}
	
	public static void showIgnoreMenu(final Context context, final View itemView, final View clickView, final BaseTemplate template, final IgnoreClickListener listener) {
		String[] ignoreItems = getIgnoreItems(context, template);
		int topOffset = 0;
		int offset = 5;
		int bottomDistance = 50;
		int screenWidth = DensityUtils.getScreenWidth(context);
		int screenHeight = DensityUtils.getScreenHeight(context);

		int[] location = new int[2];
		// location holds the clicked view's left x and top y in window pixels.
		clickView.getLocationInWindow(location);

		int xoff = 0;

		int currentTheme = ThemeManager.getThemeRStyleWithScene(template.scene, template.subscene);
		
		final IgnorePopupWindow ignorePopupWindow = new IgnorePopupWindow(context, ignoreItems, currentTheme);
		// If the popup below the clicked view, plus a 50dp gap, would reach the screen bottom,
		// xoff becomes a negative vertical shift. For example, at 3x density with screen height
		// 1920, top y 1500, popup 400 and click view 60: 1500+400+60+150 = 2110 ≥ 1920, so xoff =
		// -460 and the menu goes above.
		if(location[1] + ignorePopupWindow.getHeight() + clickView.getHeight() + DensityUtils.dp2px(context, bottomDistance) >= screenHeight) {
			xoff = xoff - ignorePopupWindow.getHeight() - clickView.getHeight();
		}
		
		// Distance from the clicked view's right edge to the screen's right edge, less the popup
		// padding, plus 5dp, used as the arrow's right margin. At 3x density with width 1080, x
		// 960, view width 60 and 30px padding: 1080-960-30-60+15 = 45.
		int rightOffset = screenWidth - location[0] - DensityUtils.dp2px(context, ignorePopupWindow.mPadding) - clickView.getWidth() + DensityUtils.dp2px(context, offset);
		// Under 10dp the margin is dropped to 0, so the arrow sits flush with the popup's right
		// side.
		if(rightOffset < DensityUtils.dp2px(context, 10)) {
			rightOffset = 0;
		}
		
		// 设置小箭头
		ImageView imageView = new ImageView(context);
		int w = DensityUtils.dp2px(context, 36);
		int h = DensityUtils.dp2px(context, 8);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(w, h);
		layoutParams.gravity = Gravity.RIGHT;
		layoutParams.rightMargin = rightOffset;
		// xoff still 0 means the menu opens below, so an upward arrow goes first in the popup;
		// otherwise a downward arrow goes last, and the offset loses 8dp more, the arrow's height.
		// A theme drawable is used when one exists, else the built-in icon.
		if(xoff == 0) {
			xoff = xoff + DensityUtils.dp2px(context, topOffset);
			Drawable drawable = ThemeColorHelper.getIgnoreTopDrawable(context, currentTheme);
			if(drawable == null){
				drawable = context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_top);
			}
			imageView.setBackgroundDrawable(drawable);
			ignorePopupWindow.addView(imageView, 0, layoutParams);
		} else {
			xoff = xoff - DensityUtils.dp2px(context, 8) - DensityUtils.dp2px(context, topOffset);
			Drawable drawable = ThemeColorHelper.getIgnoreBottomDrawable(context, currentTheme);
	    	if(drawable == null){
	    		drawable = context.getResources().getDrawable(R.drawable.newssdk_icon_ignore_bottom);
	    	}
			imageView.setBackgroundDrawable(drawable);
			ignorePopupWindow.addView(imageView, -1, layoutParams);
		}
		
		try {
			// The popup is shown at 0,0 over the whole window; its content is then pinned to the
			// bottom, and bottomMargin sets where the content's bottom edge falls.
			ignorePopupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, 0, 0);
			FrameLayout.LayoutParams flp = ignorePopupWindow.getRootViewParams();
			if (flp != null) {
				// When opening below (xoff 0), the content's bottom lands one popup height plus
				// the 8dp arrow under the clicked view's bottom; when above, the negative xoff
				// pulls it up by the same amounts.
				int yoff = xoff + ignorePopupWindow.getHeight() + DensityUtils.dp2px(context, 8);
				flp.gravity = Gravity.BOTTOM;
				flp.bottomMargin = screenHeight - (location[1] + clickView.getHeight() + yoff);
			}
		} catch (Throwable e) {
			// failures while showing are ignored
		}
		
		// The click listener is attached even if showing failed. It dismisses the popup, reads
		// which reasons were picked, then animates the item away.
		ignorePopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ignorePopupWindow.dismiss();
				List<String> reasons = ignorePopupWindow.getClickedReasons();
				dismissWithAnimation(itemView, listener, reasons);
			}
		});

	}

	/**
	 * Returns the reason strings for the template's type; other types get an empty array. The
	 * literal words "appName", "source" and "type" in the resource strings are replaced with the
	 * item's values.
	 */
	private static String[] getIgnoreItems(Context context, BaseTemplate template) {
		String[] ignoreItems = new String[0];
		
		if(template instanceof AppTemplate) {
			ignoreItems = context.getResources().getStringArray(R.array.ignore_app_array);
			for(int i = 0; i < ignoreItems.length; i++) {
				if(ignoreItems[i].contains("appName")) {
					AppTemplate at = (AppTemplate) template;
					// Uses the first app, so apps must not be empty.
					AppItem item = at.apps.get(0);
					ignoreItems[i] = ignoreItems[i].replace("appName", item.appName);
				}
			}
		} else if(template instanceof MvTemplate) {
			ignoreItems = context.getResources().getStringArray(R.array.ignore_mv_array);
		} else if(template instanceof NewsTemplate) {
			NewsTemplate mt = (NewsTemplate) template;
			// Uses the first news entry, so newsList must not be empty.
			com.qihoo360.newssdk.news.model.NewsItem newsItem = mt.newsList.get(0);
			
			ignoreItems = context.getResources().getStringArray(R.array.ignore_apull_news_array);
			
			for(int i = 0; i < ignoreItems.length; i++) {
				if(ignoreItems[i].contains("source")) {
					// A filled source line skips the type check; a line with no source becomes "",
					// which no longer contains "type" either.
					if(newsItem.media != null && !TextUtils.isEmpty(newsItem.media.source)) {
						ignoreItems[i] = ignoreItems[i].replace("source", newsItem.media.source);
						continue;
					} else {
						ignoreItems[i] = "";
					}
				}
				
				if(ignoreItems[i].contains("type")) {
					if(!TextUtils.isEmpty(newsItem.newsType)) {
						ignoreItems[i] = ignoreItems[i].replace("type", newsItem.newsType);
					} else {
						ignoreItems[i] = "";
					}
				}
			}
		} else if(template instanceof com.qihoo360.newssdk.ad.nativead.NewsItem) {
			com.qihoo360.newssdk.ad.nativead.NewsItem newsItem = (com.qihoo360.newssdk.ad.nativead.NewsItem) template;
			
			String[] oldItems = context.getResources().getStringArray(R.array.ignore_news_array);
			for(int i = 0; i < oldItems.length; i++) {
				if(oldItems[i].contains("source")) {
					if(!TextUtils.isEmpty(newsItem.source)) {
						oldItems[i] = oldItems[i].replace("source", newsItem.source);
					} else {
						oldItems[i] = "";
					}
				}
			}
			
			// Extra reasons are a "|"-separated string appended after the resource items; with 3
			// base items and "a|b" the result has 5 entries.
			List<String> extraReasons = null;
			if(!TextUtils.isEmpty(newsItem.extraReasons)) {
				extraReasons = StringSplitter.split(newsItem.extraReasons, "|");
			}
			int newLength = oldItems.length;
			if(extraReasons != null) {
				newLength += extraReasons.size();
			}
			ignoreItems = new String[newLength];
			for(int i = 0; i < oldItems.length; i++) {
				ignoreItems[i] = oldItems[i];
			}
			if(extraReasons != null) {
				for(int i = 0; i < extraReasons.size(); i++) {
					ignoreItems[oldItems.length+i] = extraReasons.get(i);
				}
			}
		} else if(template instanceof AdTemplateItem) {
			ignoreItems = context.getResources().getStringArray(R.array.ignore_mv_array);
		} else if (template instanceof com.qihoo360.newssdk.request.tt.NewsItem) {
			com.qihoo360.newssdk.request.tt.NewsItem info = (com.qihoo360.newssdk.request.tt.NewsItem)template;
			List<com.qihoo360.newssdk.request.tt.NewsItem.FilterWord> filterWords = info.filterWords;
			List<String> list = new ArrayList<>();
			// Only non-null filter words with a non-empty name are kept, in order; with none, the
			// array is empty.
			if(filterWords != null && filterWords.size() > 0) {
				for (com.qihoo360.newssdk.request.tt.NewsItem.FilterWord filterWord : filterWords) {
					if(filterWord == null || TextUtils.isEmpty(filterWord.name)) continue;
					list.add(filterWord.name);
				}
			}

			ignoreItems = new String[list.size()];
			list.toArray(ignoreItems);
		}
		
		// For every type except the two news-item kinds, when the device is offline or on mobile
		// data, the last entry is blanked; an empty array is left as it is.
		if (!(template instanceof com.qihoo360.newssdk.ad.nativead.NewsItem) && !(template instanceof NewsTemplate) && (!NetworkUtils.isConnected(context) || NetworkUtils.isMobile(context))) {
			int len = ignoreItems.length;
			if (len > 0) {
				ignoreItems[len - 1] = "";
			}
		}
		return ignoreItems;
	}

	public static void showIgnoreMenuSmall(Context context, final ThemedContainerView container, final View clickView, final IgnoreClickListener listener) {
		int offset = 5;
		int screenWidth = DensityUtils.getScreenWidth(context);
		int screenHeight = DensityUtils.getScreenHeight(context);
		
		int[] location = new int[2];
		clickView.getLocationInWindow(location);
		
		final IgnorePopupWindowSmall ignorePopupWindow = new IgnorePopupWindowSmall(context, container.getSceneTheme());
		// Distance from the clicked view's left edge to the screen's right edge, plus 5dp, used as
		// the popup's right padding. At 3x density with width 1080 and x 960 it is 135px.
		int rightOffsetPx = screenWidth - location[0] + DensityUtils.dp2px(context, offset) ;
		ignorePopupWindow.setPaddingRightPx(rightOffsetPx);
		try {
			ignorePopupWindow.showAtLocation(clickView, Gravity.NO_GRAVITY, 0, 0);
			FrameLayout.LayoutParams flp = ignorePopupWindow.getRootViewParams();
			if (flp != null) {
				// This works out to bottomMargin = screenHeight - (top y + click height/2 + popup
				// height/2), so the popup is centered vertically on the clicked view.
				int yoff = - ignorePopupWindow.getHeight() / 2 - clickView.getHeight() / 2 + ignorePopupWindow.getHeight();
				flp.gravity = Gravity.BOTTOM;
				flp.bottomMargin = screenHeight - (location[1] + clickView.getHeight() + yoff);
			}
		} catch (Throwable e) {
			// failures while showing are ignored
		}
		
		ignorePopupWindow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ignorePopupWindow.dismiss();
				// The small menu has no reasons, so the listener gets null.
				dismissWithAnimation(container, listener, null);
			}
		});
	}

	private static void dismissWithAnimation(final View itemView, final IgnoreClickListener listener, final List<String> reasons) {
		// Slides the item left by its own width over 200 ms, with no vertical move.
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, 
				Animation.RELATIVE_TO_SELF, -1f, 
				Animation.RELATIVE_TO_SELF, -0f,
				Animation.RELATIVE_TO_SELF, 0f);
		translateAnimation.setDuration(200);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The item is hidden only after the slide ends, and the listener is called after
				// that; a null listener is skipped.
				itemView.setVisibility(View.GONE);
				if(listener != null) {
					listener.onIgnoreClick(reasons);
				}
			}
		});
		itemView.startAnimation(translateAnimation);
		
	}
}
