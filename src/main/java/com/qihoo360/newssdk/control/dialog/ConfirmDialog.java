/*
 * Shows a full-screen PopupWindow with a translucent dark backdrop and a centered two-button
 * dialog inflated from newssdk_common_dialog. The constructor builds the whole view tree at once,
 * sets the title and message, and wires the buttons. Each button dismisses the window before
 * calling the matching ConfirmListener method. A FrameLayout subclass wrapping the content handles
 * the back key itself: a tracked press and release dismisses the window without calling the
 * listener.
 */
package com.qihoo360.newssdk.control.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.util.DensityUtils;

public class ConfirmDialog extends PopupWindow {

    private final Context context;

    private LinearLayout contentView;

    public TextView titleView;                  // 窗体标题控件（可自行设置文案等属性）

    public TextView messageView;                // 窗体内容控件（可自行设置文案等属性）

    public TextView confirmButton;              // 窗体中间按钮控件（可自行设置文案等属性）

    public TextView cancelButton;               // 窗体左侧按钮控件（可自行设置文案等属性）

    public ConfirmDialog(Context context, String title, String content, final ConfirmListener listener) {
        super(context);

        this.context = context;
        buildLayout(context, title, content, listener);
    }

    private void buildLayout(Context context, String title, String content, final ConfirmListener listener) {
        // This outer layer fills the window and paints the backdrop color, while the inflated card
        // inside keeps its own wrap-content size.
        KeyInterceptLayout keyInterceptLayout = new KeyInterceptLayout(context);
        keyInterceptLayout.setBackgroundColor(Color.parseColor("#77000000"));

        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        l.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
        // The 25dp side margins keep the card away from the screen edges when its content is wide
        // enough to reach them.
        l.leftMargin = DensityUtils.dipToPx(context, 25.0f);
        l.rightMargin = DensityUtils.dipToPx(context, 25.0f);
        contentView = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.newssdk_common_dialog, null);
        keyInterceptLayout.addView(contentView, l);

        setContentView(keyInterceptLayout);
        // The match-parent size makes the backdrop cover the whole screen. Making the window
        // focusable lets it receive key events, which the back handling in KeyInterceptLayout
        // relies on.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        // No drawable is placed behind the content view, so the only backdrop color is the one
        // painted by KeyInterceptLayout.
        setBackgroundDrawable(null);

        titleView = (TextView) contentView.findViewById(R.id.common_txt_title);
        messageView = (TextView) contentView.findViewById(R.id.common_txt_content);
        // The buttons are found through the public id constants, and their labels are set here.
        // Callers who want other text must change it after construction, through the public
        // fields.
        confirmButton = (TextView) contentView.findViewById(MIDDLE_BUTTON_ID);
        cancelButton = (TextView) contentView.findViewById(LEFT_BUTTON_ID);
        confirmButton.setText(R.string.newssdk_push_popupwindow_ok);
        cancelButton.setText(R.string.newssdk_push_popupwindow_cancel);
        titleView.setText(title);
        messageView.setText(content);

    	cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the window is already closed when the listener runs. The
                // listener must be non-null, or either button click throws NullPointerException
                // right after the dismiss.
                dismiss();
                listener.onCancel();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onConfirm();
            }
        });
    }

    /**
     * Consumes the back key so that a back press closes only this popup. The down event starts
     * tracking and is swallowed, and the matching up event dismisses the window. Closing this way
     * calls neither onConfirm nor onCancel.
     */
    private class KeyInterceptLayout extends FrameLayout {
        public KeyInterceptLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState state = getKeyDispatcherState();
                // Without a dispatcher state, tracking is impossible, so the key goes to normal
                // handling.
                if (state == null) {
                    return super.dispatchKeyEvent(event);
                } else if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state2 = getKeyDispatcherState();
                    if (state2 != null) {
                        state2.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    state = getKeyDispatcherState();
                    // A release that was not tracked from a down event here, or that was canceled,
                    // does not dismiss and falls through below.
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }

    // 窗体左侧按钮控件id
    public static final int LEFT_BUTTON_ID = R.id.common_btn_left;

    // 窗体中间按钮控件id
    public static final int MIDDLE_BUTTON_ID = R.id.common_btn_middle;

    // 窗体对用户交互动作回调接口
    public interface ConfirmListener {
        public void onConfirm();
        public void onCancel();
    }
}
