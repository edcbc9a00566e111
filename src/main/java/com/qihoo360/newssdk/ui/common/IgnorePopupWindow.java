/*
 * Shows a full-screen popup in which a dimmed backdrop holds a rounded card with a title, one
 * button and an IgnoreReasonGroup of selectable reasons. init inflates the card, colours it from
 * the theme, fills the reason group and wires its selection-count callback. That callback rewrites
 * the title with the count and switches the button between its two labels. Tapping the backdrop or
 * pressing back dismisses the popup. Callers attach the button listener and then read the chosen
 * reasons from getClickedReasons.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.action.ThemeColorHelper;

import java.util.List;

public class IgnorePopupWindow extends PopupWindow {
	/**
	 * Padding in dp around the card content. It is read in init and again in getHeight, so
	 * changing it after construction only affects getHeight.
	 */
	public int mPadding = 12;
	private final Context context;
	private LinearLayout contentLayout;
	private LinearLayout parentLayout;
	private TextView titleView;
	private CommonBtn5 titleButton;
	private IgnoreReasonGroup reasonGroup;
	private int theme;
	public IgnorePopupWindow(Context context, String[] items, int theme) {
		super(context);
		this.context = context;
		init(context, items, theme);
	}

	/**
	 * With no items, the reason group stays empty.
	 */
	public IgnorePopupWindow(Context context, int theme) {
		super(context);
		this.context = context;
		init(context, null, theme);
	}

	private void init(Context context, String[] items, int theme) {
		this.theme = theme;
		PopupViewContainer popupViewContainer = new PopupViewContainer(
				context);
		popupViewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		contentLayout = (LinearLayout) LayoutInflater.from(this.context)
				.inflate(R.layout.newssdk_layout_ignore, null);
		popupViewContainer.addView(contentLayout, params);
		setContentView(popupViewContainer);

		// The window fills the screen so the backdrop covers it, and being focusable lets
		// PopupViewContainer receive the back key.
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setFocusable(true);
		setBackgroundDrawable(null);

		parentLayout = (LinearLayout) contentLayout
				.findViewById(R.id.ignore_linear_parent);
		titleView = (TextView) contentLayout.findViewById(R.id.ignore_text_title);
		titleButton = (CommonBtn5) contentLayout.findViewById(R.id.ignore_text_titlebutton);
		reasonGroup = (IgnoreReasonGroup) contentLayout
				.findViewById(R.id.ignore_average_reason);

		int padding = DensityUtils.dip2px(this.context, mPadding);

		parentLayout.setPadding(padding, padding, padding, padding);
		int color = ThemeColorHelper.getIgnoreBgColor(context, theme);
		// 0 from the theme helper is treated as no colour and replaced with white.
		if(color == 0){
			color = Color.parseColor("#ffffff");
		}
		
		Drawable background = ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 6f), 0, color, false);
		parentLayout.setBackgroundDrawable(background);
		titleView.setText(this.context.getResources().getString(
				R.string.ignore_reason_title));
		
		titleButton.setText(this.context.getResources().getString(R.string.ignore_dont_care));
		titleButton.setTextSize(15f);
		titleButton.setTextColor(this.context.getResources().getColor(R.color.white));
		Drawable drawable2 = ImageUtils.createRoundedDrawable(this.context, DensityUtils.dip2px(this.context, 15f), 0, this.context.getResources().getColor(R.color.common_bg_green), false);
		titleButton.setBackgroundDrawable(drawable2);
		// The theme id is read as an array resource, and the colour at the
		// NewsSDKTheme_newssdk_news_ignore_pop index, green by default, replaces the button
		// background set just above.
		TypedArray typedArray = context.getResources().obtainTypedArray(this.theme);
		if(typedArray != null){
			color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
			typedArray.recycle();
			drawable2 = ImageUtils.createRoundedDrawable(this.context, DensityUtils.dip2px(this.context, 15f), 0, color, false);
			titleButton.setBackgroundDrawable(drawable2);
		}
		titleButton.setRoundRadius(DensityUtils.dip2px(context, 15f));
		
		// The theme is applied first so the group's selected colour is in place before any items
		// are added.
		reasonGroup.initTheme(this.theme);
		reasonGroup.setItems(items);
		reasonGroup.setItemClickNumChange(itemClickListener);

		popupViewContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Receives the number of selected reasons after each toggle. A count of 0 restores the initial
	 * texts. Any other count is inserted into ignore_reason_title_select as coloured HTML, and the
	 * button switches to the confirm label. Example: 2 reasons under the blue theme insert a 2 in
	 * a blue font tag, and themes not listed keep the green default.
	 */
	private IgnoreReasonGroup.ItemClickNumChangeListener itemClickListener = new IgnoreReasonGroup.ItemClickNumChangeListener() {
		
		@Override
		public void itemClickNumChange(int clickNum) {
			if(clickNum == 0){
				titleView.setText(IgnorePopupWindow.this.context.getResources().getString(
						R.string.ignore_reason_title));
				
				titleButton.setText(IgnorePopupWindow.this.context.getResources().getString(R.string.ignore_dont_care));
			}else{
				String color = "<font color='#29a600'>"+clickNum+"</font>";
				
				if(theme == ThemeManager.THEME_R_STYLE_BLUE){
					color = "<font color='#1D83E5'>"+clickNum+"</font>";
				}else if(theme == ThemeManager.THEME_R_STYLE_NIGHT){
					color = "<font color='#c0c0c0'>"+clickNum+"</font>";
				}else if(theme == ThemeManager.THEME_R_STYLE_RED){
					color = "<font color='#ff0b14'>"+clickNum+"</font>";
				}else if(theme == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE){
					color = "<font color='#1D83E5'>"+clickNum+"</font>";
				}else if(theme == ThemeManager.THEME_R_STYLE_TRANSPARENT){
					color = "<font color='#29a600'>"+clickNum+"</font>";
				}
				
				titleView.setText(Html.fromHtml(
						String.format(IgnorePopupWindow.this.context.getResources()
						.getString(R.string.ignore_reason_title_select), color)));
				
				titleButton.setText(IgnorePopupWindow.this.context.getResources().getString(R.string.ignore_makesure));
			}
		}
	};

	/**
	 * Returns the card's height in pixels rather than the MATCH_PARENT size set on the window. It
	 * adds twice mPadding, the reason group's top margin, the button's layout height and the
	 * group's calculated height. The button height is used as given, so it must be a fixed pixel
	 * value, and the cast requires the group to have margin layout params.
	 */
	@Override
	public int getHeight() {
		int height = 0;

		int padding = DensityUtils.dip2px(this.context, mPadding * 2);
		height = padding;
		ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) reasonGroup
				.getLayoutParams();
		height += params.topMargin;

		height += titleButton.getLayoutParams().height;

		height += reasonGroup.getCalculateHeight();

		return height;
	}

	/**
	 * 设置按钮监听器
	 * 
	 * @param onClickListener
	 */
	public void setOnClickListener(View.OnClickListener onClickListener) {
		// The listener goes on the title button, not the window, and nothing here dismisses the
		// popup on that click.
		titleButton.setOnClickListener(onClickListener);
	}

	/**
	 * 获取所有点击过的原因
	 * 
	 * @return
	 */
	public List<String> getClickedReasons() {
		// Returns the group's own list, so it also reflects toggles made later.
		return reasonGroup.getClickedItems();
	}

	/**
	 * 添加视图到主布局
	 * 
	 * @param child
	 * @param index
	 *            插入索引 0表示最顶部 -1表示最底部
	 * @param params
	 */
	public void addView(View child, int index, LinearLayout.LayoutParams params) {
		// Inserts into the inflated card, not the backdrop; index follows LinearLayout.addView,
		// where -1 appends.
		contentLayout.addView(child, index, params);
	}

	/**
	 * Normally returns the FrameLayout params the card was added with in init, and null only if
	 * they were replaced with another type.
	 */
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
			// 4 is KeyEvent.KEYCODE_BACK, action 0 is down and 1 is up. A first down starts
			// tracking and is consumed. The matching up dismisses only if it was tracked and not
			// cancelled, so a back press that began elsewhere does not close the popup.
			if (event.getKeyCode() == 4) {

				// Without a dispatcher state, for example before the view is attached, the back
				// key is passed on unchanged.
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
						IgnorePopupWindow.this.dismiss();
						return true;
					}
				}
				return super.dispatchKeyEvent(event);
			}

			return super.dispatchKeyEvent(event);
		}
	}
}
