/*
 * Shows a full-screen popup whose dimmed backdrop holds a single themed button. The button slides
 * in from the right when the popup is shown with showAtLocation. Tapping the backdrop or pressing
 * back dismisses it. Callers set the button listener and can adjust the right padding of the
 * content.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;

public class IgnorePopupWindowSmall extends PopupWindow {
	private final Context context;
	private RelativeLayout contentLayout;
	private CommonBtn5 titleButton;
	private int theme;
	public IgnorePopupWindowSmall(Context context, int theme) {
		super(context);
		this.context = context;
		init(context, theme);
	}

	private void init(Context context, int theme) {
		this.theme = theme;
		PopupViewContainer popupViewContainer = new PopupViewContainer(
				context);
		popupViewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = (RelativeLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.newssdk_layout_ignore_small, null);
		popupViewContainer.addView(contentLayout, params);
		setContentView(popupViewContainer);

		// The window covers the screen and takes focus, so the backdrop catches taps and
		// PopupViewContainer receives the back key.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(null);

		titleButton = (CommonBtn5) contentLayout.findViewById(R.id.ignore_text_titlebutton);
		titleButton.setText(this.context.getResources().getString(R.string.ignore_dont_care));
		titleButton.setTextSize(15f);
		titleButton.setTextColor(this.context.getResources().getColor(R.color.white));
		Drawable drawable2 = ImageUtils.createRoundedDrawable(this.context, DensityUtils.dip2px(this.context, 15f), 0, this.context.getResources().getColor(R.color.common_bg_green), false);
		titleButton.setBackgroundDrawable(drawable2);
		
		// The theme id is read as an array resource, and its colour at the
		// NewsSDKTheme_newssdk_news_ignore_pop index, green by default, replaces the default
		// button background set above.
		TypedArray typedArray = context.getResources().obtainTypedArray(this.theme);
		if(typedArray != null){
			int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
			drawable2 = ImageUtils.createRoundedDrawable(this.context, DensityUtils.dip2px(this.context, 15f), 0, color, false);
			titleButton.setBackgroundDrawable(drawable2);
			typedArray.recycle();
		}
		
		titleButton.setRoundRadius(DensityUtils.dip2px(context, 15f));
		
		popupViewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * Shown as a drop-down, the button gets no slide-in animation.
	 */
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		super.showAsDropDown(anchor, xoff, yoff);
	}
	
	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		super.showAtLocation(parent, gravity, x, y);
		// Moves the button from one of its own widths to the right back to its resting place in
		// 100 ms.
		TranslateAnimation translateAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 1,
				TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0, TranslateAnimation.RELATIVE_TO_SELF, 0);
		translateAnimation.setDuration(100);
		titleButton.startAnimation(translateAnimation);
	}

	@Override
	public void dismiss() {
		super.dismiss();
	}
	
	/**
	 * Returns 30 dp converted to pixels, whatever the content and regardless of the MATCH_PARENT
	 * height set on the window.
	 */
	@Override
	public int getHeight() {
		return DensityUtils.dip2px(context, 30f);
	}

	/**
	 * 设置按钮监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// The listener goes on the button only; dismissing the popup is left to it.
		titleButton.setOnClickListener(onClickListener);
	}

	public FrameLayout.LayoutParams getRootViewParams() {
		ViewGroup.LayoutParams params = contentLayout.getLayoutParams();
		if (params instanceof FrameLayout.LayoutParams) {
			return (FrameLayout.LayoutParams) params;
		}
		return null;
	}

	private class PopupViewContainer extends FrameLayout {

		public PopupViewContainer(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchKeyEvent(KeyEvent event) {
			// Same back handling as the larger popup. 4 is KEYCODE_BACK, a first down (action 0)
			// is tracked and consumed, and a tracked, uncancelled up (action 1) dismisses.
			if (event.getKeyCode() == 4) {

				if (getKeyDispatcherState() == null) {
					return super.dispatchKeyEvent(event);
				}

				if (event.getAction() == 0 && event.getRepeatCount() == 0) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if (state != null)
						state.startTracking(event, this);
					return true;
				} else if (event.getAction() == 1) {
					KeyEvent.DispatcherState state = getKeyDispatcherState();
					if ((state != null) && (state.isTracking(event))
							&& (!event.isCanceled())) {
						IgnorePopupWindowSmall.this.dismiss();
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}

			return super.dispatchKeyEvent(event);
		}
	}

	/**
	 * The value is in pixels and replaces only the right padding; the other three sides keep their
	 * current values.
	 */
	public void setPaddingRightPx(int mPaddingRightPx) {
		int left = contentLayout.getPaddingLeft();
		int top = contentLayout.getPaddingTop();
		int bottom = contentLayout.getPaddingBottom();
		contentLayout.setPadding(left, top, mPaddingRightPx, bottom);
	}
}
