/*
 * Shows a small dialog whose copy action puts the message of the comment set through
 * setOperationData onto the clipboard. The dialog then dismisses itself, and with no data the tap
 * only dismisses.
 */
package com.qihoo360.newssdk.comment;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;

public class CommentOperationDialog extends Dialog implements View.OnClickListener{

    private InfoCommentData operationData;

    public CommentOperationDialog(Context context) {
        super(context, R.style.common_dialog);
    }

    public CommentOperationDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.newssdk_dialog_comment_operation);
        initViews();
        setCanceledOnTouchOutside(true);
        super.onCreate(savedInstanceState);
    }

    private void initViews(){
        findViewById(R.id.operation_copy).setOnClickListener(this);
    }

    public void setOperationData(InfoCommentData data){
        operationData = data;
    }

    @Override
    public void onClick(View v) {
        // The dialog dismisses even when no data was set and nothing was copied.
        if(v.getId() == R.id.operation_copy){ // clipboard text
            copyComment();
            dismiss();
        }
    }

    private void copyComment(){
        if(operationData == null)
            return;

        ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Replaces the clipboard contents with the comment's message as plain text.
        cm.setText(operationData.message);
    }
}
