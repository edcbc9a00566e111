package com.qihoo360.newssdk.ui.common;

import android.content.Context;
import android.view.View;

import com.qihoo360.newssdk.control.dialog.ConfirmDialog;

/**
 * 两个按钮的确认弹窗；按钮点击先关闭弹窗，再交给设置的OnClickListener（可为null）
 */
public class DialogPopupWindow extends ConfirmDialog {

    private View.OnClickListener certainClickListener;
    private View.OnClickListener cancelClickListener;

    /**
     * action只是调用方的标记，不参与显示
     */
    public DialogPopupWindow(Context context, String title, String tip, String action) {
        this(context, title, tip, new Listener());
    }

    private DialogPopupWindow(Context context, String title, String tip, Listener listener) {
        super(context, title, tip, listener);
        listener.owner = this;
    }

    public void setPopupBtnText(String certainText, String cancelText) {
        confirmButton.setText(certainText);
        cancelButton.setText(cancelText);
    }

    public void setPopupTitleVisibility(int visibility) {
        titleView.setVisibility(visibility);
    }

    public void setPopupCertainClickL(View.OnClickListener listener) {
        this.certainClickListener = listener;
    }

    public void setPopupCancelClickL(View.OnClickListener listener) {
        this.cancelClickListener = listener;
    }

    private static class Listener implements ConfirmListener {
        private DialogPopupWindow owner;

        @Override
        public void onConfirm() {
            if (owner != null && owner.certainClickListener != null) {
                owner.certainClickListener.onClick(owner.confirmButton);
            }
        }

        @Override
        public void onCancel() {
            if (owner != null && owner.cancelClickListener != null) {
                owner.cancelClickListener.onClick(owner.cancelButton);
            }
        }
    }
}
