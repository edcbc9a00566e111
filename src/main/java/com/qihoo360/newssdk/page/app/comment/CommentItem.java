/*
 * Holds one comment or reply with its display data and can be sent through a Parcel. writeToParcel
 * writes the fields in a fixed order, then a reply count, then each reply written the same way.
 * CREATOR reads the fields back in that order, rebuilds each reply from its fields and then reads
 * past that reply's own count. type, replyCount, source and moreEntry are not written, so they
 * come back as defaults. Equality and hashing go by commentKey.
 */
package com.qihoo360.newssdk.page.app.comment;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;

import java.util.ArrayList;
import java.util.List;

public class CommentItem implements Parcelable {
    private String content, time, parentId, userName, source, rawUserName, avatarUrl, commentKey;
    private boolean hot = false;
    private List<CommentItem> replies = null;
    /**
     * type selects the row layout that CommentAdapter uses, from 0 to 4.
     */
    private int likes, type;
    private int replyCount; // 回复条数
    private CommentItem moreEntry; // “查看所以（n条）回复”的显示项

    public static final Parcelable.Creator<CommentItem> CREATOR = new Parcelable.Creator<CommentItem>() {

        @Override
        public CommentItem[] newArray(int size) {
            return new CommentItem[size];
        }

        @Override
        public CommentItem createFromParcel(Parcel source) {
            CommentItem item = new CommentItem();
            // Content read from the parcel passes through normalizeText, the same as in
            // setContent.
            item.content = normalizeText(source.readString());
            item.time = source.readString();
            item.parentId = source.readString();
            item.userName = source.readString();
            item.rawUserName = source.readString();
            item.avatarUrl = source.readString();
            item.commentKey = source.readString();
            // hot is stored as one byte: 1 reads as true, and any other value reads as false.
            item.hot = (source.readByte() == 1);
            item.likes = source.readInt();
            // A count of zero leaves replies null rather than holding an empty list.
            int size = source.readInt();
            if (size > 0) {
                List<CommentItem> replies = new ArrayList<CommentItem>();
                for (int i = 0; i < size; i++) {
                    CommentItem reply = new CommentItem();
                    reply.content = source.readString();
                    reply.time = source.readString();
                    reply.parentId = source.readString();
                    reply.userName = source.readString();
                    reply.rawUserName = source.readString();
                    reply.avatarUrl = source.readString();
                    reply.commentKey = source.readString();
                    reply.hot = (source.readByte() == 1);
                    reply.likes = source.readInt();
                    // nested reply count written by the reply's writeToParcel
                    source.readInt();
                    replies.add(reply);
                }
                item.setReplies(replies);
            }
            return item;
        }

    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
        dest.writeString(time);
        dest.writeString(parentId);
        dest.writeString(userName);
        dest.writeString(rawUserName);
        dest.writeString(avatarUrl);
        dest.writeString(commentKey);
        dest.writeByte((byte) (hot ? 1 : 0));
        dest.writeInt(likes);
        // Null replies are written as a count of 0, and that reads back as null replies.
        if (replies != null) {
            dest.writeInt(replies.size());
            for (CommentItem reply : replies) {
                reply.writeToParcel(dest, flags);
            }
        } else {
            dest.writeInt(0);
        }
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = normalizeText(content);
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        // Example: "" or "360U12345" becomes the anonymous-user string and "Tom" is kept as is;
        // rawUserName always keeps the name that was passed in.
        if (userName.equals("") || userName.contains("360U")) {
            this.userName = NewsSDK.getContext().getString(R.string.anonymous_user);
        } else {
            this.userName = userName;
        }
        this.rawUserName = userName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setCommentKey(String commentKey) {
        this.commentKey = commentKey;
    }

    public boolean isHot() {
        return hot;
    }

    public void setHot(boolean hot) {
        this.hot = hot;
    }

    public void setReplies(List<CommentItem> replies) {
        this.replies = replies;
    }

    public void setLikes(int likes) {
        this.likes = likes;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getReplyCount() {
        return replyCount;
    }

    public void setReplyCount(int replyCount) {
        this.replyCount = replyCount;
    }

    public CommentItem getMoreEntry() {
        return moreEntry;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && (o instanceof CommentItem)) {
            CommentItem object = (CommentItem) o;
            // Two items are equal only when both keys are non-empty and match; an item without a
            // key is never equal to another item.
            return !TextUtils.isEmpty(commentKey) && !TextUtils.isEmpty(object.commentKey)
                    && commentKey.equals(object.commentKey);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return commentKey.hashCode();
    }

    private static String normalizeText(String s) {
        if (TextUtils.isEmpty(s)) {
            return s;
        }
        // Trims both ends and collapses each run of two or more newlines into one; for example, "
        // a\n\n\nb " becomes "a\nb". Null or empty input is returned unchanged.
        return s.trim().replaceAll("\n{2,}", "\n");
    }
}
