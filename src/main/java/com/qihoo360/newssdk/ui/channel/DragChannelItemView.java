/*
 * Draws the floating copy that follows the finger during a drag: a title and a close icon, with no
 * red dot or item states. setItemStyle reads the same theme attributes as ChannelEditItemView but
 * puts the background on the whole view instead of the title, and sets only the title colour when
 * the style array cannot be read.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;

/**
 * 拖动时跟随手指移动的频道项
 */
public class DragChannelItemView extends LinearLayout {

    private ImageView closeView;
    private TextView titleView;
    private Context context;

    public DragChannelItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

	private void initViews() {
		LayoutInflater.from(context).inflate(R.layout.newssdk_news_channel_drag_item, this);

		titleView = (TextView)findViewById(R.id.category_textview);
		closeView = (ImageView)findViewById(R.id.category_close);
	}
	
	public void setItemStyle(int styleRes){
		
		TypedArray ta = null;
		try {
			ta  = context.getResources().obtainTypedArray(styleRes);
		} catch (Exception e) {
			// 样式资源无效时使用默认颜色
		}
		
		if (ta == null) {
			titleView.setTextColor(0x1f1f1f);
			return;
		}
		
		int fontColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0x1f1f1f);
		Drawable bgDrawable = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_bg);
		Drawable closeDrawable = ta.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_item_close);
		
		ta.recycle();
		
		setBackgroundDrawable(bgDrawable);
		closeView.setImageDrawable(closeDrawable);
		titleView.setTextColor(fontColor);
	}
	
	public void setText(String text) {
		titleView.setText(text);
	}
	
	public String getText() {
		return titleView.getText().toString();
	}
	
	@Override
	public void clearAnimation() {
		getAnimation().reset();
		super.clearAnimation();
	}
	
	/**
	 * ChannelDragHelper hides the close icon for a drag starting at (0,0) and shows it for any
	 * other start.
	 */
	public void hideClose() {
		closeView.setVisibility(GONE);
	}
	
	
	public void showClose() {
		closeView.setVisibility(VISIBLE);
	}
}
