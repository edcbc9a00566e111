/*
 * Floats an enlarged copy of a pressed channel tile over the tile group's parent view while the
 * tile is dragged, then animates the copy back to a tile's slot. beginDrag hides the pressed tile
 * and shows the copy through showDragItem. drag moves the copy by each pointer step, clamped
 * inside the parent's padding. finishDrag and animateTo run a translate animation whose end shows
 * the tile again, notifies the listener and hides the copy. dragView is created once and reused,
 * and offsetX/offsetY from beginDrag feed drag. Only ChannelEditItemView tiles whose getCoundEdit
 * is true start or finish a drag.
 */
package com.qihoo360.newssdk.ui.channel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.qihoo360.newssdk.util.DensityUtils;

@SuppressLint("NewApi")
public class ChannelDragHelper {

	/**
	 * Distance from the pressed tile's top-left corner to the down point, set in beginDrag; drag
	 * adds it to the top and left limits so the grabbed spot keeps its place inside the copy.
	 */
	private int offsetX, offsetY;

	private OnAnimationEndListener animationEndListener;
	/**
	 * Created by the first showDragItem, added to the root view once and reused by every later
	 * drag; the animations here move this copy, never the tile itself.
	 */
	private DragChannelItemView dragView;
	private Context context;
	/**
	 * Size in dp that the copy is grown to; showDragItem and finishDrag both use it to centre the
	 * copy over a smaller tile.
	 */
	private int itemWidthDp = 80;
	private int itemHeightDp = 35;
	private int styleRes;


	public interface OnAnimationEndListener {
		void onAnimationEnd();
	}

	public ChannelDragHelper(Context context,
			OnAnimationEndListener listener, int styleRes) {
		this.context = context;
		this.animationEndListener = listener;
		margin = DensityUtils.dip2px(context, 4.0F);
		this.styleRes = styleRes;
	}

	/**
	 * setX, setY, setAlpha and layout change listeners need API 11, so beginDrag, drag and
	 * finishDrag return early below it.
	 */
	public static boolean isSupported() {
		if (Build.VERSION.SDK_INT >= 11) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * x,y is the down point in the group's coordinates; adding the group's left/top turns the tile
	 * position into root coordinates, where the copy lives. A down point of exactly (0,0) shows
	 * the copy opaque without the close icon, any other point translucent with it.
	 */
	public void beginDrag(ViewGroup parent, View pressedChild, float x, float y) {
		if (isSupported() == false || !isEditable(pressedChild)) {
			return;
		}
		
		
		final ChannelEditItemView pressedItem = (ChannelEditItemView)pressedChild;
		final ViewGroup rootView = (ViewGroup) parent.getParent();
		if (rootView != null) {
			showDragItem(rootView, pressedItem.getLeft() + parent.getLeft(),
					pressedItem.getTop() + parent.getTop(), pressedItem.getText(),
					pressedItem.getWidth(), pressedItem.getHeight(), x == 0 && y == 0 ? false : true);
		}

		// The tile stays hidden until the animation end callback in runTranslateAnimation shows it
		// again.
		pressedItem.setVisibility(View.INVISIBLE);
		offsetX = (int) (x - pressedItem.getLeft());
		offsetY = (int) (y - pressedItem.getTop());
	}

	/**
	 * The copy moves by the pointer's travel since downX/downY, so the caller must pass the
	 * previous event's position each time.
	 */
	public void drag(ViewGroup parent, MotionEvent event, float downX,
			float downY) {
		
		if(!isSupported()){
			return;
		}
		
		if (dragView != null) {
			dragView.setVisibility(View.VISIBLE);

			final float originX = dragView.getX();
			final float originY = dragView.getY();
			float deltaX = event.getX() - downX;
			float deltaY = event.getY() - downY;
			ViewGroup rootView = (ViewGroup) parent.getParent();
			if (rootView != null) {
				// The limits are the root's inner edges expressed in group coordinates by
				// subtracting the group's offset; top and left also add the grab offset.
				int topLimit = -parent.getTop() + rootView.getPaddingTop()
						+ offsetY;
				int bottomLimit = -parent.getTop() + rootView.getHeight()
						- rootView.getPaddingBottom();
				
				int leftLimit = -parent.getLeft() + rootView.getPaddingLeft() + offsetX;
				int rightLimit = -parent.getLeft() + rootView.getWidth() - rootView.getPaddingRight();

				// When the copy's bottom would reach the limit, the delta is replaced by one that
				// puts its bottom on the root's inner edge, e.g. height 600, bottom padding 10,
				// copy height 50 at y 530 gives deltaY 10.
				if (event.getY() + dragView.getHeight() - offsetY >= bottomLimit) {
					deltaY = rootView.getHeight() -  rootView.getPaddingBottom() - dragView.getHeight() - dragView.getY();
				}

				if (event.getY() <= topLimit) {
					deltaY  =  rootView.getPaddingTop() - dragView.getY();
				}

				if (event.getX() + dragView.getWidth() - offsetX >= rightLimit) {
					deltaX = rootView.getWidth() -  rootView.getPaddingRight() - dragView.getWidth() - dragView.getX();
				}

				if (event.getX() <= leftLimit) {
					deltaX  =  rootView.getPaddingLeft() - dragView.getX();
				}
			}
			dragView.setX(originX + deltaX);
			dragView.setY(originY + deltaY);
		}
	}

	/**
	 * dw/2 and dh/2 undo the centring from showDragItem so the start corner matches a tile-sized
	 * box, and subtracting the group's offset moves it into the same coordinates as the tile's
	 * left/top.
	 */
	public void finishDrag(ViewGroup parent, View pressedChild) {
		if (isSupported() == false || !isEditable(pressedChild))
			return;
		
		final ChannelEditItemView pressedItem = (ChannelEditItemView)pressedChild;
		int minWidth = DensityUtils.dip2px(context, itemWidthDp);
		int minHeight = DensityUtils.dip2px(context, itemHeightDp);
		int dw = minWidth - pressedItem.getWidth();
		int dh = minHeight - pressedItem.getHeight();
		
		if (pressedItem != null && dragView != null) {
			runTranslateAnimation((int)(dragView.getX() + dw/2 - parent.getLeft()), 
				(int)(dragView.getY() + dh/2 - parent.getTop()),
					pressedItem.getLeft(),
					pressedItem.getTop(), pressedItem);
		}
	}

	/**
	 * Sends the copy from fromChild to toChild, or to toParent's own corner when toChild is null,
	 * all in root coordinates plus the given offsets.
	 */
	public void animateTo(View fromChild, View toChild, ViewGroup fromParent,
			ViewGroup toParent, int offsetLeft, int offshetTop) {
		if (!isEditable(fromChild)) {
			return;
		}
		float fromX = fromChild.getLeft() + fromParent.getLeft();
		float fromY = fromChild.getTop() + fromParent.getTop();
		float toX = 0;
		float toY = 0;

		if(toChild != null){
			toX = toChild.getLeft() + toParent.getLeft();
			toY = toChild.getTop() + toParent.getTop();
		}else {
			toX = toParent.getLeft();
			toY = toParent.getTop();
		}
		runTranslateAnimation(fromX, fromY , toX + offsetLeft, toY + offshetTop,fromChild);
	}

	private final int margin;
	/**
	 * x,y arrive as the tile's corner in root coordinates; subtracting half the size gap centres
	 * the larger copy, e.g. a 60px tile and 80px minimum width give dx 20 and move x 10px left.
	 * The copy is also margin larger, so it moves back a further margin/2.
	 */
	private void showDragItem(ViewGroup rootView, float x, float y,
			String text, int width, int height, boolean shouldScale) {

		int minWidth = DensityUtils.dip2px(context, itemWidthDp);
		int minHeight = DensityUtils.dip2px(context, itemHeightDp);
		int dx = minWidth - width;
		int dy = minHeight - height;
		x = x - dx/2;
		y = y - dy/2;
		if (dragView == null) {
			dragView  = new DragChannelItemView(context);
			dragView.setItemStyle(styleRes);
			ViewGroup.MarginLayoutParams markLayoutParams = new ViewGroup.MarginLayoutParams(width
					+ margin , 
					height  + margin);
			rootView.addView(dragView, markLayoutParams);
			// setX/setY are relative to the laid-out position, which the new copy only gets in the
			// coming layout pass; it is placed there, as later drags place it.
			final float copyX = x - margin/2;
			final float copyY = y - margin/2;
			dragView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom,
						int oldLeft, int oldTop, int oldRight, int oldBottom) {
					v.removeOnLayoutChangeListener(this);
					v.setX(copyX);
					v.setY(copyY);
				}
			});
			
