/*
 * Full-screen popup that shows a bottom sheet offering to copy shareUrl, open it in a browser, or
 * cancel. The inflated sheet sits at the bottom of a translucent FrameLayout; a tap on the dimmed
 * area or the back key dismisses it. show plays an entry animation on the sheet root. dismiss
 * plays an exit animation and only afterwards removes the window through superDismiss. A
 * dismissing flag stops repeated calls from restarting the exit, and every button click ends in
 * dismiss.
 */
package com.qihoo360.newssdk.ui.common;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

public class SettingPopupWindow extends PopupWindow {
    private static final boolean debug = NewsSDK.isDebug();
    private static final String tag = SettingPopupWindow.class.getSimpleName();

    private final Context context;

    private final View anchorView;
    private final String shareUrl;

    private View rootView;
    private ImageView linkIcon;
    private ImageView browserIcon;
    private Button cancelButton;
    private BtnClickListener clickListener = new BtnClickListener();
    /**
     * Set when the exit animation starts and never cleared here, so each instance runs its exit at
     * most once.
     */
    private boolean dismissing;
    /**
     * The no-argument Handler binds to the constructing thread's Looper, so the popup must be
     * created on a Looper thread.
     */
    private Handler handler = new Handler();

    private SettingPopupWindow(View contentView, Context context, View anchorView, String shareUrl) {
        // Both dimensions are MATCH_PARENT so the dim container covers the whole window area.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.context = context;
        this.anchorView = anchorView;
        this.shareUrl = shareUrl;

        PopupViewContainer viewContainer = new PopupViewContainer(context);
        viewContainer.setBackgroundColor(Color.parseColor("#4d000000"));
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        viewContainer.addView(contentView, params);
        // A tap on the container itself, outside any clickable child, dismisses with the
        // animation.
        viewContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setContentView(viewContainer);
        bindViews();
    }

    public static SettingPopupWindow create(Context context,
                                            View anchor, String shareUrl) {

        View v = LayoutInflater.from(context)
                .inflate(R.layout.newssdk_setting_dialog_popupwindow, null);
        SettingPopupWindow popupWindow = new SettingPopupWindow(v, context, anchor, shareUrl);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x4D000000));
        return popupWindow;
    }

    private void bindViews() {
        // Missing button ids leave those fields null and unbound, but show and dismiss use
        // rootView without a check, so the layout must contain that id.
        rootView = getContentView().findViewById(R.id.newssdk_settingdialog_popup_root1);
        linkIcon = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_link1);
        browserIcon = (ImageView) getContentView().findViewById(R.id.newssdk_settingdialog_button_browser1);
        cancelButton = (Button) getContentView().findViewById(R.id.newssdk_settingdialog_button_cancelshare1);
        if (linkIcon != null) {
            linkIcon.setOnClickListener(clickListener);
        }
        if (browserIcon != null) {
            browserIcon.setOnClickListener(clickListener);
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(clickListener);
        }

    }

    /**
     * The anchor is used only to reach its root view as the parent for the window.
     */
    public void show() {
        // 显示在底部
        showAtLocation(anchorView.getRootView(), Gravity.BOTTOM,
                0, 0);
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.newssdk_share_dialog_in);
        rootView.startAnimation(anim);
    }

    public void superDismiss() {
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Ignores calls made while the exit animation is running or after it has run.
        if (isDismissing()) {
            return;
        }
        dismissing = true;
        Animation anim = AnimationUtils.loadAnimation(context, R.anim.newssdk_share_dialog_out);
        anim.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        superDismiss();
                    }
                };
                // Removes the window 10ms after the animation ends, from a posted Runnable rather
                // than inside the callback.
                handler.postDelayed(r, 10);

            }
        });
        rootView.startAnimation(anim);
    }

    public boolean isDismissing() {
        return dismissing;
    }

    private class BtnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.newssdk_settingdialog_button_link1) {
                try {
                    ClipboardManager cmb = (ClipboardManager) context
                            .getSystemService(Context.CLIPBOARD_SERVICE);
                    // Any failure, such as a null service, is swallowed, so the popup just closes
                    // without the toast.
                    cmb.setPrimaryClip(ClipData.newPlainText(null, shareUrl));
                    Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();

                } catch (Throwable e) {
                }

            } else if (view.getId() == R.id.newssdk_settingdialog_button_browser1) {
                try {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(shareUrl));
                    // NEW_TASK allows starting the activity from a context that is not an
                    // Activity; a missing handler is swallowed by the catch.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                } catch (Throwable e) {
                }

            } else if (view.getId() == R.id.newssdk_settingdialog_button_cancelshare1) {
            }

            // Reached for every button, including cancel.
            dismiss();
        }

    }

    private class PopupViewContainer extends FrameLayout {

        public PopupViewContainer(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Without a dispatcher state, default handling applies.
                if (getKeyDispatcherState() == null) {
                    return super.dispatchKeyEvent(event);
                }

                // Back on key-down starts tracking and consumes the event; on key-up the popup
                // dismisses only if that press was tracked and not canceled.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    KeyEvent.DispatcherState state = getKeyDispatcherState();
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
}
