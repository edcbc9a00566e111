/*
 * Lets the user reorder channels and move them between a shown group (channelGroupEdit) and a
 * hidden group (channelGroupUnedit), then saves the result through NewsChannelManager. onCreate
 * loads the shown and hidden lists from the manager, fills both groups, highlights the channel the
 * caller was on and applies the scene theme. Item clicks arrive in onWhichClick, which either
 * switches to a channel and finishes, or moves an item between groups with ChannelDragHelper
 * animations. saveChannelOrder reconciles the group's name list with the cached lists, saves
 * states and positions, and reloads both lists. channelsChanged compares the shown order with the
 * caller's list and decides whether onBackPressed asks PageStarter to switch channel.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.channel.NewsChannelManager;
import com.qihoo360.newssdk.control.channel.TemplateUserState;
import com.qihoo360.newssdk.control.display.DisplayStateListener;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.ui.channel.ChannelDragHelper;
import com.qihoo360.newssdk.ui.channel.ChannelEditItemView;
import com.qihoo360.newssdk.ui.channel.NewsChannelEditGroup;
import com.qihoo360.newssdk.url.ExtUrlParams;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 编辑频道界面
 *
 */
public class ChannelEditorPage extends Activity implements
        View.OnClickListener, DisplayStateListener, NewsChannelEditGroup.StateListener, NewsChannelEditGroup.ItemClickListener,
        ChannelDragHelper.OnAnimationEndListener {

    private static final boolean debugEnabled = NewsSDK.isDebug();
    private static final String TAG = "NewsChannelEditActivity";
    
    /**
     * Extras keys: the int index of the caller's current channel, and a string that
     * Channel.parseChannelList turns into the caller's channel list.
     */
    public static final String EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL = "news_portal_present_channel";
    public static final String EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST = "news_portal_present_channel_list";

    /**
     * Name of the channel most recently set to state 1 by saveChannelOrder; on back press it wins
     * over presentChannelName as the channel to switch to.
     */
    private String lastChannelName;
    /**
     * The caller's channel list, used as the baseline in isChannelOrderUnchanged and to resolve
     * presentChannelName.
     */
    private List<Channel> presentChannels = null;
    /**
     * Snapshots of the manager's shown and hidden channels; findChannelByName searches them, and
     * saveChannelOrder edits their entries and then reloads both.
     */
    private List<TemplateUserState> subscribedChannels = null;
    private List<TemplateUserState> unsubscribedChannels = null;
    /**
     * Tracks whether the shown group is in EDIT state; onClick toggles it and stateIsChanged keeps
     * it in sync with the group.
     */
    private boolean editMode = false;
    private NewsChannelEditGroup channelGroupEdit;
    private NewsChannelEditGroup channelGroupUnedit;
    private ChannelDragHelper channelAnimator;
    private TextView tipText;
    private TextView editText;
    private View closeButton;
    private TextView myChannelText;
    private TextView moreChannelText;
    private ImageView closeImage;
    private ViewGroup rootLayout;

    private String presentChannelName;

    /**
     * True when the shown order differs from presentChannels; onBackPressed only asks for a
     * channel switch when this is set.
     */
    private boolean channelsChanged;

    private SceneCommData sceneData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        sceneData = IntentArgs.getSceneCommData(getIntent());

        // Scenes that force the page on top show it over the lock screen, dismiss the keyguard and
        // hide the status bar; other scenes may still ask for fullscreen alone below.
        if (sceneData != null && ViewStateManager.isForceShowOnTop(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
            attrs.flags |= WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD;
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        if (sceneData != null && ViewStateManager.isForceShowFullscreen(sceneData.scene, sceneData.subscene)) {
            WindowManager.LayoutParams attrs = getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        setContentView(R.layout.newssdk_page_channel_editor);
        rootLayout = findViewById(R.id.rl_root);
        Bundle extras = IntentArgs.getExtras(getIntent());
        // Defaults to the first channel when no extras arrive.
        int presentIndex = 0;
        if (extras != null) {
            presentIndex = extras.getInt(EXTRA_KEY_NEWS_POTRAL_PRESENT_CHANNEL, 0);
            presentChannels = Channel.parseChannelList(extras.getString(EXTRA_KEY_NEWS_POTRAL_CHANNEL_LIST));
        }

        closeImage = findViewById(R.id.iv_page_close);
        channelGroupEdit = findViewById(R.id.news_channel_edit_channelGroupEdit);
        channelGroupUnedit = findViewById(R.id.news_channel_edit_channelGroupUnedit);

        tipText = findViewById(R.id.news_channel_edit_textview_tip);
        editText = findViewById(R.id.news_channel_edit_textview_edit);
        myChannelText = findViewById(R.id.tv_my_channel);
        moreChannelText = findViewById(R.id.news_channel_edit_textview_morechannel);
        closeButton = findViewById(R.id.news_channel_edit_imageview_closebtn);
        channelAnimator = new ChannelDragHelper(this, this,
                ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene));
        // Only the shown group gets the drag helper and editable flag true; the hidden group below
        // is set up with false and no helper, so drags start from the shown group.
        channelGroupEdit.setListeners(this, true, channelAnimator, this);
        if (sceneData != null) {
            channelGroupEdit.setStyleRes(ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene));
        }

        subscribedChannels = NewsChannelManager.getShownChannels(this);
        if ( subscribedChannels != null && subscribedChannels.size() > 0 ) {
            channelGroupEdit.populateChannels(subscribedChannels, 0);
        }

        channelGroupUnedit.setListeners(this, false, null, null);
        if (sceneData != null) {
            channelGroupUnedit.setStyleRes(ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene));
        }
        unsubscribedChannels = NewsChannelManager.getHiddenChannels(this);
        if ( unsubscribedChannels != null && unsubscribedChannels.size() > 0 ) {
            channelGroupUnedit.populateChannels(unsubscribedChannels, -1);
        }

        editText.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // presentIndex must be a valid index into presentChannels, or List.get throws.
        presentChannelName = presentChannels.get(presentIndex).name;

        TemplateUserState presentTemplateUserState = findChannelByName(presentChannelName);
        // State 2 marks a deleted channel, which is never highlighted; a channel found only in the
        // hidden list has index -1 here and falls back to 0.
        if ( presentTemplateUserState != null && presentTemplateUserState.userState != 2 ) {
            int index = subscribedChannels.indexOf(presentTemplateUserState);
            if (index < 0)
                index = 0;
            channelGroupEdit.setPresentChannel(index);
        }

        // Example: caller passed [A, B, C] and the manager returns [A, C, B], so channelsChanged
        // starts true even before any edit.
        channelsChanged = !isChannelOrderUnchanged(subscribedChannels);
        applyTheme();
    }

    @Override
    public void onBackPressed() {
        //未修改频道; 不执行对应push动作
        if (channelsChanged) {
            // Prefers the channel last turned shown during editing; if it is missing or deleted
            // (state 2), switchChannel gets null instead of a code.
            String temChannelName = presentChannelName;
            if (!TextUtils.isEmpty(lastChannelName)) {
                temChannelName = lastChannelName;
            }

            TemplateUserState ts = findChannelByName(temChannelName);
            if (ts != null && ts.userState != 2) {
                if (sceneData != null) {
                    PageStarter.switchChannel(sceneData.scene, sceneData.subscene, ts.channel.code);
                }
            } else {
                if (sceneData != null) {
                    PageStarter.switchChannel(sceneData.scene, sceneData.subscene, null);
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.news_channel_edit_textview_edit) {
            // Leaving edit mode saves the order; entering it persists nothing.
            editMode = !editMode;
            if ( editMode ) {
                channelGroupEdit.setState(NewsChannelEditGroup.EditState.EDIT);
            } else {
                channelGroupEdit.setState(NewsChannelEditGroup.EditState.NORMAL);
                saveChannelOrder();
            }
        } else if (v.getId() == R.id.news_channel_edit_imageview_closebtn) {
            onBackPressed();
        }
    }

    @Override
    public void stateIsChanged(NewsChannelEditGroup.EditState state) {
        // Keeps editMode in step when the group changes state by itself, so the next toggle in
        // onClick starts from the right value.
        editMode = (state == NewsChannelEditGroup.EditState.EDIT ? true : false);
        switch (state) {
            case NORMAL:
                editText.setText(getResources().getString(R.string.news_channel_edit_edit));
                tipText.setVisibility(View.INVISIBLE);
                break;
            case EDIT:
                editText.setText(getResources().getString(R.string.news_channel_edit_finish));
                tipText.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onWhichClick(int position, View item, ViewGroup group) {
        // Clicks within 500 ms of the last accepted one are dropped, which keeps a second tap from
        // firing during a move animation.
        if (isDoubleClick()) {
            return;
        }
        TemplateUserState ts;
        NewsChannelEditGroup.EditState state = channelGroupEdit.getState();
        String name = null;
        // The channel is found by the item's label text in both cached lists; ts stays null when
        // the item is not a ChannelEditItemView or no name matches.
        if (item instanceof ChannelEditItemView) name = ((ChannelEditItemView)item).getText();
        ts = findChannelByName(name);
        if (group.getId() == R.id.news_channel_edit_channelGroupEdit) {
            // In normal mode a tap on a shown channel clears its update dot, switches to it and
            // closes the page without saving.
            if ( state == NewsChannelEditGroup.EditState.NORMAL) {
                if (ts == null) {
                    return;
                }

                if (item instanceof ChannelEditItemView) {
                    ChannelEditItemView cei = (ChannelEditItemView)item;
                    if (cei.isRedDotVisible() ) {
                        NewsChannelManager.clearChannelUpdate(cei.getChannel());
                        cei.setRedDotVisible(false);
                    }
                }

                if (sceneData != null) {
                    PageStarter.switchChannel(sceneData.scene, sceneData.subscene, ts.channel.code);
                }
                finish();
            } else if (item instanceof ChannelEditItemView) {
                ChannelEditItemView cei = (ChannelEditItemView)item;
                // Items that report no edit permission stay fixed in the shown group.
                if (cei.getCoundEdit()) {
                    moveToUnedit(position, item, group);
                    if (sceneData != null) {
                        ReportHelper.reportSceneClick(this, sceneData, ExtUrlParams.buildDelParam(ts.channel.code), null);
                    }
                }
            }
        } else if (group.getId() == R.id.news_channel_edit_channelGroupUnedit)  {
            if (item instanceof ChannelEditItemView) {
                ChannelEditItemView cei = (ChannelEditItemView)item;
                if (cei.getCoundEdit()) {
                    moveToEdit(position, item, group);
                    if (sceneData != null) {
                        ReportHelper.reportSceneClick(this, sceneData, ExtUrlParams.buildAddParam(ts.channel.code), null);
                    }
                }
            }
            // Adding from the hidden group saves at once in normal mode; in edit mode saving waits
            // until onClick leaves edit mode.
            if ( state == NewsChannelEditGroup.EditState.NORMAL) {
                saveChannelOrder();
            }
        }
    }

    @Override
    public void onAnimationEnd() {
        // Clears the slide animations that animateRemainingChannels and animateChannelsAfterAdd
        // start on the hidden group and its label.
        channelGroupUnedit.clearAnimation();
        moreChannelText.clearAnimation();
    }

    /**
     * Moves an item from the shown group to the front of the hidden group. Shown rows hold four
     * items; when removal leaves a child count that is a multiple of 4, or the last child is
     * tagged "add", the target sits one row higher (negative vOffset).
     */
    private void moveToUnedit(int position, View item, ViewGroup group) {
        channelAnimator.beginDrag(group, item, 0, 0);
        channelGroupEdit.removeViewWithAnim(item);
        channelGroupUnedit.addViewWithAnim(item, 0);

        if (ChannelDragHelper.isSupported()) {
            int offset = 1;
            int hOffset = 0;
            int vOffset = 0;
            View lastChild = channelGroupEdit.getChildAt(channelGroupEdit.getChildCount() - 1);
            if ( ((channelGroupEdit.getChildCount() % 4) == 0) ||
                (lastChild != null && !TextUtils.isEmpty((String)lastChild.getTag()) && lastChild.getTag().equals("add")) ) {
                vOffset = -channelGroupEdit.getChildHeightWithPadding();
            }
            channelAnimator.animateTo(item, channelGroupUnedit.getChildAt(offset), channelGroupEdit, channelGroupUnedit, hOffset, vOffset);
            animateRemainingChannels();
        } else {
            // Without animation support the item is only made visible in its new place.
            item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Appends an item to the shown group and animates it from the hidden group.
     */
    private void moveToEdit(int position, View item, ViewGroup group) {
        channelAnimator.beginDrag(group, item, 0,  0);
        channelGroupUnedit.removeViewWithAnim(item);
        channelGroupEdit.addViewWithAnim(item);

        if (ChannelDragHelper.isSupported()) {
            // offset is the index of the child before the new one. Example: 6 children give offset
            // 4 (4 % 4 = 0), so the target is one column right; 8 children give offset 6, also one
            // column right; 5 children give offset 3 (ends a row of four), so the target is one
            // row down and three columns left.
            int offset = channelGroupEdit.getChildCount() - 2;
            int hOffset = 0;
            int vOffset = 0;
            if (offset >= 0) {
                if (offset % 4 == 3) {
                    vOffset = channelGroupEdit.getChildHeightWithPadding();
                    hOffset = -channelGroupEdit.getChildWidthWithPadding() * 3;
                } else {
                    hOffset = channelGroupEdit.getChildWidthWithPadding();
                }
            }
            channelAnimator.animateTo(item, channelGroupEdit.getChildAt(offset), channelGroupUnedit, channelGroupEdit, hOffset, vOffset);
            animateChannelsAfterAdd();
        } else {
            item.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Slides the hidden group and its label to follow a row change in the shown group. The two
     * checks are separate ifs, so both can start an animation on the same views.
     */
    private void animateRemainingChannels() {
        View lastChild = channelGroupEdit.getChildAt(channelGroupEdit.getChildCount() - 1);
        if ((channelGroupEdit.getChildCount() % 4) == 0) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, channelGroupEdit.getChildHeightWithPadding(), 0);
            ta.setDuration(500);
            channelGroupUnedit.startAnimation(ta);
            moreChannelText.startAnimation(ta);
        } if ((lastChild != null && !TextUtils.isEmpty((String)lastChild.getTag()) && lastChild.getTag().equals("add")) ) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, 0, -channelGroupEdit.getChildHeightWithPadding());
            ta.setDuration(500);
            channelGroupUnedit.startAnimation(ta);
            moreChannelText.startAnimation(ta);
        }
    }

    /**
     * A count of 1 modulo 4 means the new item opened a new row, so the hidden group and label
     * slide down from one row higher into place.
     */
    private void animateChannelsAfterAdd() {
        View lastChild = channelGroupEdit.getChildAt(channelGroupEdit.getChildCount() - 1);
        if ((channelGroupEdit.getChildCount() % 4) == 1 || (!TextUtils.isEmpty((String)lastChild.getTag()) && lastChild.getTag().equals("add")) ) {
            TranslateAnimation ta = new TranslateAnimation(0, 0, -channelGroupUnedit.getChildHeightWithPadding(), 0);
            ta.setDuration(500);
            channelGroupUnedit.startAnimation(ta);
            moreChannelText.startAnimation(ta);
        }
    }

    /**
     * Saves the order shown on screen. Each name in the shown group is matched in the previously
     * shown list (deleted entries come back as state 1) and in the hidden list (matches become
     * state 1), producing editedTs in screen order. Previously shown entries no longer on screen
     * are saved as state 2.
     */
    private void saveChannelOrder() {
        List<String> edited = channelGroupEdit.getStringList();
        List<TemplateUserState> editedTs = new ArrayList<TemplateUserState>();
        // used[j] marks which previously shown entries still appear; unmarked ones are deleted
        // below.
        boolean[] used = new boolean[subscribedChannels.size()];
        for(int i = 0; i < edited.size(); i++) {
            for (int j = 0; j < subscribedChannels.size(); j++) {
                TemplateUserState ts = subscribedChannels.get(j);
                //如果频道名称不匹配
                if (!edited.get(i).equals(ts.channel.name)) {
                    continue;
                }

                used[j] = true;

                //已删除变显示
                if (ts.userState == 2) {
                    ts.userState = 1;
                    lastChannelName = ts.channel.name;
                }
                editedTs.add(ts);
                break;
            }

            //从不显示频道里面找完全匹配的
            for (int k = 0; k < unsubscribedChannels.size(); k++) {
                TemplateUserState ts = unsubscribedChannels.get(k);
                if (edited.get(i).equals(ts.channel.name)) {
                    ts.userState = 1;
                    lastChannelName = ts.channel.name;
                    editedTs.add(ts);
                    break;
                }
            }

        }

        // Entries without a position get fresh ones above the stored maximum; example: max 12 and
        // two new entries give 13 and 14.
        int maxPosition = NewsChannelManager.getMaxPosition(this);
        for (int m = 0; m < editedTs.size(); m++) {
            if (editedTs.get(m).userPosition == 0) {
                editedTs.get(m).userPosition = ++maxPosition;
            }
        }

        for(int i = 0; i < used.length; i++) {
            if (!used[i]) {
                if (debugEnabled) {
                    Log.d(TAG, "delete " + i + " name = " + subscribedChannels.get(i).channel.name  + " position = " + subscribedChannels.get(i).userPosition  + " state = " + subscribedChannels.get(i).userState);
                }
                TemplateUserState ts = subscribedChannels.get(i);
                ts.userState = 2;
                NewsChannelManager.saveUserChannel(this, ts);
            }
        }
        // The existing positions are sorted ascending and handed out in screen order, so the set
        // of positions stays the same while the order follows the screen; example: [5, 3, 9]
        // becomes 3, 5, 9 for the first, second and third channels shown.
        int[] positionList = new int[editedTs.size()];
        for(int i = 0; i < editedTs.size(); i++) {
            positionList[i] = editedTs.get(i).userPosition;
        }
        for(int i = 0; i < positionList.length - 1; i++) {
            for(int j = i + 1; j < positionList.length; j++) {
                if(positionList[i] > positionList[j]) {
                    int temp = positionList[i];
                    positionList[i] = positionList[j];
                    positionList[j] = temp;
                }
            }
        }
        for(int i = 0; i < editedTs.size(); i++) {
            editedTs.get(i).userPosition = positionList[i];
        }
        for(int i = 0; i < editedTs.size(); i++) {
            if (debugEnabled) {
                Log.d(TAG, "write " + i + " name = " + editedTs.get(i).channel.name  + " position = " + editedTs.get(i).userPosition + " state = " + editedTs.get(i).userState);
            }
            NewsChannelManager.saveUserChannel(this, editedTs.get(i));
        }
        // Highlights the caller's channel again at its index in the new order, or at 0 if it is
        // not in editedTs.
        TemplateUserState presentTs = findChannelByName(presentChannelName);
        if (presentTs != null && presentTs.userState != 2) {
            int index = editedTs.indexOf(presentTs);
            if (index < 0)
                index = 0;
            channelGroupEdit.setPresentChannel(index);
        }
        channelsChanged = !isChannelOrderUnchanged(editedTs);
        if (sceneData != null) {
            ReportHelper.reportSceneClick(this, sceneData, "channel_edit", ExtUrlParams.buildExtFromItems(editedTs));
        }
        // Reloads both lists so later lookups and saves see the stored state.
        subscribedChannels = NewsChannelManager.getShownChannels(this);
        unsubscribedChannels = NewsChannelManager.getHiddenChannels(this);
    }

    /**
     * Searches shown channels before hidden ones and returns the first exact name match; null or
     * empty names give null.
     */
    private TemplateUserState findChannelByName(String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        for(int i = 0; i < subscribedChannels.size(); i++) {
            if (subscribedChannels.get(i).channel.name.equals(name)) {
                return subscribedChannels.get(i);
            }
        }
        for (int j = 0; j < unsubscribedChannels.size(); j++) {
            if (unsubscribedChannels.get(j).channel.name.equals(name)) {
                return unsubscribedChannels.get(j);
            }
        }
        return null;
    }

    /**
     * Unchanged only when both lists have the same size and the same names at every index.
     */
    private boolean isChannelOrderUnchanged(List<TemplateUserState> list) {
        if (presentChannels.size() != list.size())
            return false;

        for(int i = 0; i < presentChannels.size(); i++) {
            if (!presentChannels.get(i).name.equals(list.get(i).channel.name))
                return false;
        }
        return true;

    }

    private long lastClickTime = 0;

    /**
     * Example: a click at 1000 ms is accepted, one at 1300 ms is rejected, and one at 1600 ms is
     * accepted because only accepted clicks update lastClickTime.
     */
    private boolean isDoubleClick() {
        long currentTime = SystemClock.uptimeMillis();
        long timeD = Math.abs(currentTime - lastClickTime);
        if (timeD < 500) {
            return true;
        }
        lastClickTime = currentTime;
        return false;
    }

    /**
     * Theme changes are ignored; applyTheme runs once in onCreate.
     */
    @Override
    public void onThemeChanged(int themeRStyle, int bgRStyle) {
    }


    /**
     * Reads the scene's theme attributes and styles the page. If the theme style cannot be
     * resolved or read, only the edit button gets a fallback green and the scene background step
     * is skipped. Defaults are used for attributes the theme lacks.
     */
    private void applyTheme() {
        TypedArray a = null;
        int themeRStyle = 0;
        try {
            themeRStyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene, sceneData.subscene);
            a = getResources().obtainTypedArray(themeRStyle);
        } catch (Exception e) { }

        if (a == null) {
            editText.setTextColor(Color.parseColor("#009900"));
            return;
        } else {
            int highlightColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color_select, 0xFF009900);
            Drawable drawableEditBack = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_edit_btn_bg);
            int themeBgColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_bg, 0xf5f5f5);
            int themeFontColor = a.getColor(R.styleable.NewsSDKTheme_newssdk_channel_edit_font_color, 0x707070);
            Drawable drawableClose = a.getDrawable(R.styleable.NewsSDKTheme_newssdk_channel_edit_page_close);
            a.recycle();

            editText.setTextColor(highlightColor);
            editText.setBackgroundDrawable(drawableEditBack);
            rootLayout.setBackgroundColor(themeBgColor);
            myChannelText.setTextColor(themeFontColor);
            moreChannelText.setTextColor(themeFontColor);
            closeImage.setImageDrawable(drawableClose);
        }

        SceneBackgroundManager.SceneBackground sceneBackground = null;
        sceneBackground = SceneBackgroundManager.getBackground(sceneData.scene, sceneData.subscene);

        // Transparent themes can take a scene background: type 0 is a color string and type 1 is
        // an image file path; if loading the file throws, the page falls back to white.
        if ((themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT
                || themeRStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE )
                && (sceneBackground != null && !TextUtils.isEmpty(sceneBackground.background))) {
            if (sceneBackground.type == 0)
                rootLayout.setBackgroundColor(Color.parseColor(sceneBackground.background));
            if (sceneBackground.type == 1) {
                try {
                    File file = new File(sceneBackground.background);
                    if (file.exists()) {
                        Bitmap bitmap = BitmapFactory.decodeFile(sceneBackground.background);
                        Drawable background = new BitmapDrawable(bitmap);
                        rootLayout.setBackgroundDrawable(background);
                    }
                } catch (Throwable e) {
                    rootLayout.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }
}
