/*
 * Lays out channel tiles four per row and takes over every touch to tell a click, a long press and
 * a drag apart. Holding a tile 500ms without moving past the touch slop switches to EDIT and
 * starts a drag; in EDIT, moving past the slop also starts one. While dragging, passing over
 * another editable tile moves the pressed tile to that index, and the ChannelDragHelper moves the
 * floating copy. State changes reach the StateListener and every tile.
 */
package com.qihoo360.newssdk.ui.channel;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.ui.common.AverageDivideViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/*
 * 频道编辑按钮布局
 */
public class NewsChannelEditGroup extends AverageDivideViewGroup {

	public interface ItemClickListener {

		void onWhichClick(int childIndex, View clickedView,
				ViewGroup parentView);
	}
	public interface StateListener{
		void stateIsChanged(EditState state);
	}
	public enum EditState {

		NORMAL, // 普通状态
		EDIT		// 编辑状态
	}

	enum TouchAction {

		CLICK, LONGCLICK, MOVE
	}

	/**
	 * Changed only through setState, which also pushes it to every tile.
	 */
	private EditState state = EditState.NORMAL;
	/**
	 * Null while the current press is still unclassified; the first of click, long press or move
	 * fixes it until the next down.
	 */
	private TouchAction touchAction;
	private LongClickRunnable longClickRunnable;
	private boolean longClickTriggered = false;

	private ItemClickListener itemClickListener;
	private Context context;
	/**
	 * Follows the dragged tile as it is moved; -1 when the down missed every tile.
	 */
	private int pressedIndex = -1; // 当前按下的位置
	private Handler handler;
	private float downX, downY;
	private int targetIndex = -1;
	private ChannelDragHelper dragHelper;
	/**
	 * When false, setState ignores changes, so the group stays NORMAL and a long press starts no
	 * drag.
	 */
	private boolean editable = true;
	private StateListener stateListener;
	private int styleRes; //资源样式Id

	public NewsChannelEditGroup(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		handler = new Handler();
	}

	@Override
	protected void initLayout() {
		childHeightDp  = 33;
		horizontalCount = 4;
		horizontalSpacing = 5;
		verticalSpacing = 3;
	}

	public void setStyleRes(int resId){
		styleRes = resId;
	}
	
