/*
 * Binds one news item's data onto the views of a list card and wires its clicks. The image loaders
 * split the item's image URL list onto up to three views, and bindInfoRow fills the info row
 * (source icon or text badge, time, source, comment count, one tag label). The title binders color
 * the title by read state; bindTitleWithTags also measures it to decide where the tag row goes and
 * how wide it may be. setJumpData or setDefaultJumpData store jump JSON on the item, which the
 * card click listener later reads to pick a page. All card click listeners share one static
 * last-click time, so a double-click guard spans every card.
 */
package com.qihoo360.newssdk.view.action;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Layout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.template.BaseTemplate;
import com.qihoo360.newssdk.ad.nativead.NewsItem;
import com.qihoo360.newssdk.counter.ActionCounter;
import com.qihoo360.newssdk.counter.ItemCache;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.util.ImageUtils;
import com.qihoo360.newssdk.util.JsonUtils;
import com.qihoo360.newssdk.util.StringSplitter;
import com.qihoo360.newssdk.util.TimeFormatter;
import com.qihoo360.newssdk.view.ThemedContainerView;
import com.qihoo360.newssdk.view.launch.ActivityLauncher;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * Holds only static methods; the only state is the last accepted click time used by isDoubleClick.
 */
public class NewsItemBinder {

    /**
     * Image URLs are one string joined by "|"; the first, second and third URL go to imgv1, imgv2
     * and imgv3 in that order. A null view, or a list with too few URLs, skips that slot and
     * leaves its view as it was. Any error while loading is swallowed.
     */
    public static void loadImages(final NewsItem newsItem,
    		Context context,
            ImageView imgv1, ImageView imgv2, ImageView imgv3) {
    	try {
	        if (newsItem == null || TextUtils.isEmpty(newsItem.imageUrls)) {
	            return;
	        }
	
	        // For example "a|b" yields two URLs, so imgv3 gets nothing even when it is non-null.
	        List<String> images = StringSplitter.split(newsItem.imageUrls, "|");
	
	        if (imgv1 != null) {
	            if (images.size() >= 1) {
	                ImageDisplayer.getInstance().display(images.get(0), imgv1,
	                		ImageDisplayOptions.getColorOptionsAlt(context),newsItem.scene, newsItem.subscene);
	            }
	        }
	        if (imgv2 != null) {
	            if (images.size() >= 2) {
	                ImageDisplayer.getInstance().display(images.get(1), imgv2,
	                		ImageDisplayOptions.getColorOptionsAlt(context),newsItem.scene, newsItem.subscene);
	            }
	        }
	
	        if (imgv3 != null) {
	            if (images.size() >= 3) {
	                ImageDisplayer.getInstance().display(images.get(2), imgv3,
	                		ImageDisplayOptions.getColorOptionsAlt(context), newsItem.scene, newsItem.subscene);
	            }
	        }
    	} catch (Throwable e) {
    		//不处理
    	}
    }

    /**
     * Same as loadImages but only for the first URL, with the B color display options instead of
     * the alternate ones.
     */
    public static void loadFirstImage(final NewsItem newsItem,
    		Context context,
            ImageView imgv1) {
    	try {
	        if (newsItem == null || TextUtils.isEmpty(newsItem.imageUrls)) {
	            return;
	        }
	
	        List<String> images = StringSplitter.split(newsItem.imageUrls, "|");
	
	        ThemeManager.getThemeRStyleWithScene(newsItem.scene, newsItem.subscene);
	
	        if (imgv1 != null) {
	            if (images.size() >= 1) {
	                ImageDisplayer.getInstance().display(images.get(0), imgv1,
	                		ImageDisplayOptions.getColorOptionsB(context), newsItem.scene, newsItem.subscene);
	            }
	        }
    	} catch (Throwable e) {
    		//不处理
    	}
    }

