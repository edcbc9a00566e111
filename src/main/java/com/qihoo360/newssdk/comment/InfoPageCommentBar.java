/*
 * Bottom bar of an article page, holding the comment count, an input hint that opens a comment
 * dialog, a favourite toggle and a share button. startInitData must run first. It sets the comment
 * key and source id used by sending, counting and favouriting, and asks the host
 * FavouriteInterface whether the item is saved. That answer reaches handleMsg through a
 * WeakHandler. The comment count merges the server count with the ActionCounter value in
 * refreshCommentNum and onResume. Sending and counting run on AsyncTasks, which are handed to
 * AsyncTaskHelper.cancelTasks on detach.
 */
package com.qihoo360.newssdk.comment;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.CommentSendReturn;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.FavouriteInterface;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.util.BundleUtils;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.video.comment.AsyncTaskHelper;
import com.qihoo360.newssdk.video.comment.CommentApi;
import com.qihoo360.newssdk.video.widget.WeakHandler;

public class InfoPageCommentBar extends FrameLayout implements View.OnClickListener, WeakHandler.IWeakHandleMsg {

    private View mBarView;
    private TextView mCommentNumView;
    private ImageView mCommentIcon;
    private ImageView mLikeBtn;
    private ImageView mShareBtn;
    private TextView mHintView;
    private int mBaseSize;
    private WeakHandler mHandler;

    /**
     * Message code that marks the favourite-check answer in handleMsg.
     */
    private final int mFavCheckMsg = 241;
    private String mCommentKey;
    private String mCommentSourceId;
    private boolean mIsDarkStyle;

    /**
     * Turned into a bundle by BundleUtils for the host FavouriteInterface's check, add and delete
     * calls.
     */
    private LikeData mLikeData;

    private CommentInputDialog mInputDialog;

    private AsyncTask<String, String, Object> mSendTask;
    private AsyncTask<String, Integer, Integer> mCountTask;

    private OnCommentDone mDoneListener;

    public InfoPageCommentBar(Context context) {
        super(context);
    }