			if (itemWidthDp != 0) {
				dragView.setMinimumWidth(minWidth);
			}

			if (itemHeightDp != 0) {
				dragView.setMinimumHeight(minHeight);
			}
		} else {

			// A translate animation left from the previous drag is cleared before the copy is
			// reused.
			if (dragView.getAnimation() != null) {
				dragView.clearAnimation();
			}

			dragView.setVisibility(View.VISIBLE);
			dragView.setX(x - margin/2);
			dragView.setY(y - margin/2);
		}

		if (!TextUtils.isEmpty(text)
				&& dragView instanceof DragChannelItemView) {
			((DragChannelItemView) dragView).setText(text);
		}

		// shouldScale picks only the translucency and close icon; nothing is scaled.
		if (shouldScale) {
			dragView.setAlpha((float)0.7);
			dragView.showClose();
		} else {
			dragView.setAlpha(1);
			dragView.hideClose();
		}
	}

	/**
	 * The animation moves only where dragView is drawn, not its position; the 1dp terms end it 1dp
	 * left and 1dp lower than the target.
	 */
	private void runTranslateAnimation(float fromX, float fromY, float toX, float toY,final View delivelyView) {

		TranslateAnimation animation = new TranslateAnimation(0, toX - fromX - DensityUtils.dip2px(context, 1),
				0, toY - fromY + DensityUtils.dip2px(context, 1));
		animation.setDuration(500);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				if (delivelyView != null) {
					delivelyView.setVisibility(View.VISIBLE);
				}
				
				if (animationEndListener != null) {
					animationEndListener.onAnimationEnd();
				}
				dragView.setVisibility(View.GONE);
			}
		});
		dragView.startAnimation(animation);
	}
	
	/**
	 * Null and any view that is not a ChannelEditItemView count as not editable.
	 */
	private boolean isEditable(View view){
		boolean isEditable = false;
		
		if (!(view instanceof ChannelEditItemView)) {
			return isEditable;
		}
		
		isEditable = ((ChannelEditItemView)view).getCoundEdit();
		return isEditable;
	}
}
