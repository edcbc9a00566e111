/*
 * Renders one comment row (avatar, name, reply count, like count, time and message) and lets the
 * user like the comment. setCommentItemData merges the comment model with counts stored in
 * ActionCounter, keeping the larger of the server and local numbers. It skips redrawing when the
 * same object comes back and those counts still match the view. doAddLike raises the like count at
 * once and stores it. It then posts the like on an AsyncTask and rolls the count back unless the
 * server returns 1. Child views are looked up in onFinishInflate, so the row must come from the
 * inflated layout before any setter runs.
 */
package com.qihoo360.newssdk.comment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.comment.model.InfoCommentData;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.video.comment.CommentApi;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class InfoCommentItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * The model currently shown. It is compared by identity, both to skip redundant rebinding and
     * so that a late like result does not repaint a row now showing another comment.
     */
    public InfoCommentData mCommentData;

    private String mDocId;
    private String mDocSource;

    private AvatarIconView mAvatarView;
    private TextView mNameView;
    private TextView mZanNumView;
    private TextView mCommentNumView;
    private TextView mContentView;
    private TextView mLookAllView;
    private TextView mTimestampView;
    private TextView mAnimView;

    /**
     * Used as the line limit when TextView.getMaxLines is unavailable, which is below API 16.
     */
    private int mMaxLine = 8;
    private boolean mIsParentMode;

    /**
     * The like request in flight. Its status, together with the stored zan count, decides whether
     * a new tap is accepted.
     */
    private AsyncTask<String, Integer, Integer> mZanTask;
    private OnZanListener mZanListener;

    /**
     * Inflating with a null root leaves the view without layout params until a parent adds it. The
     * cast only works because the layout's root element is this class.
     */
    public static InfoCommentItemView create(Context context) {
        return (InfoCommentItemView) View.inflate(context, R.layout.newssdk_view_comment_item, null);
    }

    public InfoCommentItemView(Context context) {
        super(context);
    }

    public InfoCommentItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        if (!isInEditMode()) {
            initViews();
        }

        super.onFinishInflate();
    }

    private void initViews() {
        mAvatarView = (AvatarIconView) findViewById(R.id.citem_avatarv);
        mNameView = (TextView) findViewById(R.id.citem_name);

        mZanNumView = (TextView) findViewById(R.id.citem_zannum);
        mCommentNumView = (TextView) findViewById(R.id.citem_commentnum);
        mContentView = (TextView) findViewById(R.id.citem_commentcontent);
        mTimestampView = (TextView) findViewById(R.id.citem_timestamp);
        mAnimView = (TextView) findViewById(R.id.citem_aniview);

        mZanNumView.setOnClickListener(this);

        mLookAllView = (TextView) findViewById(R.id.citem_lookall);

        Drawable d = getResources().getDrawable(R.drawable.newssdk_ic_zan_selector);
        // Bounds are half the intrinsic size, so a 48x48 drawable is drawn at 24x24.
        // setCompoundDrawables uses these bounds as given.
        d.setBounds(0, 0, d.getIntrinsicWidth() / 2, d.getIntrinsicHeight() / 2);
        mZanNumView.setCompoundDrawables(d, null, null, null);

        // This must follow the lookup of mContentView, because setContentMaxline writes to it.
        setContentMaxline(mMaxLine);
    }

    public void setZanListener(OnZanListener zanListener) {
        this.mZanListener = zanListener;
    }

    /**
     * This only hides the reply count and its separator dot. Passing false later does not show
     * them again.
     */
    public void setIsParentMode(boolean isparentMode) {
        this.mIsParentMode = isparentMode;
        if (mIsParentMode) {
            mCommentNumView.setVisibility(View.GONE);
            findViewById(R.id.citem_dian).setVisibility(View.GONE);
        }
    }

    public void setCommentItemData(String docId, String docsource, InfoCommentData commentData, int theme) {
        if (commentData == null) {
            return;
        }
        try {
            // Fast path for rebinding the same object. The reply count, the liked state and the
            // like count are checked in that order, and any mismatch forces a full redraw.
            if (commentData == mCommentData) {
                boolean allsame = true;
                // reply
                int replyNum = ActionCounter.getReplyNum(this.mCommentData.id);
                if (replyNum != this.mCommentData.sub_num) {
                    allsame = false;
                }
                // zan
                if (allsame) {
                    int zannum = ActionCounter.getZanCount(this.mCommentData.id);
                    // XOR is true when the stored zan record and the selected state disagree. For
                    // example, a zan count of 1 on an unselected view redraws.
                    if (zannum > 0 ^ mZanNumView.isSelected()) {
                        allsame = false;
                    }
                }

                // likenum
                if (allsame) {
                    int likeNum = ActionCounter.getZanNum(this.mCommentData.id);
                    if (likeNum != this.mCommentData.likes) {
                        allsame = false;
                    }
                }

                if (allsame) {
                    return;
                }
            }
            // Stored before drawing, because the code below reads counters through
            // mCommentData.id.
            mCommentData = commentData;
            mDocId = docId;
            mDocSource = docsource;
            // content
            if (commentData != null) {
                if (commentData.userInfo != null) {
                    mNameView.setText(commentData.userInfo.getName());

                    mAvatarView.clearCache();
                    mAvatarView.setBorderSize(DensityUtils.dpToPx(getContext(), 0.5f));
                    mAvatarView.setDefaultMeasurement(DensityUtils.dpToPx(getContext(), 36.0f));
                    // In the else branch a null URL is passed, which lets the avatar options show
                    // their default image instead of a stale avatar.
                    ImageLoader.getInstance().displayImage(commentData.userInfo.img_url,
                            mAvatarView, ImageDisplayOptions.getAvatarOptions(getContext()));
                } else {
                    mNameView.setText("");
                    mAvatarView.clearCache();
                    ImageLoader.getInstance().displayImage(null,
                            mAvatarView, ImageDisplayOptions.getAvatarOptions(getContext()));
                }
                int replyNum = ActionCounter.getReplyNum(mCommentData.id);
                // The merged value is written back into the model. For example, server 3 and local
                // 5 gives 5. The fast-path check above then compares against this merged number.
                commentData.sub_num = Math.max(commentData.sub_num, replyNum);

                if (mIsParentMode) {
                    mCommentNumView.setVisibility(View.GONE);
                    findViewById(R.id.citem_dian).setVisibility(View.GONE);
                } else {
                    // //1 拿到判别数据：是否已经回复,以及已经回复数
                    if (commentData.sub_num > 0) {
                        mCommentNumView.setText(commentData.sub_num + "条回复");
                        Drawable d = getResources().getDrawable(R.drawable.newssdk_comment_right_arrow);
                        d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
                        mCommentNumView.setCompoundDrawables(null, null, d, null);
                    } else {
                        mCommentNumView.setText("回复");
                        mCommentNumView.setCompoundDrawables(null, null, null, null);
                    }
                }
                // The tag carries the model, so click handlers on the reply view can reach the
                // comment.
                mCommentNumView.setTag(commentData);

                // //2 拿到判别数据：是否已经点过赞,及点赞数
                if (ActionCounter.getZanCount(mCommentData.id) > 0) {
                    mZanNumView.setSelected(true);
                    if (commentData.likes == 0) {
                        commentData.likes = 1;
                    }
                } else {
                    mZanNumView.setSelected(false);
                }
                int likeNum = ActionCounter.getZanNum(mCommentData.id);
                // Same max merge as for replies. For example, likes 4 and a stored 5 shows 5.
                commentData.likes = Math.max(commentData.likes, likeNum);
                mZanNumView.setText(commentData.likes + "");

                try {
                    // pdate must be "yyyy-MM-dd HH:mm:ss". On any parse failure the timestamp
                    // text is cleared.
                    SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date postDate;
                    postDate = df.parse(commentData.pdate);

                    String time = TimeFormatter.format(getContext(), postDate.getTime(), 1, 1, 1);
                    mTimestampView.setText(time);
                } catch (Exception e) {
                    mTimestampView.setText("");
                    e.printStackTrace();
                }

                String str = commentData.message;
                try {
                    // URLDecoder turns '+' into a space and %XX escapes into UTF-8 characters. If
                    // decoding throws, for example on a malformed escape, the raw message is kept.
                    str = URLDecoder.decode(commentData.message, "UTF-8");
                } catch (Exception e) {
                    str = commentData.message;
                }

                SpannableString spanstr = null;
                if (mCommentData.reply_to != null && mCommentData.reply_to.getName() != null) {
                    // add reply info
                    StringBuilder b = new StringBuilder();
                    b.append("回复")
                            .append(mCommentData.reply_to.getName()).append(":").append(str);
                    spanstr = new SpannableString(b);
                    // 2 is the length of the two-character reply prefix. For the name "Ann" the
                    // span covers indexes 2 to 5, colouring only the name, not the colon or the
                    // message.
                    int start = 2;
                    int end = 2 + mCommentData.reply_to.getName().length();
                    int color = getResources().getColor(R.color.comment_name);
                    spanstr.setSpan(new ForegroundColorSpan(color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    spanstr = new SpannableString(str);
                }
                mContentView.setText(spanstr);

                mLookAllView.setVisibility(View.GONE);
                if (!mIsParentMode) {
                    // The usable width is the screen width minus 65dp. The whole text is measured
                    // as one line and compared with width times max lines. For example, 1000px
                    // times 8 lines gives 8000px, so text measuring 8200px shows the "look all"
                    // view.
                    int screenWidth = DensityUtils.getScreenWidth(getContext()) - DensityUtils.dpToPx(getContext(), 65.0f);
                    Paint p = mContentView.getPaint();
                    if (p != null) {
                        float textWidth = p.measureText(spanstr.toString());

                        int maxline = mMaxLine;
                        if (Build.VERSION.SDK_INT >= 16) {
                            maxline = mContentView.getMaxLines();
                        }
                        float totalWidth = screenWidth * 1.0f * maxline;
                        if (textWidth >= totalWidth) {
                            mLookAllView.setVisibility(View.VISIBLE);
                        }
                    }
                }

            }

            // Night theme uses a fixed grey. Other themes use the resource colour. This runs after
            // the content block on each full redraw.
            if (theme == ThemeManager.THEME_R_STYLE_NIGHT) {
                mContentView.setTextColor(Color.parseColor("#707070"));
            } else {
                mContentView.setTextColor(getResources().getColor(R.color.comment_commontext));
            }

        } catch (Exception e) {
        }
    }

    /**
     * This needs mContentView, so call it only after inflation.
     */
    public void setContentMaxline(int maxLine) {
        mMaxLine = maxLine;
        mContentView.setMaxLines(maxLine);
    }

    public boolean isZaned() {
        return mZanNumView.isSelected();
    }

    /**
     * The new total is stored in ActionCounter, so the max merge in the next setCommentItemData
     * keeps it even if the server count lags.
     */
    public void addReply(int add) {
        // 1 replyNum++
        mCommentData.sub_num += add;
        mCommentNumView.setText(mCommentData.sub_num + "条回复");
        ActionCounter.setReplyNum(mCommentData.id, mCommentData.sub_num);
    }

    /********************** zan ***************************/

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.citem_zannum) {
            doAddLike();
        }
    }

    /**
     * Flow: reject repeats, update the count and the selected state, animate, store the count,
     * notify the listener, then send the request.
     */
    public void doAddLike() {
        // A server-confirmed zan, recorded in requestZan, or a request still running blocks the
        // tap with a toast.
        if (ActionCounter.getZanCount(mCommentData.id) > 0
                || (mZanTask != null && mZanTask.getStatus() != AsyncTask.Status.FINISHED)) {
            Toast.makeText(getContext(), getResources().getString(R.string.comment_zanguo), Toast.LENGTH_SHORT).show();
            return;
        }
        // UI update
        mCommentData.likes++;
        mZanNumView.setText(mCommentData.likes + "");
        mZanNumView.setSelected(true);
        // add anim
        showAddScoreAnimation();

        // Stored so that rebinding through getZanNum keeps the raised count while the request
        // runs.
        ActionCounter.setZanNum(mCommentData.id, mCommentData.likes);

        // notify listener
        if (mZanListener != null) {
            mZanListener.onZanAdd();
        }

        // Only one request at a time. A tap while one runs is stopped above.
        if (mZanTask != null && mZanTask.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }

        /********************* 以下处理拉赞请求 ********************/
        final String docId = mDocId;
        final String docSource = mDocSource;
        // Copied into finals so the callback adjusts the comment that was liked, even if the row
        // is rebound meanwhile.
        final InfoCommentData data = mCommentData;
        mZanTask = new AsyncTask<String, Integer, Integer>() {

            protected Integer requestZan(String... params) {
                // Runs on the background thread. Only a return of 1 is stored as a zan count, and
                // that makes later taps show the "already liked" toast.
                int ret = CommentApi.likeComment(InfoCommentItemView.this.getContext(), docId, docSource, data.id);
                if (ret == 1) {
                    ActionCounter.setZanCount(data.id, ret);
                }

                return ret;
            }

            protected void onZanResult(Integer result) {
                super.onPostExecute(result);
                // Any other result, including null, undoes the optimistic update. The stored count
                // is always corrected, but the view is touched only if it still shows this
                // comment.
                if (result == null || result != 1) {
                    data.likes--;
                    ActionCounter.setZanNum(data.id, data.likes);
                    if (mCommentData == data) {
                        mZanNumView.setText(data.likes + "");
                        mZanNumView.setSelected(false);
                    }
                }
            }

            @Override
            protected void onPostExecute(Integer result) {
                this.onZanResult(result);
            };

            @Override
            protected Integer doInBackground(String... params) {
                return this.requestZan(params);
            };

        };
        mZanTask.execute(new String[]{""});
    }

    private void showAddScoreAnimation() {
        mAnimView.setVisibility(View.VISIBLE);
        AnimationSet as = (AnimationSet) AnimationUtils.loadAnimation(getContext(), R.anim.newssdk_add_score_anim);
        // Fill before and after keep the animation's start and end states applied. mAnimView is
        // made visible here and is not hidden again in this class.
        as.setFillAfter(true);
        as.setFillBefore(true);
        mAnimView.startAnimation(as);
    }

    /**
     * Fired right after the optimistic update, before the server answers.
     */
    public interface OnZanListener {
        void onZanAdd();
    }
}
