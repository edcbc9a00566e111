/*
 * A full-screen PopupWindow that dims the whole window with a semi-transparent black backdrop and
 * centers an inflated dialog card holding a title, a message and two buttons. The constructor
 * hands off to init, which builds the view tree, makes the popup fill the window and take focus,
 * fills in the texts and wires each button to dismiss the popup and then call the matching
 * ConfirmListener method. The root is a KeyAwareLayout, so a full back-key press also dismisses
 * the popup, but without calling the listener.
 */
package com.qihoo360.newssdk.view.action;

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

    public static final int confirmButtonId = R.id.common_btn_middle;
    public static final int cancelButtonId = R.id.common_btn_left;
    public TextView titleView;
    public TextView contentView;
    public TextView confirmButton;
    public TextView cancelButton;
    private final Context context;
    private LinearLayout contentLayout;

    public ConfirmDialog(Context context, String title, String content, final ConfirmListener listener) {
        super(context);
        this.context = context;
        init(context, title, content, listener);
    }

    private void init(Context context, String title, String content, final ConfirmListener listener) {
        // The root is the key-aware layout so the back key can close the popup.
        FrameLayout rootLayout = new KeyAwareLayout(this.context);
        rootLayout.setBackgroundColor(Color.parseColor("#77000000"));
        // The card wraps its content and sits in the middle with 25dp on each side, so it never
        // touches the screen edges.
        FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        flp.gravity = Gravity.CENTER;
        flp.leftMargin = DensityUtils.dp2px(context, 25);
        flp.rightMargin = DensityUtils.dp2px(context, 25);
        // The layout is inflated with no parent, so the params that place it come from flp below
        // rather than from the XML root.
        this.contentLayout = (LinearLayout) LayoutInflater.from(this.context).inflate(R.layout.newssdk_common_dialog, null);
        rootLayout.addView(contentLayout, flp);


        setContentView(rootLayout);


        // Filling the window lets the backdrop cover everything behind the card; focus is needed
        // so the popup receives key events, including the back key handled by KeyAwareLayout.
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(null);


        titleView = (TextView) contentLayout.findViewById(R.id.common_txt_title);
        contentView = (TextView) contentLayout.findViewById(R.id.common_txt_content);
        confirmButton = (TextView) contentLayout.findViewById(confirmButtonId);
        cancelButton = (TextView) contentLayout.findViewById(cancelButtonId);

        confirmButton.setText(R.string.common_confirm);
        cancelButton.setText(R.string.common_cancel);

        titleView.setText(title);

        contentView.setText(content);

        // Both handlers dismiss first and then call the listener, which must not be null or a
        // click throws NullPointerException.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickCancel();
            }
        });

        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                listener.onClickOk();
            }
        });
    }

    public interface ConfirmListener {
        void onClickOk();

        void onClickCancel();
    }

    private class KeyAwareLayout extends FrameLayout {

        public KeyAwareLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            // Only the back key is handled here; a press counts only when its down event starts
            // tracking and its matching up event arrives still tracked and not canceled.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                KeyEvent.DispatcherState dispatcherState = getKeyDispatcherState();
                // With no dispatcher state, nothing can be tracked, so the event takes the default
                // path.
                if (dispatcherState == null) {
                    return super.dispatchKeyEvent(event);
                }

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null && state.isTracking(event)
                            && !event.isCanceled()) {
                        // Back closes the popup directly; neither listener method is called.
                        dismiss();
                        return true;
                    }
                }
                return super.dispatchKeyEvent(event);
            }
            return super.dispatchKeyEvent(event);
        }
    }

}