    /**
     * Fills the info row and returns the tag label view it created, or null if it created none.
     * The caller is expected to pass that returned view back as tagView on the next bind so the
     * old label is removed first. Only the source icon step is guarded by the try; the steps after
     * it run even if that step fails.
     */
    public static View bindInfoRow(final NewsItem newsItem,
            final Context context, LinearLayout container, ImageView fromicon,
            TextView source, TextView time, TextView commentNum,
            boolean pressSource, boolean pressTime, boolean pressNumber,
            boolean hasnumber, View tagView,int style) {

    	try {
	        if (fromicon != null) {
	            View temp;
	
	            // Removes the view just before fromicon, the slot where the text badge is inserted
	            // below, so a rebound row does not pile up badges. getChildAt returns null when
	            // fromicon is the first child, and nothing is removed then.
	            temp = container.getChildAt(container.indexOfChild(fromicon) - 1);
	            if (temp != null) {
	                container.removeView(temp);
	                temp = null;
	            }
	
	            if (pressSource && newsItem != null) {
	                if (!TextUtils.isEmpty(newsItem.sourceIconUrl)) {
	                    fromicon.setVisibility(View.VISIBLE);
	                    // Crops each loaded icon to a circle before display.
	                    BitmapProcessor mBitmapProcessor = new BitmapProcessor() {
	                        @Override
	                        public Bitmap process(Bitmap bitmap) {
	                            return ImageUtils.circleBitmapWithBorder(bitmap, 0, 0);
	                        }
	                    };
	                    Drawable defaultIcon = context.getResources().getDrawable(R.drawable.newssdk_news_default_fromicon);
	                    // Copies the shared default options and shows the default icon while
	                    // loading, for an empty URL and on failure.
	                    DisplayImageOptions fromiconoption = new DisplayImageOptions.Builder().cloneFrom(
	                            ImageDisplayOptions.defaultOptions).showImageOnLoading(defaultIcon)
	                         .showImageForEmptyUri(defaultIcon)
	                         .showImageOnFail(defaultIcon)
	                            .postProcessor(mBitmapProcessor)
	                            .build();
	                    ImageDisplayer.getInstance().display(newsItem.sourceIconUrl, fromicon, fromiconoption,newsItem.scene, newsItem.subscene);
	                } else {
	                    fromicon.setVisibility(View.GONE);
	                    // With no icon URL, a text badge stands in for the icon, but only when
	                    // there is badge text; otherwise the slot stays empty.
	                    if (!TextUtils.isEmpty(newsItem.sourceIconText)) {
	                        temp = new TextView(context);
	                        ((TextView)temp).setTextSize(11);
	                        ((TextView)temp).setTextColor(Color.parseColor("#ffffff"));
	                        ((TextView)temp).setText(newsItem.sourceIconText);
	                        ((TextView)temp).setGravity(Gravity.CENTER);
	                        ((TextView)temp).setPadding(0, DensityUtils.dip2px(context, -1), 0, 0);
	                        temp.setBackgroundResource(R.drawable.newssdk_news_default_fromicon);
	                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DensityUtils.dip2px(context, 16),
	                                DensityUtils.dip2px(context, 16));
	                        params.rightMargin = DensityUtils.dip2px(context, 6);
	                        params.bottomMargin = DensityUtils.dip2px(context, 1);
	                        // Inserting at fromicon's index places the 16dp badge directly before
	                        // the hidden icon, which is the spot cleared on the next bind.
	                        container.addView(temp, container.indexOfChild(fromicon), params);
	                    }
	                }
	            } else {
	                fromicon.setVisibility(View.GONE);
	            }
	        }
    	} catch (Throwable e) {
    		//不处理
    	}
        if (time != null) {
            // The time is shown only when pressNumber is true and publishTime is non-zero; it
            // defaults to the month-day hour:minute form of publishTime.
            if (pressNumber && newsItem.publishTime != 0) {
                time.setVisibility(View.VISIBLE);
                String show = new SimpleDateFormat("MM-dd HH:mm").format(new Date(newsItem.publishTime));
                if (newsItem.publishTimeSeconds > 0) {
                	// Appending "000" turns seconds into a millisecond string, for example 123
                	// becomes "123000", which TimeFormatter formats with the fixed form as
                	// fallback.
                	String stime = String.valueOf(newsItem.publishTimeSeconds) + "000";
                    show = TimeFormatter.format(context, stime, show);
                }
                time.setText(show);
            } else {
                time.setVisibility(View.GONE);
            }
        }

        if (source != null) {
            // The source is shown only when pressTime is true and the source text is non-empty;
            // the max width is reset because limitTextWidth may have shrunk it on an earlier bind.
            if (pressTime && !TextUtils.isEmpty(newsItem.source)) {
                source.setVisibility(View.VISIBLE);
                source.setMaxWidth(Integer.MAX_VALUE);
                source.setText(newsItem.source);
            } else {
                source.setVisibility(View.GONE);
            }
        }

