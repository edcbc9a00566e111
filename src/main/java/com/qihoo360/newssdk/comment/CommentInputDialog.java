/*
 * Implements a full-screen comment input dialog with the soft keyboard forced open. On each show,
 * the input group stays hidden over a transparent background, then after 200 ms the background
 * dims and the group slides up. A layout listener on the root view tracks its bottom edge to tell
 * when the keyboard opens and then closes. When the keyboard closes, the group slides out and the
 * dialog dismisses itself. Send forwards the text to the registered listener; the caller then
 * drives showProgress, hideProgress and onSendDone while its request runs.
 */
package com.qihoo360.newssdk.comment;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.video.comment.CommentApi;

public class CommentInputDialog extends Dialog implements TextWatcher, View.OnClickListener {
    /* input send callback listener */
    public interface OnCommentSendListener {
        public void onSendClick(String comment);
    }

    private View inputGroup;
    private EditText inputEditText;
    private View loadingView;
    private TextView wordCountTip;
    private TextView sendButton;
    private OnCommentSendListener sendListener;
    private View rootView;
    /**
     * Set once the root's bottom edge shrinks, meaning the keyboard has risen; cleared on each
     * show and when the keyboard is seen closing, so the close animation fires at most once per
     * opening.
     */
    private boolean keyboardShown;

    public CommentInputDialog(Context context) {
        super(context, R.style.dialog_fullscreen);
        initWindow();
    }

    public CommentInputDialog(Context context, int theme) {
        super(context, theme);
        initWindow();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.newssdk_dialog_comment_input);
        initViews();
        super.onCreate(savedInstanceState);
    }

    private void initWindow() {
        // ADJUST_RESIZE makes the root view shrink and grow with the keyboard, which is what the
        // layout listener in initViews relies on to detect keyboard open and close.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
    }

    private void initViews() {
        inputGroup = findViewById(R.id.inputd_inputgroup);
        // Kept hidden until the delayed runnable in show reveals it with an animation.
        inputGroup.setVisibility(View.INVISIBLE);
        inputEditText = (EditText) findViewById(R.id.inputd_edittext);
        inputEditText.setHintTextColor(getContext().getResources().getColor(R.color.news_comment_inputhint));
        inputEditText.addTextChangedListener(this);
        wordCountTip = (TextView) findViewById(R.id.inputd_couttip);
        sendButton = (TextView) findViewById(R.id.inputd_sendbtn);
        sendButton.setOnClickListener(this);
        loadingView = findViewById(R.id.inputd_loading);
        rootView = findViewById(R.id.inputd_root);
        rootView.setOnClickListener(this);
        rootView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // A smaller bottom than before means the keyboard pushed the root up, e.g.
                // oldBottom 1920 and bottom 1100; zero values from the first layout pass are
                // ignored.
                if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > 0) {
                    keyboardShown = true;
                }
                // A growing bottom after the keyboard was seen means it closed; the group slides
                // out and the dialog dismisses after 250 ms so the exit animation can play.
                if (isShowing() && keyboardShown && oldBottom != 0 && oldBottom < bottom) {
                    keyboardShown = false;

                    AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_activity_bottom_out);
                    inputGroup.startAnimation(set);
                    rootView.setBackgroundResource(R.color.transparent);
                    inputGroup.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            dismiss();
                        }
                    }, 250);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        try {
            if (v.getId() == R.id.inputd_sendbtn) {
                // Text reaches the listener only when CommentApi.checkLogin returns true; the
                // dialog stays open either way, and closing after a send is left to onSendDone.
                if (CommentApi.checkLogin(getContext(), true)) {
                    if (sendListener != null) {
                        sendListener.onSendClick(inputEditText.getText().toString());
                    }
                }
            } else if (v.getId() == R.id.inputd_root) {
                // Tapping the root outside the input group dismisses at once, without the
                // slide-out animation.
                dismiss();
            }
        } catch (Throwable e) {
        }
    }

    @Override
    public void show() {
        // Reset so keyboard detection starts fresh on every show of this reused dialog.
        keyboardShown = false;
        super.show();
        inputGroup.setVisibility(View.INVISIBLE);
        rootView.setBackgroundResource(R.color.transparent);
        // The 200 ms delay gives the window and keyboard time to appear before the background dims
        // and the 200 ms slide-in starts.
        inputGroup.postDelayed(new Runnable() {
            @Override
            public void run() {
                rootView.setBackgroundColor(Color.parseColor("#66000000"));
                inputGroup.setVisibility(View.VISIBLE);
                AnimationSet set = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_ani_bottom_in);
                set.setDuration(200);
                inputGroup.startAnimation(set);
            }
        }, 200);
    }

    /* show or hide progress animation */
    public void showProgress() {
        // Disabling send while the spinner shows keeps a second send from firing during a pending
        // request.
        loadingView.setVisibility(View.VISIBLE);
        sendButton.setEnabled(false);
    }

    public void hideProgress() {
        loadingView.setVisibility(View.GONE);
        sendButton.setEnabled(true);
    }

    /**
     * Clearing the text first means the next show starts with an empty field.
     */
    public void onSendDone() {
        inputEditText.setText("");
        dismiss();
    }

    /* setting public method */
    public void setInputHint(String hint) {
        inputEditText.setHint(hint);
    }

    public void setOnCommentListener(OnCommentSendListener l) {
        sendListener = l;
    }

    public void setStyle(boolean blackStyle) {
        if (blackStyle) {
            inputEditText.setBackgroundResource(R.drawable.newssdk_input_bg_black);
        } else {
            inputEditText.setBackgroundResource(R.drawable.newssdk_input_whitebg);
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // An empty field disables send and hides the counter.
        if (editable == null || editable.length() <= 0) {
            sendButton.setEnabled(false);
            wordCountTip.setVisibility(View.GONE);
        } else {
            sendButton.setEnabled(true);
            // Past 200 characters the tip shows the negative overflow, e.g. 215 characters shows
            // "-15"; send stays enabled.
            if (editable.length() > 200) {
                wordCountTip.setText((200 - editable.length()) + "");
                wordCountTip.setVisibility(View.VISIBLE);
            } else {
                wordCountTip.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }
}
