/*
 * Lays out ignore reasons as tappable text chips on AverageDivideViewGroup and tracks which ones
 * are selected. setItems builds one chip per non-empty text. Each accepted click toggles that text
 * in clickedItems, swaps the chip's colours and reports the new count to the listener. A click
 * less than 200 ms after the last accepted one is dropped.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.DensityUtils;

import java.util.ArrayList;
import java.util.List;

public class IgnoreReasonGroup extends AverageDivideViewGroup {
	private String[] items;
	private ArrayList<String> clickedItems;
	private ItemClickNumChangeListener listener;
	
	private Drawable normalBackground;
	private Drawable selectedBackground;
	
	private int normalTextColor;
	private int selectedTextColor;
	
	public IgnoreReasonGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initLayout() {
		// Sets the inherited sizing fields: two chips per row, 33 dp high, 6 dp apart in both
		// directions.
		childHeightDp = 33;
		horizontalCount = 2;
		horizontalSpacing = 6;
		verticalSpacing = 6;
		normalBackground = ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 6f), Color.parseColor("#c0cccccc"), 0, false);
		
		// The normal and selected drawables are single instances shared by every chip; initTheme
		// may replace the selected one.
		selectedBackground = ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 6f), context.getResources().getColor(R.color.common_font_color_5), 0, false);
		normalTextColor = context.getResources().getColor(R.color.common_4d4d4d);
		selectedTextColor = context.getResources().getColor(R.color.common_font_color_5);
	}
	
	/**增加选项
	 * @param itemTexts
	 */
	public void setItems(final String[] itemTexts){
		// Resets the selection but keeps any chips already added. Each chip is tagged with its
		// index in the full array, so {"A", "", "B"} gives chips tagged 0 and 2.
		this.items = itemTexts;
		clickedItems = new ArrayList<String>();
		if(this.items == null){
			return;
		}
		for(int i = 0; i < this.items.length; i++){
			if(TextUtils.isEmpty(this.items[i])){
				continue;
			}
			addView(createItemView(this.items[i], i));
		}
	}
	
	/**设置点击选项个数变化监听器
	 * @param listener
	 */
	public void setItemClickNumChange(ItemClickNumChangeListener listener){
		this.listener = listener;
	}
	
	/**获取点击的选项
	 * @return
	 */
	public List<String> getClickedItems(){
		return clickedItems;
	}
	
	/**创建一个选项视图
	 * @return
	 */
	private TextView createItemView(String item, int index){
		TextView itemView = (TextView) LayoutInflater.from(context).inflate(R.layout.newssdk_layout_ignore_reason_item, null);
		itemView.setText(item);
		itemView.setBackgroundDrawable(normalBackground);
		itemView.setTextColor(normalTextColor);
		itemView.setOnClickListener(itemClickListener);
		itemView.setTag(index);
		return itemView;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			int index = indexOfChild(v);
			// The debounce check runs first and is shared by all chips, so a tap on a second chip
			// within 200 ms of the first is ignored.
			if(removePlaceholderViews()){
				return;
			}
			
			if(!(v instanceof TextView) || index == -1){
				return;
			}
			TextView itemView = (TextView)v;
			int position = (Integer)itemView.getTag();
			// Selection is keyed by the reason text, not by the chip. A toggle either removes the
			// text and restores the normal colours, or adds it and applies the selected ones.
			int clickedIndex = clickedItems.indexOf(items[position]);
			if(clickedIndex != -1){
				clickedItems.remove(items[position]);
				itemView.setTextColor(normalTextColor);
				itemView.setBackgroundDrawable(normalBackground);
			}else{
				clickedItems.add(items[position]);
				itemView.setTextColor(selectedTextColor);
				itemView.setBackgroundDrawable(selectedBackground);
			}
			if(listener != null){
				// Reports the count after the change, for example 1 after a first selection and 0
				// once it is undone.
				listener.itemClickNumChange(clickedItems.size());
			}
			
		}
	};
	
	// 上次点击时间
	private long lastClickTime;

	// 点击操作预期间隔
	private long clickIntervalMs = 200L;

	/**
	 * 判断是否为过快的重复点击
	 */
	private boolean removePlaceholderViews() {
		// Returns true, dropping the click, when less than clickIntervalMs has passed since the
		// last accepted click. Only accepted clicks update lastClickTime.
		long currentMs = SystemClock.uptimeMillis();
		// 如果与上次点击间隔在一个单击行为的时间以内，为防误操作，忽略本次点击
		if (Math.abs(currentMs - lastClickTime) < clickIntervalMs) {
			return true;
		}

		lastClickTime = currentMs;

		return false;
	}

	public interface ItemClickNumChangeListener{
		
		/**点击选项个数变更
		 * @param clickNum
		 */
		public void itemClickNumChange(int clickNum);
	}

	/**
	 * Uses the theme's ignore-pop colour, green by default, for both the selected background and
	 * the selected text. Chips that are already selected keep the old drawable until they are
	 * toggled again.
	 */
	public void initTheme(int theme) {
		TypedArray typedArray = getResources().obtainTypedArray(theme);
		if(typedArray != null){
			int color = typedArray.getColor(R.styleable.NewsSDKTheme_newssdk_news_ignore_pop, 0xFF29A600);
			selectedBackground = ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 6f), color, 0, false);

			selectedTextColor = color;
			typedArray.recycle();
		}
		
	}
}