        if (commentNum != null) {
            if (hasnumber && !TextUtils.isEmpty(newsItem.commentCount)) {
                commentNum.setVisibility(View.VISIBLE);
                // Takes the larger of the locally counted comments for commentKey and the server
                // count, so a comment just posted shows before the server count catches up.
                int c1 = ActionCounter.getCommentNum(newsItem.commentKey);
                int c2 = TextUtils.isEmpty(newsItem.commentCount) ? 0 : Integer.valueOf(newsItem.commentCount);
                int count = c2 > c1 ? c2 : c1;

                String text = Integer.toString(count);
                // Counts of five or more digits are shown in units of ten thousand with at most
                // one decimal. For example 12345 becomes "1.2" and 10345 becomes "1", each
                // followed by the news_wan string; 9999 stays as is.
                if (text.length() > 4) {
                    if (text.charAt(text.length() - 4) != '0') {
                        text = text.substring(0, text.length() - 4) + "." + text.charAt(text.length() - 4);
                    } else {
                        text = text.substring(0, text.length() - 4);
                    }
                    text = text + context.getString(R.string.news_wan);
                }
                // The view with id news_commentNum_21 shows the bare number; any other view wraps
                // it in the news_comment format string.
                if (commentNum.getId() == R.id.news_commentNum_21) {
                    commentNum.setText(text);
                } else {
                    commentNum.setText(context.getString(R.string.news_comment, text));
                }
            } else {
                commentNum.setVisibility(View.GONE);
            }
        }
        