	/**
	 * ViewGroup.addView(View) goes through this overload with index -1, so every tile, re-adds
	 * during a drag included, gets the click listener and the current state. The index is looked
	 * up at click time, so reordering keeps it right.
	 */
	@Override
	public void addView(final View child, int index) {
		if (child != null) {
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if (itemClickListener != null) {
						final int childIndex = indexOfChild(child);
						itemClickListener.onWhichClick(childIndex, child,
								NewsChannelEditGroup.this);
					}
				}
			});
			if (child instanceof ChannelEditItemView) {
				((ChannelEditItemView) child).setItemState(state);
				((ChannelEditItemView) child).setIsPresent(false);
			}
		}
		super.addView(child, index);
	}

	/**
	 * Adds one tile per user channel in order; the tile at selectIndentify cannot be edited, and a
	 * red dot shows only when the channel's code is in the manager's map with update "1".
	 * setStyleRes must come first.
	 */
	public void populateChannels(List<TemplateUserState> userChannels, int selectIndentify) {
		HashMap<String, Channel> map = NewsChannelManager.getUserChannelMap();
		for (int i = 0; i < userChannels.size(); i++) {
			ChannelEditItemView view = new ChannelEditItemView(context);
			view.setStyleRes(styleRes);
			if (i == selectIndentify) {
				view.setCoundEdit(false);
			}
			view.setChannel(userChannels.get(i).channel);
			
			if (map.containsKey(userChannels.get(i).channel.code)) {
				if("1".equals(map.get(userChannels.get(i).channel.code).update)){
					view.setRedDotVisible(true);
				}else{
					view.setRedDotVisible(false);
				}
			}else {
				view.setRedDotVisible(false);
			}
			addView(view);
		}
	}

	public void setState(EditState state2) {
		if (!this.editable) {
			return;
		}
		if (this.state != state2) {
			this.state = state2;
			notifyStateChanged();
		}
	}

	public EditState getState() {
		return state;
	}

	/**
	 * @param editable
	 *            如果为false，则不响应长按动作
	 */
	public void setListeners(ItemClickListener itemClickListener,
			boolean editable, ChannelDragHelper dragHelper,StateListener listener) {
		this.itemClickListener = itemClickListener;
		this.editable = editable;
		this.dragHelper = dragHelper;
		this.stateListener = listener;
	}
	
	public void setPresentChannel(int indent){
	      View view = getChildAt(indent);
	      if (view instanceof ChannelEditItemView) {
	    	  ((ChannelEditItemView)view).setIsPresent(true);
	      }
	}

	public List<String> getStringList(){
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof ChannelEditItemView) {
				list.add(((ChannelEditItemView)view).getText());
			}
		}
		return list;
	}
	
	/**
	 * Every touch goes to onTouchEvent, so tile click listeners run only through the performClick
	 * below.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true; // 拦截所有事件，交给onTouchEvent处理
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 重置动画
			stopAllAnim(false);
			downX = event.getX();
			downY = event.getY();
			// 重置状态
			touchAction = null;
			longClickTriggered = false;
			pressedIndex = indexAt(event.getX(), event.getY());
			// Returning true on a tile keeps the gesture coming here; a down outside every tile
			// falls through to super.
			if (pressedIndex != -1) {
				scheduleLongClick();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// 还没响应过长按
			if (!longClickTriggered) {
				// 反注册长按定时任务
				cancelLongClick();

				if (event.getAction() == MotionEvent.ACTION_UP
						&& touchAction == null) {
					// 响应点击事件
					touchAction = TouchAction.CLICK;
					getChildAt(pressedIndex).performClick();
					break;
				}
			}

			if (state == EditState.EDIT && dragHelper != null) {

				final View pressedChild = getChildAt(pressedIndex);
				dragHelper.finishDrag(this, pressedChild);

			}
			break;
		case MotionEvent.ACTION_MOVE:
			int offsetX = (int) (event.getX() - downX);
			int offsetY = (int) (event.getY() - downY);
			int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
			// Squared distances avoid a square root, e.g. slop 8 and a move of (6,6) gives 72 >
			// 64, so it counts as a move.
			if (offsetX * offsetX + offsetY * offsetY > touchSlop * touchSlop) {
				// 取消长按的等待
				cancelLongClick();

				// Only in EDIT does a move start a drag; in NORMAL it just cancels the long press.
				if (touchAction == null) {
					// 启动item移动
					touchAction = TouchAction.MOVE;
					if (state == EditState.EDIT && dragHelper != null) {
						final View pressedChild = getChildAt(pressedIndex);
						dragHelper.beginDrag(this, pressedChild, downX, downY);
					}
				}

			}

			if (state == EditState.EDIT
					&& (touchAction == TouchAction.MOVE || touchAction == TouchAction.LONGCLICK)) {
				moveItem(event);
			}
			break;
		}

		return super.onTouchEvent(event);
	}

	/**
	 * A pressed tile that cannot be edited is never moved. Over another editable tile, the pressed
	 * tile is removed and put back at the target index, e.g. [A,B,C,D,E] with pressed 1 and target
	 * 3 gives [A,C,D,B,E] and pressedIndex 3.
	 */
	private void moveItem(MotionEvent event) {
		View pressedItem = getChildAt(pressedIndex);
		if (pressedItem instanceof ChannelEditItemView && !((ChannelEditItemView) pressedItem).getCoundEdit()) {
			return;
		}
		
		targetIndex = indexAt(event.getX(), event.getY());
		View targetitem = getChildAt(targetIndex);
		if (pressedIndex != -1 && targetIndex !=-1 && targetitem instanceof ChannelEditItemView && ((ChannelEditItemView) targetitem).getCoundEdit()) {
			if (pressedIndex != targetIndex) {
				final View pressedChild = getChildAt(pressedIndex);
				removeViewAt(pressedIndex);
				addView(pressedChild, targetIndex);
				swap(pressedIndex, targetIndex);
				pressedIndex = targetIndex;
			}
		}

		if (dragHelper != null) {
			dragHelper.drag(this, event, downX, downY);
			// drag moves the copy by the step since the previous event, so the reference point
			// advances after each call.
			downX = event.getX();
			downY = event.getY();
		}
	}

	/**
	 * Returns the first child whose bounds, edges included, contain the point in group
	 * coordinates, or -1.
	 */
	private int indexAt(float x, float y) {

		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (y < child.getTop()
					|| y > child.getTop() + child.getHeight()) {
				continue;
			}
			if (x < child.getLeft() || x > child.getLeft() + child.getWidth()) {
				continue;
			}

			return i;
		}

		return -1;
	}

	private void scheduleLongClick() {
		if (longClickRunnable == null) {
			longClickRunnable = new LongClickRunnable();
		}
		// Fires 500ms after the down unless a release or a move past the slop cancels it.
		handler.postDelayed(longClickRunnable, 500);
	}

	private void cancelLongClick() {
		if (longClickRunnable != null) {
			handler.removeCallbacks(longClickRunnable);
		}
	}

	private void notifyStateChanged() {
		if (stateListener != null) {
			stateListener.stateIsChanged(state);
		}
		for (int i = 0; i < getChildCount(); i++) {
			final View child = getChildAt(i);
			if (child instanceof ChannelEditItemView) {				
				((ChannelEditItemView) child).setItemState(state);
			}
		}
	}

	/**
	 * Switches to EDIT (ignored when not editable) and starts the drag, then marks the long press
	 * so the release is not taken as a click and later moves drag the tile.
	 */
	class LongClickRunnable implements Runnable {

		@Override
		public void run() {
			setState(NewsChannelEditGroup.EditState.EDIT);
			if (state == EditState.EDIT && dragHelper != null) {
				final View pressedChild = getChildAt(pressedIndex);
				dragHelper.beginDrag(NewsChannelEditGroup.this, pressedChild,
						downX, downY);
			}
			longClickTriggered = true;
			touchAction = TouchAction.LONGCLICK;
		}
	}
}
