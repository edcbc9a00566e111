/*
 * Shows one channel as a tile with a title, a close icon and a red dot, and keeps one of four
 * ItemState values combining whether the tile may be edited with whether its group is in edit
 * mode. The public setItemState maps the group's EditState through coundEdit to an ItemState and
 * redraws only on change. Themed colours and drawables come from the styleRes typed array, with
 * default colours when it cannot be read.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;

public class ChannelEditItemView extends LinearLayout {
    private ImageView closeView;
    private ImageView redDotView;
    private TextView titleView;
    private Context context;
    private Channel channel;
    private boolean redDotVisible;
    private int styleRes;
    /**
     * True by default; populateChannels clears it for the selected channel, which then cannot be
     * dragged or take a drop and gets a grey title in edit mode.
     */
    private boolean coundEdit = true;

    public enum ItemState {
        ITEMNORMAL, //可编辑，普通状态
        ITEMEDIT,	//可编辑，编辑状态
        UNITEMNORMAL, //不可编辑，普通状态
        UNITEMEDIT	//不可编辑，编辑状态
    }

    /**
     * Starts as ITEMNORMAL, so a first setItemState that maps to ITEMNORMAL draws nothing.
     */
    private ItemState itemState  = ItemState.ITEMNORMAL;
    private int normalColor = 0x4d4d4d; //默认内容正常情况下字体颜色

    public ChannelEditItemView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.newssdk_news_channel_edit_item, this);

        titleView = (TextView)findViewById(R.id.category_textview);
        closeView = (ImageView)findViewById(R.id.category_close);
        redDotView = (ImageView)findViewById(R.id.iv_channel_reddot);
    }
    
    /**
     * When the array cannot be read only the title colour is set; otherwise the theme colour
     * becomes normalColor, which the state apply methods write back.
     */
    public void setStyleRes(int resId){
    	styleRes = resId;
    	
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
		
		titleView.setBackgroundDrawable(bgDrawable);
		closeView.setImageDrawable(closeDrawable);
		normalColor = fontColor;
		titleView.setTextColor(fontColor);
    }
    
    public String getText() {
        return  titleView.getText().toString();
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
        if (this.channel != null)  {
            titleView.setText(channel.name);
        }
    }

    public Channel getChannel() {
        return this.channel;
    }

    /**
     * The flag is kept apart from the dot's visibility because edit mode hides the dot and
     * applyItemNormal shows it again only when the flag is set.
     */
    public void setRedDotVisible(boolean visible) {
        redDotVisible = visible;
        if (visible) {
            redDotView.setVisibility(VISIBLE);
        } else {
            redDotView.setVisibility(GONE);
        }
    }

    public boolean isRedDotVisible() {
        return redDotVisible;
    }

    @Override
    public void clearAnimation() {
        getAnimation().reset();
        super.clearAnimation();
    }
    
    public void setCoundEdit(boolean coundedit) {
    	this.coundEdit = coundedit;
    }
    
    
    public boolean getCoundEdit() {
    	return this.coundEdit;
    }
    
    /**
     * Only true has an effect, and only in the two normal states: the title takes the select
     * colour from styleRes, or green without it. A later state change writes normalColor back.
     */
    public void setIsPresent(boolean isGrey){
    	if (isGrey) {
			switch (itemState) {
			case ITEMNORMAL:
			case UNITEMNORMAL:
				TypedArray ta = null;
				try {
					ta  = context.getResources().obtainTypedArray(styleRes);
				} catch (Exception e) {
					// 样式资源无效时使用默认颜色
				}
				
				if (ta == null) {
					titleView.setTextColor(Color.parseColor("#009900"));
					break;
				}
				
				int fontColor = ta.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xFF009900);
				ta.recycle();
				titleView.setTextColor(fontColor);
				break;
			default:
				break;
			}
		}
    }
    
    /**
     * coundEdit is read here, so setCoundEdit must come before this call to take effect.
     */
    public void setItemState(NewsChannelEditGroup.EditState state) {
    	switch (state) {
		case NORMAL:
			if (coundEdit) {
				setItemState(ItemState.ITEMNORMAL);
			}else{
				setItemState(ItemState.UNITEMNORMAL);
			}
			break;

		case EDIT:
			if (coundEdit) {
				setItemState(ItemState.ITEMEDIT);
			}else {
				setItemState(ItemState.UNITEMEDIT);
			}
			break;
		default:
			break;
		}
    }
    
    private void setItemState(ItemState itemState2) {
    	if (itemState != itemState2) {
			itemState = itemState2;
			updateItemView();
		}
    }
    
    private void updateItemView() {
    	switch (itemState) {
		case ITEMNORMAL:
			applyItemNormal();
			break;

		case UNITEMNORMAL:
			applyUnitNormal();
			break;
			
		case ITEMEDIT:
			applyItemEdit();
			break;
			
		case UNITEMEDIT:
			applyUnitEdit();
			break;
		default:
			break;
		}
    }
    
    private void applyItemNormal(){
    	closeView.setVisibility(GONE);
    	titleView.setTextColor(normalColor);
    	if (redDotVisible) {
			redDotView.setVisibility(VISIBLE);
		}
    }
    
    private void applyItemEdit(){
    	closeView.setVisibility(VISIBLE);
    	titleView.setTextColor(normalColor);
    	redDotView.setVisibility(GONE);
    	redDotView.setVisibility(GONE);
    }
    
    /**
     * Non-editable tiles never show the close icon and leave the red dot as it is.
     */
    private void applyUnitNormal(){
    	closeView.setVisibility(GONE);
    	titleView.setTextColor(normalColor);
    }
    
    private void applyUnitEdit(){
    	closeView.setVisibility(GONE);
    	titleView.setTextColor(Color.parseColor("#b2b2b2"));
    }

}