        //热点标签 start
        if (tagView != null) {
            // Clears the label from an earlier bind before a new one may be built, so at most one
            // label is added per bind.
            container.removeView(tagView);
            tagView = null;
        }
        if (container != null && newsItem.tags != null
                && newsItem.tags.length() != 0 && tagView == null) {
            // Only the first tag is used; optString returns an empty string, not null, for a
            // missing key.
            JSONObject data = newsItem.tags.optJSONObject(0);
            if (data != null) {
                String area = data.optString("name");
                String pos = data.optString("pos");
                String content = data.optString("content");
                String color = data.optString("color");
                if (color == null) {
                    color = "ff7070";
                }
                if (!TextUtils.isEmpty(content)) {
                    if (content.length() > 7) {
                        // Labels longer than seven characters are cut to seven, for example
                        // "abcdefghij" becomes "abcdefg".
                        content = content.substring(0, 7);
                    }
                    tagView = new TextView(context);
                    ((TextView)tagView).setTextSize(10);
                    ((TextView)tagView).setText(content);
                    if (!TextUtils.isEmpty(color)) {
                        // Accepts colors with or without the leading '#', so "ff7070" and
                        // "#ff7070" both parse.
                        if (color.charAt(0) != '#') {
                            color = "#" + color;
                        }
                        ((TextView)tagView).setTextColor(Color.parseColor(color));
                        // areahot adds a 12dp icon tinted with the tag color and plain colored
                        // text with no background.
                        if (!TextUtils.isEmpty(area) && area.equals("areahot")) {
                            Drawable drawable = ImageUtils.recolorTransparentPixels(context,R.drawable.newssdk_icon_news_tip_areahot, color);
                            drawable.setBounds(0, 0, DensityUtils.dip2px(context, 12), DensityUtils.dip2px(context, 12));
                            ((TextView)tagView).setCompoundDrawables(drawable, null, null, null);
                        } else if (!TextUtils.isEmpty(area) && area.equals("lived")) {
                        	// lived adds a 16x12dp tinted icon, padding, and a rounded 3dp
                        	// background drawn with the tag color in the first color argument.
                        	Drawable drawable = ImageUtils.recolorTransparentPixels(context,R.drawable.newssdk_icon_news_tip_zhibo, color);
                            drawable.setBounds(0, 0, DensityUtils.dip2px(context, 16), DensityUtils.dip2px(context, 12));
                            ((TextView)tagView).setCompoundDrawables(drawable, null, null, null);
                            ((TextView)tagView).setPadding(DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 1), DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 1));
                            ((TextView)tagView).setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 3),  Color.parseColor(color), 0, false));
                        } else if (!TextUtils.isEmpty(area) && area.equals("living")) {
                            // living inverts the look: a white icon and white text over a rounded
                            // background built with the tag color in the second color argument.
                            Drawable drawable = ImageUtils.recolorTransparentPixels(context,R.drawable.newssdk_icon_news_tip_zhibo, "#ffffff");
                            drawable.setBounds(0, 0, DensityUtils.dip2px(context, 16), DensityUtils.dip2px(context, 12));
                            ((TextView)tagView).setCompoundDrawables(drawable, null, null, null);
                            ((TextView)tagView).setPadding(DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 1), DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, 1));
                            ((TextView)tagView).setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 3),  0, Color.parseColor(color), false));
                            ((TextView)tagView).setTextColor(Color.parseColor("#ffffff"));
                        } else {
                            ((TextView)tagView).setPadding(DensityUtils.dip2px(context, 3), DensityUtils.dip2px(context, -1), DensityUtils.dip2px(context, 3), 0);
                            ((TextView)tagView).setBackgroundDrawable(ImageUtils.createRoundedDrawable(context, DensityUtils.dip2px(context, 3),  Color.parseColor(color), 0, false));
                        }
                    }
                    // When pos is empty the label is built but never added to the container; it is
                    // still returned.
                    if (!TextUtils.isEmpty(pos)) {
                    	LinearLayout.LayoutParams tagParam =  new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        tagParam.gravity = Gravity.CENTER_VERTICAL;
                        // pos "1" puts the label first in the row with a 5dp gap after it; any
                        // other non-empty value appends it at the end.
                        if (pos.equals("1")) {
                           tagParam.rightMargin = DensityUtils.dip2px(context, 5);
                           container.addView(tagView, 0, tagParam);
                        } else {
                            tagParam.rightMargin = 0;
                            container.addView(tagView, tagParam);
                        }
                    }
                }
            }
        }
        //热点标签 end

        applyDefaultTextColor(context, source,style);
        applyDefaultTextColor(context, commentNum,style);
        applyDefaultTextColor(context, time,style);
        return tagView;
    }

    /**
     * Unlike bindInfoRow, always sets the time text and never changes visibility; a zero
     * publishTime still formats as the fixed month-day form.
     */
    public static void bindPublishTime(final NewsItem newsItem,
            final Context context, TextView time,int style) {
        if (time != null) {
            String show = new SimpleDateFormat("MM-dd HH:mm").format(new Date(newsItem.publishTime));
            if (newsItem.publishTimeSeconds > 0) {
            	String ptime = String.valueOf(newsItem.publishTimeSeconds) + "000";
                show = TimeFormatter.format(context, ptime, show);
            }
            time.setText(show);
        }
        applyDefaultTextColor(context, time,style);
    }

    /**
     * An empty title leaves the view's previous text in place; color and two-line ellipsizing
     * within maxWidth are still applied.
     */
    public static void bindTitle(final NewsItem newsItem, final Context context,
            TextView title, int maxWidth,int style) {
        if (title != null && !TextUtils.isEmpty(newsItem.title)) {
            title.setText(newsItem.title);
        }

        applyTextColor(context, newsItem, title,style);
        TextEllipsisUtil.ellipsizeTwoLines(title, maxWidth);
    }

    /**
     * Same steps as bindTitle for the other NewsItem type, whose color comes from textStyle
     * instead of readState.
     */
    public static void bindAdTitle(final com.qihoo360.newssdk.news.model.NewsItem newsItem, final Context context,
                                 TextView title, int maxWidth,int style) {
        if (title != null && !TextUtils.isEmpty(newsItem.title)) {
            title.setText(newsItem.title);
        }

        applyAdTextColor(context, newsItem, title,style);
        TextEllipsisUtil.ellipsizeTwoLines(title, maxWidth);
    }

    /**
     * The text must be set before layoutTitleAndTags, since that measures the title to count its
     * lines.
     */
    public static void bindTitleWithTags(final NewsItem newsItem, final Context context,
            TextView title, ThemedContainerView container, ViewGroup mixin,
            LinearLayout tags, LinearLayout tmp,
            TextView source, View diver, TextView comment,int style) {
        if (title != null && !TextUtils.isEmpty(newsItem.title)) {
            title.setText(newsItem.title);
        }

        applyTextColor(context, newsItem, title,style);

        layoutTitleAndTags(context, title, container, mixin, tags, tmp, source, diver, comment);
    }


    /**
     * Measures the title, then moves the tag row and sets margins by line count. Titles under
     * three lines put the tags at the bottom of the first child of mixin, beside the title; longer
     * titles put them below, directly in the container. In each case the tag row's content (tmp)
     * is fitted to an available width by trimming other views.
     */
    private static void layoutTitleAndTags(final Context context,
            TextView title, ThemedContainerView container, ViewGroup mixin,
            LinearLayout tags, LinearLayout tmp,
            TextView source, View diver, TextView comment) {

        // Measuring here builds the title's Layout, which the line count below is read from.
        measureHeight(context, container.getTemplate(), title);
        // Resets the comment width so the measurements below start from its full size.
        comment.setMaxWidth(Integer.MAX_VALUE);

        Layout layout = title.getLayout();
        int titleLines = layout.getLineCount();
        //是否能容下3行文字
        if (titleLines < 3) {
            ViewGroup.LayoutParams lp;
            // The tags are moved only while they still sit directly in the container, which is
            // where the three-line branch puts them.
            if (tags.getParent() == container) {
                container.removeView(tags);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(tags.getLayoutParams());
                //将标签限制在底部
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.leftMargin = 0;
                params.rightMargin = 0;
                // The negative margins pull the tag row down and up into the space around the
                // title's last line.
                params.bottomMargin = -DensityUtils.dip2px(context, 9);
                params.topMargin = -DensityUtils.dip2px(context, 10);
                ViewGroup l = (ViewGroup)mixin.getChildAt(0);
                l.addView(tags, params);
            }
            // A single line gets a 10dp top margin for the title and a 1dp bottom margin for the
            // tags; two lines use -1dp and -9dp instead.
            if (titleLines == 1) {
                lp = title.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp).topMargin = DensityUtils.dip2px(context, 10);

                lp = tags.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp).bottomMargin = DensityUtils.dip2px(context, 1);

            } else {
                lp = title.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp).topMargin = DensityUtils.dip2px(context, -1);

                lp = tags.getLayoutParams();
                ((RelativeLayout.LayoutParams)lp).bottomMargin = DensityUtils.dip2px(context, -9);
            }

            // tags_w is the row's natural width and text_with_tags the room beside the title after
            // the diver view.
            int tags_w = measureWidth(tmp);
            int text_with_tags = getLimitedWidth(context, container.getTemplate(), diver);
            if (tags_w > text_with_tags) {
                //隐藏来源
                if (source.getVisibility() == View.VISIBLE) {
                    // Hiding the source is the first step to make room; the row is then measured
                    // again without it.
                    source.setVisibility(View.GONE);
                    tags_w = measureWidth(tmp);
                }
                if (tags_w > text_with_tags) {
                    // Shrinks the comment by the overflow. For example tags 300px, limit 250px and
                    // comment 120px give a comment max width of 70px.
                    comment.setMaxWidth(measureWidth(comment) - tags_w + text_with_tags);
                }
            }
        } else {
            ((ViewGroup)tags.getParent()).removeView(tags);
            // The copied params become linear layout params, so the row is laid out as a
            // full-width line below the title with padding-based side margins.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(tags.getLayoutParams());
            params.leftMargin = (int)context.getResources().getDimension(R.dimen.cantiner_padding_left);
            params.rightMargin = (int)context.getResources().getDimension(R.dimen.cantiner_padding_right) - DensityUtils.dip2px(context, 8.3f);
            params.bottomMargin = DensityUtils.dip2px(context, 5) - DensityUtils.dip2px(context, 11.5f);
            params.topMargin = DensityUtils.dip2px(context, -13) - DensityUtils.dip2px(context, 10);
            container.addView(tags, params);

            int tags_w = measureWidth(tmp);
            // Below a long title the row can use the full text width, less 6.7dp, rather than the
            // two-thirds limit.
            int text_with_tags = getTextWidthWithView(context, container.getTemplate(), diver) - DensityUtils.dip2px(context, 6.7f);
            if (tags_w > text_with_tags) {
                comment.setMaxWidth(measureWidth(comment) - tags_w + text_with_tags);
            }
            ViewGroup.LayoutParams lp = title.getLayoutParams();
            ((RelativeLayout.LayoutParams)lp).topMargin = DensityUtils.dip2px(context, -1) - DensityUtils.dip2px(context, 11.5f);
        }

        // Uses the Layout captured before the moves, so ellipsizing follows the line count
        // measured above.
        TextEllipsisUtil.ellipsizeThreeLines(title, layout);

    }

    /**
     * Caps source so that left fits beside right. If left's natural width exceeds the room, source
     * shrinks by the overflow, for example left 500px and room 450px cut a 200px source to 150px.
     */
    public static void limitTextWidth(final Context context, BaseTemplate t, View left, TextView source, View right) {
        // Resets the cap first so measureWidth sees source at its full width.
        source.setMaxWidth(Integer.MAX_VALUE);
        int left_width = measureWidth(left);
        int total = getTextWidthWithView(context, t, right);
        if (left_width > total) {
            source.setMaxWidth(measureWidth(source) - left_width + total);
        }
    }


    public static void applyTextColor(final Context context, final NewsItem newsItem, TextView title,int style) {
        // A readState other than 0 or 1 leaves the title color unchanged. A theme color of 0
        // means none is defined, and the fixed fallback set just before stays in effect.
        switch (newsItem.readState) {
            case 0:
                title.setTextColor(Color.parseColor("#2c2c2c"));
                int color = ThemeColorHelper.getFontColor(context, style);
                if (color != 0) {
                    title.setTextColor(color);
                }
                break;
            // readState becomes 1 when the card is clicked, which switches the title to the read
            // color.
            case 1:
                title.setTextColor(Color.parseColor("#878787"));
                color = ThemeColorHelper.getFontColorHasRead(context, style);
                if (color != 0) {
                    title.setTextColor(color);
                }
                break;
        }
    }


    /**
     * Used for the secondary row text; null views are skipped, so callers may pass views the card
     * lacks.
     */
    public static void applyDefaultTextColor(final Context context, TextView text,int style) {
        if (text != null) {
            // Gray is the fallback when the theme gives no second-level color.
            text.setTextColor(Color.parseColor("#878787"));
            int color = ThemeColorHelper.getFontColorSecondLevel(context, style);
            if (color != 0) {
                text.setTextColor(color);
            }
        }
    }

    /**
     * Mirrors applyTextColor, choosing by textStyle; any other value leaves the color unchanged.
     */
    public static void applyAdTextColor(final Context context, final com.qihoo360.newssdk.news.model.NewsItem newsItem, TextView title,int style) {
        switch (newsItem.textStyle) {
            case 0:
                title.setTextColor(Color.parseColor("#2c2c2c"));
                int color = ThemeColorHelper.getFontColor(context, style);
                if (color != 0) {
                    title.setTextColor(color);
                }
                break;
            case 1:
                title.setTextColor(Color.parseColor("#878787"));
                color = ThemeColorHelper.getFontColorHasRead(context, style);
                if (color != 0) {
                    title.setTextColor(color);
                }
                break;
        }
    }

    //自定义跳转
    public static void setJumpData(final NewsItem newsItem, int jump_type, String arg) {
        // Simple-mode items never get jump data, so a click on them opens no page.
        if (!newsItem.simpleMode) {
            JSONObject jo = new JSONObject();
            // A jump_type of 0 is left out; the click handler reads a missing value as 0 and opens
            // nothing.
            if (jump_type != 0) {
                JsonUtils.putInt(jo, "jump_type", jump_type);
            }
            if (!TextUtils.isEmpty(arg)) {
                JsonUtils.putString(jo, "arg", arg);
            }
            // Overwrites any earlier jump data; with neither value set this stores "{}".
            newsItem.jumpData = jo.toString();
        }
    }

    //默认跳转,h5或native
    public static void setDefaultJumpData(final NewsItem newsItem, final Context context) {
        // Picks the jump from the p2h5 flag: "1" selects H5 (type 1), an empty value or "0"
        // selects native (type 2), and any other value stores no type. A null extraJson stores
        // "{}".
        if (!newsItem.simpleMode) {

        	JSONObject jo = new JSONObject();
            if (newsItem.extraJson != null) {
                String p2h5 = newsItem.extraJson.optString("p2h5");
                if (!TextUtils.isEmpty(p2h5) && !p2h5.equals("0")) {
                    if (p2h5.equals("1")) {
                        JsonUtils.putInt(jo, "jump_type", 1);
                    }
                } else {
                    JsonUtils.putInt(jo, "jump_type", 2);
                }
            }
            newsItem.jumpData = jo.toString();
        }
    }


    public static void bindClickListeners(final NewsItem newsItem, final Context context,
            ViewGroup mixin, View ignore, TextView title, final ThemedContainerView container) {
        // The whole card (mixin) is the click target.
        if (mixin != null) {
            mixin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Clicks within 500ms of the last accepted click on any card are dropped.
                    if (isDoubleClick()) {
                        return;
                    }

                    if (newsItem != null) {
                        // Marks the item read and saves it before asking the container to reapply
                        // its theme.
                        newsItem.readState = 1;
                        ItemCache.persistItemForce(newsItem);
                        container.onThemeChanged();
                        // Source types 1210 and 1211 are reported with their own labels and
                        // position parameters; 1213 goes to a different API URL with no extra
                        // parameters.
                        if (newsItem.sourceType == 1210) {
                            ReportHelper.reportNewsClickTagged(context, newsItem, "zhuanti", SdkConst.getOpenApiUrl(), ExtUrlParams.buildPositionExt(newsItem.position) + ExtUrlParams.buildListParam());
                        } else if (newsItem.sourceType == 1211) {
                            ReportHelper.reportNewsClickTagged(context, newsItem, "kuaibao", SdkConst.getOpenApiUrl(), ExtUrlParams.buildPositionExt(newsItem.position) + ExtUrlParams.buildListParam());
                        }else if (newsItem.sourceType == 1213) {
                            ReportHelper.reportNewsClickTagged(context, newsItem, "intexplore_news", SdkConst.getOpenApiC2Url(), "");
                        } else {
                            // News types 1205 to 1207 report h5 or native by the same p2h5 rule as
                            // setDefaultJumpData. Other p2h5 values, or a null extraJson, send no
                            // report here.
                            if (newsItem.newsType == 1205 ||
                                    newsItem.newsType == 1206 || newsItem.newsType == 1207) {
                                if (newsItem.extraJson != null) {
                                    String p2h5 = newsItem.extraJson.optString("p2h5");
                                    if (!TextUtils.isEmpty(p2h5) && !p2h5.equals("0")) {
                                        if (p2h5.equals("1")) {
                                            ReportHelper.reportNewsClick(context, newsItem, "", "&ext=h5");
                                        }
                                    } else {
                                        ReportHelper.reportNewsClick(context, newsItem, "", "&ext=native");
                                    }
                                }
                            } else {
                                ReportHelper.reportNewsClickSimple(context, newsItem, null);
                            }
                        }

                        //自定义跳转
                        if (container != null && !TextUtils.isEmpty(newsItem.jumpData)) {
                            try {
                                JSONObject jsonObject = new JSONObject(newsItem.jumpData);
                                if (jsonObject != null) {
                                    // jump_type 1 opens H5, 2 the native page, 3 the detail page,
                                    // and 4 the page named by arg; missing or other values open
                                    // nothing.
                                    int jump_type = jsonObject.optInt("jump_type");
                                    String arg = jsonObject.optString("arg");
                                    if (jump_type == 1) {
                                        ActivityLauncher.openH5Page(context, newsItem);
                                    } else if (jump_type == 2) {
                                        ActivityLauncher.openNativePage(context, newsItem);
                                    } else if (jump_type == 3) {
                                        ActivityLauncher.openDetailPage(context, newsItem, 0);
                                    } else if (jump_type == 4) {
                                        // Type 4 passes the item's scene data as a JSON string in
                                        // the bundle.
                                        Bundle bundle = new Bundle();
                                        if (newsItem != null) {
                                            bundle.putString("extra_key_scene_comm_data",
                                                    newsItem.getSceneCommData().toJsonString());
                                        }
                                        ActivityLauncher.openPage(context, arg, bundle);
                                    }
                                }
                            } catch (Throwable e) {

                            }
                        }
                    }
                }
            });
        }

        if (ignore != null) {
            ignore.setVisibility(View.VISIBLE);
            // INVISIBLE, not GONE, keeps the button's space so the row layout does not shift.
            if (newsItem.forceHideIgnoreButton) {
                ignore.setVisibility(View.INVISIBLE);
            }
            ignore.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IgnorePopupHelper.IgnoreClickListener listener = new IgnorePopupHelper.IgnoreClickListener() {
                        @Override
                        public void onIgnoreClick(List<String> data) {
                            // When a dislike key is set it replaces reportKey before the report,
                            // so the dislike report uses it.
                            if (!TextUtils.isEmpty(newsItem.dislikeReportKey)) {
                                newsItem.reportKey = newsItem.dislikeReportKey;
                            }
                            ActivityLauncher.notifyItemIgnored(newsItem);
                            // Sends the chosen reasons, encoded into one parameter, with the
                            // dislike report.
                            ReportHelper.reportNewsClickFrom(context, "dislike", newsItem, ExtUrlParams.encodeList(data));
                        }
                    };
                    IgnorePopupHelper helper = null;
                    if (!newsItem.simpleMode) {
                        helper.showIgnoreMenu(context, container, v, newsItem, listener);
                    } else {
                        helper.showIgnoreMenuSmall(context, container, v, listener);
                    }
                }
            });
        }
    }


    /**
     * Width left for text beside right: card width minus both side paddings, then minus right's
     * natural width, plus the right padding and 16dp + 1px back. For example at a density of 3,
     * card 1080px, paddings 45px each and right 200px give 990 - 200 + 45 + 49 = 884px.
     */
    public static int getTextWidthWithView(final Context context, BaseTemplate t, View right) {
        int width = (int)(getCardWidth(context, t)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right)));
        if (right != null) {
            width = (int)(width
                    - measureWidth(right) + context.getResources().getDimension(R.dimen.cantiner_padding_right)) + (
                    DensityUtils.dip2px(context, 16) + 1);
        }
        return width;
    }

    /**
     * One third of the card's text width after both paddings and a 6dp gap. For example at a
     * density of 3, (1080 - 90 - 18) / 3 = 324px.
     */
    public static int getTextWidth(final Context context, BaseTemplate t) {
        return (int)(getCardWidth(context, t)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left)
                + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtils.dip2px(context, 6))) / 3;
    }

    /**
     * 2/3字集
     */
    public static int getLimitedWidth(final Context context, BaseTemplate t, View right) {
        // Two thirds of the same width minus 5dp, for example (972 * 2 / 3) - 15 = 633px at a
        // density of 3.
        int width = (int)(getCardWidth(context, t)
                - (context.getResources().getDimension(R.dimen.cantiner_padding_left)
                + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtils.dip2px(context, 6))) * 2 / 3
                - DensityUtils.dip2px(context, 5);
        if (right != null) {
            // A right view takes its natural width from the limit, with 16dp + 1px given back.
            width = width - measureWidth(right) + (DensityUtils.dip2px(context, 16) + 1);
        }
        return width;
    }

    /**
     * Measures with no constraints to get the natural size. This overwrites the view's measured
     * size until the next layout pass.
     */
    private static int measureWidth(View view) {
        view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        return view.getMeasuredWidth();
    }

    /**
     * Measures the view at the width a title may take and returns its height. Despite its name,
     * maxHeightSpec holds that width.
     */
    private static int measureHeight(final Context context, BaseTemplate t, View view) {

        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }

        int maxHeightSpec;
        // A one-third column at least 1.7 times 70dp wide selects the wide form: the full text
        // width less 7dp * 16 and 5dp. For example a 444px third at a density of 3 gives 2.11, so
        // (1440 - 90 - 18) - 336 - 15 = 981px. A 324px third gives 1.54, so the two-thirds limit
        // applies.
        if ((float)getTextWidth(context, t) / DensityUtils.dip2px(context, 70) >= 1.7f) {
            maxHeightSpec = (int)(getCardWidth(context, t)
                    - (context.getResources().getDimension(R.dimen.cantiner_padding_left) + context.getResources().getDimension(R.dimen.cantiner_padding_right) + DensityUtils.dip2px(context, 6)))
                    - DensityUtils.dip2px(context, 7) * 16 - DensityUtils.dip2px(context, 5);
        } else {
            maxHeightSpec = getLimitedWidth(context, t, null);
        }

        int vwms = MeasureSpec.makeMeasureSpec(maxHeightSpec,
                MeasureSpec.AT_MOST);
        // With MATCH_PARENT this turns the AT_MOST limit into an exact width, and with
        // WRAP_CONTENT it stays AT_MOST; a fixed width in the params is used as given.
        int childWidthSpec = ViewGroup.getChildMeasureSpec(vwms, 0, layoutParams.width);
        // Height
        int vhms;
        // A fixed positive height is kept; otherwise the height is left free so the text can take
        // as many lines as it needs.
        if (layoutParams.height > 0) {
            vhms = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
        } else {
            vhms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        }
        view.measure(childWidthSpec, vhms);
        return view.getMeasuredHeight();
    }

    /**
     * Only accepted clicks move lastClickTime. Clicks at 0, 300 and 600ms are accepted, dropped
     * and accepted, since 600 is 500ms past the last accepted one.
     */
    private static boolean isDoubleClick() {
        long currentTime = SystemClock.uptimeMillis();
        if (Math.abs(currentTime - lastClickTime) < clickInterval) { // 500 ms内点击多次，忽略
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Shared by every card's click listener.
     */
    private static long lastClickTime;

    private static long clickInterval = 500;

    /**
     * A template with a non-zero custom width overrides the screen width in every width
     * calculation above.
     */
    private static int getCardWidth(final Context context, BaseTemplate t) {
        if (t != null && t.customViewWidth != 0) {
            return t.customViewWidth;
        } else {
            return DensityUtils.getScreenWidth(context);
        }
    }
}