    public InfoPageCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            initViews();
        }

        super.onFinishInflate();
    }

    @Override
    protected void onDetachedFromWindow() {
        AsyncTaskHelper.cancelTasks(true, mSendTask, mCountTask);
        super.onDetachedFromWindow();
    }

    private void initViews() {
        mBarView = findViewById(R.id.cbar_hintcontainer);

        mCommentNumView = (TextView) findViewById(R.id.cbar_commentnumV);
        mCommentIcon = (ImageView) findViewById(R.id.cbar_commenticon);
        mLikeBtn = (ImageView) findViewById(R.id.cbar_likebtn);
        mLikeBtn.setOnClickListener(this);

        mShareBtn = (ImageView) findViewById(R.id.cbar_sharebtn);

        mBaseSize = DensityUtils.getBaseSize(getContext());

        mHintView = (TextView) findViewById(R.id.cbar_inputhinttext);
        mHintView.setHintTextColor(getResources().getColor(R.color.news_comment_inputhint));
        mHintView.setOnClickListener(this);
        findViewById(R.id.cbar_cnumcontainer).setOnClickListener(this);

        // Messages posted through this handler are delivered to handleMsg.
        mHandler = new WeakHandler(this);
        // The favourite button is shown only if the host supports favourites. Share is hidden only
        // when neither share version is supported.
        if (!NewsSDK.isSupportFavourite()) {
            mLikeBtn.setVisibility(View.GONE);
        } else {
            mLikeBtn.setVisibility(View.VISIBLE);
        }
        if (!NewsSDK.isSupportShareV1() && !NewsSDK.isSupportShareV2()) {
            mShareBtn.setVisibility(View.GONE);
        }
    }

    /**
     * @param dark true 黑底白字 false
     *             白底灰字
     */
    public void setStyle(boolean dark) {
        // Remembered so the input dialog gets the same style each time it opens.
        this.mIsDarkStyle = dark;
        if (dark) {
            mBarView.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_black));
            mHintView.setBackgroundResource(R.drawable.newssdk_hint_bg_black);

            mCommentIcon.setImageResource(R.drawable.newssdk_icon_comment_w);
            mLikeBtn.setImageResource(R.drawable.newssdk_collection_w_selector);
            mShareBtn.setImageResource(R.drawable.newssdk_icon_share_w);

            findViewById(R.id.cbar_divider).setVisibility(View.GONE);
        } else {
            mBarView.setBackgroundColor(getResources().getColor(R.color.commentbar_bg_gray));
            mHintView.setBackgroundResource(R.drawable.newssdk_hint_whitebg);

            mCommentIcon.setImageResource(R.drawable.newssdk_icon_reply);
            mLikeBtn.setImageResource(R.drawable.newssdk_collection_b_selector);
            mShareBtn.setImageResource(R.drawable.newssdk_ic_videoshare);

            findViewById(R.id.cbar_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setEnabled(boolean enable) {
        // The child fields are null before initViews runs, so these checks let setEnabled be
        // called at any point.
        if (mLikeBtn != null) {
            mLikeBtn.setEnabled(enable);
        }
        if (mShareBtn != null) {
            mShareBtn.setEnabled(enable);
        }
        if (mHintView != null) {
            mHintView.setEnabled(enable);
        }
        super.setEnabled(enable);
    }

    /**
     * Only raises the shown count, never lowers it. The check is skipped before startInitData has
     * set a key.
     */
    public void onResume() {
        if (!TextUtils.isEmpty(mCommentKey)) {
            // if count > viewCount
            // setcount
            int count = ActionCounter.getCommentNum(mCommentKey);
            if (count > getCommentNum()) {
                setCommentNum(count);
            }
        }
    }

    public void setCommentDoneListener(OnCommentDone d) {
        this.mDoneListener = d;
    }

    /**
     * Zero or a negative number clears and hides the count. getCommentNum then reads the empty
     * text as 0.
     */
    public void setCommentNum(int number) {
        if (number > 0) {
            mCommentNumView.setVisibility(View.VISIBLE);
            mCommentNumView.setText(number + "");
        } else {
            mCommentNumView.setText("");
            mCommentNumView.setVisibility(View.GONE);
        }
    }

    public void showCommentInput() {
        if (mInputDialog == null) {
            // Created once and reused. findActivity may return null if no Activity is found.
            mInputDialog = new CommentInputDialog(findActivity(getContext()));
            mInputDialog.setOnCommentListener(new CommentInputDialog.OnCommentSendListener() {

                @Override
                public void onSendClick(String comment) {
                    sendComment(getContext(), comment);
                }
            });
        }
        mInputDialog.show();
        mInputDialog.setStyle(mIsDarkStyle);
    }

    /**
     * Checks this view's own context first, then walks up through the parent views and returns the
     * first Activity context. It returns null at the top of the tree, or when a parent is not a
     * View.
     */
    private Activity findActivity(Context context) {
        if (context instanceof Activity) {
            return (Activity) context;
        }
        View curView = this;
        while (curView != null) {
            ViewParent vp = curView.getParent();
            if (vp == null || !(vp instanceof View)) {
                return null;
            }
            curView = (View) vp;
            Context curContext = curView.getContext();
            if (curContext != null && curContext instanceof Activity) {
                return (Activity) curContext;
            }
        }

        return null;
    }

    /**
     * Parses the shown text back into a number. Empty or non-numeric text gives 0.
     */
    public int getCommentNum() {
        try {
            return Integer.valueOf(mCommentNumView.getText().toString());
        } catch (Exception e) {
        }
        return 0;
    }

    public void setCommentBtnClickL(OnClickListener onclick) {
        // A null listener is ignored, so any listener set earlier stays.
        if (onclick == null) {
            return;
        }
        mCommentIcon.setOnClickListener(onclick);
    }

    public void setOnShareClick(OnClickListener onclick) {
        if (onclick == null) {
            return;
        }
        mShareBtn.setOnClickListener(onclick);
    }

    /**
     * Sets the key and source id that sending, counting and favouriting rely on. The button first
     * shows the local like state. It is then disabled until the host's check answer arrives, so a
     * tap cannot race that answer.
     */
    public void startInitData(final String commentkey, final String commentSourceId, LikeData data) {
        // local data
        mCommentKey = commentkey;
        mCommentSourceId = commentSourceId;

        // like count local
        int likeCount = ActionCounter.getLikeCount(mCommentKey);
        mLikeBtn.setSelected(likeCount > 0);
        // like
        mLikeData = data;
        FavouriteInterface likeInter = NewsSDK.getFavouriteInterface();
        if (likeInter != null) {
            mLikeBtn.setEnabled(false);
            likeInter.check(BundleUtils.buildLikeBundle(mLikeData), new FavouriteInterface.OnCheckResult() {

                @Override
                public void onCheckReturn(int isliked) {
                    // The host's callback thread is not fixed here. Posting through mHandler moves
                    // the result to the handler's thread, with arg1 carrying the answer.
                    Message msg = mHandler.obtainMessage(mFavCheckMsg);
                    msg.arg1 = isliked;
                    msg.sendToTarget();
                }
            });
        }
    }

    /**
     * Replaces this bar's own listener, so the built-in dialog no longer opens from the hint.
     */
    public void setInputOnclick(OnClickListener onclick) {
        mHintView.setOnClickListener(onclick);
    }

    @Override
    public void onClick(View v) {
        try {
            int id = v.getId();
            if (id == R.id.cbar_likebtn) {
                onLikeClick();
            } else if (id == R.id.cbar_inputhinttext) {
                showCommentInput();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Checks run in this order: network, empty text, then length over 200 UTF-16 characters (201
     * is rejected). A send while another is still running is dropped without a toast.
     */
    private void sendComment(final Context context, final String content) {
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_nonet), Toast.LENGTH_SHORT).show();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_inputnone), Toast.LENGTH_SHORT).show();
            return;
        }
        if (content.length() > 200) {
            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_overlength), Toast.LENGTH_SHORT).show();
            return;
        }

        if (mSendTask != null && mSendTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        mSendTask = new AsyncTask<String, String, Object>() {

            protected Object sendRequest(String... param) {
                CommentApi commentApi = null;
                CommentSendReturn ret = commentApi.sendComment(context, null,
                        mCommentKey, mCommentSourceId, null, content);
                return ret;
            }

            @Override
            protected void onPreExecute() {
                // onPreExecute runs on the UI thread before the background request, so the
                // progress indicator shows right away.
                if (mInputDialog != null) {
                    mInputDialog.showProgress();
                }

                super.onPreExecute();
            }

            @Override
            protected void onPostExecute(Object ret) {
                try {
                    if (mInputDialog != null) {
                        mInputDialog.hideProgress();
                    }

                    if (ret != null) {
                        CommentSendReturn sendRet = (CommentSendReturn) ret;
                        mDoneListener.onCommentDone(sendRet);
                        // errno 0 means success and lets the dialog finish. Otherwise the server's
                        // message is shown, or a default failure text when it is empty.
                        if (sendRet.errno == 0) {
                            // // 成功一：UI变化
                            Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_success),
                                    Toast.LENGTH_SHORT).show();
                            if (mInputDialog != null) {
                                mInputDialog.onSendDone();
                            }
                        } else {
                            // // failed
                            String errmsg = sendRet.message;
                            if (TextUtils.isEmpty(errmsg)) {
                                errmsg = getResources().getString(R.string.tip_comment_fail);
                            }
                            Toast.makeText(getContext(), errmsg,
                                    Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        // // failed
                        Toast.makeText(getContext(), getResources().getString(R.string.tip_comment_fail),
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                }
                super.onPostExecute(ret);
            }

            @Override
            protected Object doInBackground(String... params) {
                return this.sendRequest(params);
            }

        };
        mSendTask.execute(new String[]{""});
    }

    /**
     * Cancels the previous count task so only the newest result is applied. The count is the
     * larger of the network and local values, for example network 10 and local 12 gives 12, and it
     * is stored back.
     */
    public void refreshCommentNum() {
        AsyncTaskHelper.cancelTasks(true, mCountTask);
        mCountTask = new AsyncTask<String, Integer, Integer>() {

            protected Integer loadCount(String... param) {
                int netCount = CommentApi.getCommentCount(getContext(),
                        mCommentKey, mCommentSourceId);
                int localCount = ActionCounter.getCommentNum(mCommentKey);
                int max = Math.max(netCount, localCount);
                return max;
            }

            protected void onCountResult(Integer result) {
                try {
                    setCommentNum(result);
                    ActionCounter.setCommentNum(mCommentKey, result);
                } catch (Exception e) {
                }
                super.onPostExecute(result);
            }

            @Override
            protected void onPostExecute(Integer result) {
                this.onCountResult(result);
            }

            @Override
            protected Integer doInBackground(String... params) {
                return this.loadCount(params);
            }

        };
        mCountTask.execute(new String[]{""});
    }

    /**
     * Flips the selected state and stores 1 or 0 locally. The host's add or delete is called only
     * when both the interface and mLikeData exist, but the local state changes either way.
     */
    public void onLikeClick() {
        try {
            FavouriteInterface likeInter = NewsSDK.getFavouriteInterface();
            if (mLikeBtn.isSelected()) {
                mLikeBtn.setSelected(false);
                ActionCounter.setLikeCount(mCommentKey, 0);
                if (likeInter != null && mLikeData != null) {
                    likeInter.delete(BundleUtils.buildLikeBundle(mLikeData));
                }
            } else {
                mLikeBtn.setSelected(true);
                ActionCounter.setLikeCount(mCommentKey, 1);
                if (likeInter != null && mLikeData != null) {
                    likeInter.add(BundleUtils.buildLikeBundle(mLikeData));
                }
            }
        } catch (Exception e) {
        }
    }

    public interface OnCommentDone {
        void onCommentDone(CommentSendReturn ret);
    }

    @Override
    public void handleMsg(Message msg) {
        // Only the favourite-check message is handled. It re-enables the button and marks it
        // selected when arg1 is non-zero.
        if (msg != null && msg.what == mFavCheckMsg) {
            mLikeBtn.setEnabled(true);
            mLikeBtn.setSelected(msg.arg1 != 0);
        }
    }

    public void initTheme(int theme) {
        // Night theme maps to the dark style. Every other theme gets the light style.
        if (theme == ThemeManager.THEME_R_STYLE_NIGHT) {
            setStyle(true);
        } else {
            setStyle(false);
        }
    }
}
