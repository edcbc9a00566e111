/*
 * Renders a flat list of CommentItem rows in a ListView and picks one of five layouts from each
 * item's type: 0 is a full comment, 1 a reply line, 2 a "view all replies" row, 3 a section title
 * and 4 a "more hot comments" row. getItemViewType returns the item's own type, so the ListView
 * hands each case only views that this same case inflated, and the tag cast in each branch
 * matches. Dividers depend on the neighbouring rows: reply rows look at the next item's type, and
 * normal comments look at the previous one. The order of items set through setItems therefore
 * decides which gaps show.
 */
package com.qihoo360.newssdk.page.app.comment;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.ui.common.AvatarIconView;
import com.qihoo360.newssdk.util.DensityUtils;

import java.util.List;

/**
 * 评论列表的adapter，支持多种评论类型
 */
public class CommentAdapter extends BaseAdapter {

    private final Activity activity;
    private final LayoutInflater inflater;
    /**
     * The application context is used for the dip-to-pixel conversions and for the reply-count
     * string.
     */
    private final Context appContext;

    private String appId;
    private List<CommentItem> items;

    public CommentAdapter(Activity activity) {
        this.activity = activity;
        this.appContext = activity.getApplicationContext();
        this.inflater = LayoutInflater.from(activity);
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setItems(List<CommentItem> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        // Without a list the type is 0; otherwise it is the item's own type, which has to lie
        // between 0 and 4 to fit getViewTypeCount.
        return items == null ? 0 : items.get(position).getType();
    }

    @Override
    public int getViewTypeCount() {
        // Five is one view type for each case in getView, 0 through 4.
        return 5;
    }

    public View getView(int position, View convertView, final ViewGroup parent) {
        // items is non-null here because the ListView only asks for positions below getCount, and
        // getCount is zero without a list.
        CommentItem item = items.get(position);
        switch (item.getType()) {
            case 0:
                // 普通评论
                CommentViewHolder commHolder;
                if (convertView == null) {
                    commHolder = new CommentViewHolder();
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_normal_list_item, parent, false);
                    commHolder.avatar = (AvatarIconView) convertView.findViewById(R.id.like_head_portrait);
                    commHolder.username = (TextView) convertView.findViewById(R.id.like_comm_username_text_view);
                    commHolder.createTime = (TextView) convertView.findViewById(R.id.like_comm_create_time_text_view);
                    commHolder.content = (TextView) convertView.findViewById(R.id.like_comm_content_text_view);
                    commHolder.block = convertView.findViewById(R.id.comment_list_block);

                    // The holder is stored as the tag, so a recycled row skips the findViewById
                    // lookups.
                    convertView.setTag(commHolder);
                } else {
                    commHolder = (CommentViewHolder) convertView.getTag();
                }
                bindCommentView(commHolder, item, position);
                break;
            case 1:
                // 第一条对应的回复信息
                ReplyViewHolder replyHolder;
                if (convertView == null) {
                    replyHolder = new ReplyViewHolder();
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_reply_list_item, parent, false);
                    replyHolder.contentView = (TextView) convertView.findViewById(R.id.comm_reply_username_and_content);
                    replyHolder.blockView = convertView.findViewById(R.id.comm_reply_block);
                    replyHolder.innerBlock = convertView.findViewById(R.id.comm_reply_inner_block);
                    // The link movement method makes any link spans in the parsed HTML text
                    // respond to taps.
                    replyHolder.contentView.setMovementMethod(LinkMovementMethod.getInstance());
                    convertView.setTag(replyHolder);
                } else {
                    replyHolder = (ReplyViewHolder) convertView.getTag();
                }
                // The username and the content are HTML-escaped before they are put into the
                // template and parsed by Html.fromHtml, so markup in user text shows literally;
                // for example, the content "<b>" is displayed as "<b>" and does not turn the text
                // bold.
                Spanned text = Html.fromHtml(String.format(parent.getContext().getResources()
                        .getString(R.string.app_info_comment_reply),
                        TextUtils.htmlEncode(item.getUserName() + " : "),
                        TextUtils.htmlEncode(String.valueOf(item.getContent()))), null, null);
                replyHolder.contentView.setText(text);
                // When another row follows, blockView, the outer gap, shows if that row is a new
                // comment (0) or a "more hot" row (4), and is hidden before a reply (1), a
                // more-replies row (2) or a title (3). innerBlock is hidden only when another
                // reply (1) follows. The last row in the list shows both gaps.
                if (getCount() > (position + 1)) {
                    int type = getItemViewType(position + 1);// 比较当前item的类型可以看出是否还有回复、以及回复下面的一条分隔条
                    if (0 != type && 4 != type) {
                        replyHolder.blockView.setVisibility(View.GONE);
                    } else {
                        replyHolder.blockView.setVisibility(View.VISIBLE); // 是最后一条回复
                    }
                    if (type != 1) {
                        replyHolder.innerBlock.setVisibility(View.VISIBLE);
                    } else {
                        replyHolder.innerBlock.setVisibility(View.GONE);
                    }
                } else {
                    replyHolder.blockView.setVisibility(View.VISIBLE); // 是最后一条回复
                    replyHolder.innerBlock.setVisibility(View.VISIBLE);
                }
                break;
            case 2:
                // “查看所有(4)条回复”
                MoreViewHolder moreHolder;
                if (convertView == null) {
                    moreHolder = new MoreViewHolder();
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_reply_list_more_item, parent,
                            false);
                    moreHolder.moreText = (TextView) convertView.findViewById(R.id.comment_reply_more_all);
                    convertView.setTag(moreHolder);
                } else {
                    moreHolder = (MoreViewHolder) convertView.getTag();
                }
                // The count is taken from the item's moreEntry and not from the item itself; a
                // replyCount of 4 fills the template with "4".
                CommentItem moreEntry = item.getMoreEntry();
                moreHolder.moreText.setText(String.format(appContext.getString(R.string.comment_reply_more_tv),
                        String.valueOf(moreEntry.getReplyCount())));
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
            case 3:
                // 标题
                TextView titleTv;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_list_title_item, parent, false);
                    titleTv = (TextView) convertView.findViewById(R.id.comment_list_title);
                    convertView.setTag(titleTv);
                } else {
                    titleTv = (TextView) convertView.getTag();
                }
                String titleText = item.getContent();
                // The background comes from comparing the title with the hot-comments title
                // string, and every other title gets the "all" background.
                if (parent.getContext().getResources().getString(R.string.comment_list_weight_text_1).equals(titleText)) {
                    titleTv.setBackgroundResource(R.drawable.newssdk_appdetail_comment_title_hot);
                } else {
                    titleTv.setBackgroundResource(R.drawable.newssdk_appdetail_comment_title_all);
                }
                titleTv.setText(titleText);
                break;
            case 4:
                // 查看更多热门评论
                TextView moreTv;
                if (convertView == null) {
                    convertView = inflater.inflate(R.layout.newssdk_appdetail_comment_list_weight_more_item, parent,
                            false);
                    moreTv = (TextView) convertView.findViewById(R.id.comment_list_weight_more_tv);
                    convertView.setTag(moreTv);
                } else {
                    moreTv = (TextView) convertView.getTag();
                }
                moreTv.setText(item.getContent());
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    }
                });
                break;
        }
        return convertView;
    }

    private void bindCommentView(CommentViewHolder holder, CommentItem comment, int position) {
        // The divider above a comment shows unless the comment is the first row or sits directly
        // under a title (type 3). Example: with a title at 0 and comments at 1 and 2, row 1 hides
        // the divider and row 2 shows it.
        if (position != 0 && items.get(position - 1).getType() != 3) {
            holder.block.setVisibility(View.VISIBLE);
        } else {
            holder.block.setVisibility(View.GONE);
        }

        holder.content.setOnClickListener(new CommentClickListener(comment, position));
        holder.avatar.clearCache();
        // A 0.5 dp border and a 36 dp default size are converted to pixels for the device density.
        holder.avatar.setBorderSize(DensityUtils.dipToPx(appContext, 0.5f));
        holder.avatar.setDefaultMeasurement(DensityUtils.dipToPx(appContext, 36f));
        ImageLoader.getInstance().displayImage(comment.getAvatarUrl(), holder.avatar);
        // The comment is stored as the tag of the avatar and the username views, so code that
        // holds only one of those views can get the comment back.
        holder.avatar.setTag(comment);

        holder.username.setText(comment.getUserName());
        holder.username.setTag(comment);
        // 拆分评论时间，去掉3-27号后边的16：55等具体时间
        String time = comment.getTime();
        // Only the part before the first space is kept, so "3-27 16:55" shows as "3-27"; a time
        // without a space is shown whole.
        holder.createTime.setText(time.split(" ")[0]);
        holder.content.setText(comment.getContent());
    }

    /**
     * Captures the comment and its row position for taps on the comment text.
     */
    private class CommentClickListener implements View.OnClickListener {
        private final CommentItem item;
        private final int position;

        public CommentClickListener(CommentItem comm, int pos) {
            this.item = comm;
            this.position = pos;
        }

        @Override
        public void onClick(View v) {
        }
    }

    /**
     * Views of a type 0 row; block is the divider above the comment.
     */
    public static class CommentViewHolder {
        AvatarIconView avatar;
        TextView username, createTime, content;
        View block;
    }

    /**
     * Views of a type 1 row: contentView holds "user : reply", blockView the outer gap and
     * innerBlock the inner gap.
     */
    public static class ReplyViewHolder {
        TextView contentView;
        View blockView;
        View innerBlock;
    }

    public static class MoreViewHolder {
        TextView moreText;
    }
}
