/*
 * Hosts a single news channel page opened from an intent, which carries either loose extras ("c",
 * "name", "logo", "scene", "subscene") or ready JSON extras. onCreate runs parseIntent first,
 * which fills sceneData and channelInfo and starts PageStarter. Only when that succeeds does
 * initViews build the header, the title bar and a NewsPortalSingleView for the channel inside a
 * ScrollViewContainer, and applyTheme then colours them by the scene's theme. The lifecycle
 * callbacks keep mActivityStatus current, so that showNews, the InViewNewsListener method
 * registered at the end of onCreate, pops up news only while the page is resumed.
 */
package com.qihoo360.newssdk.page;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.control.InViewNewsListener;
import com.qihoo360.newssdk.control.InViewNewsManager;
import com.qihoo360.newssdk.control.ViewStateManager;
import com.qihoo360.newssdk.control.dialog.PopupHelper;
import com.qihoo360.newssdk.control.display.SceneBackgroundManager;
import com.qihoo360.newssdk.control.display.ThemeManager;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.image.ImageDisplayOptions;
import com.qihoo360.newssdk.image.ImageDisplayer;
import com.qihoo360.newssdk.page.helper.NewsViewCallback;
import com.qihoo360.newssdk.page.helper.PageStarter;
import com.qihoo360.newssdk.page.portal.NewsPortalSingleView;
import com.qihoo360.newssdk.category.Category;
import com.qihoo360.newssdk.category.Channel;
import com.qihoo360.newssdk.ui.common.CommonTitleBar;
import com.qihoo360.newssdk.ui.common.ScrollViewContainer;
import com.qihoo360.newssdk.ui.photowall.BidirectionalDragLayout;
import com.qihoo360.newssdk.util.DensityUtils;
import com.qihoo360.newssdk.view.launch.IntentArgs;

import java.io.File;

import org.json.JSONObject;

public class SubChannelActivity extends Activity implements InViewNewsListener, NewsViewCallback {
    private static final boolean sDebug = NewsSDK.isDebug();
    private static final String TAG = SubChannelActivity.class.getSimpleName();
    /**
     * Extras key whose value is the channel as a JSON string; parseIntent writes it when the short
     * "c" form is used and then parses it with Category.fromJsonString.
     */
    public static final String CHANNEL_INFO = "channel_info";

    /**
     * Set in initViews, where topPart (the info block) and bottomPart (which receives the
     * channel's news view) are registered with it.
     */
    ScrollViewContainer scrollContainer;
    ViewGroup topPart;
    ViewGroup bottomPart;

    private NewsPortalSingleView pageView;
    private CommonTitleBar titleBar;
    private RelativeLayout infoLayout;
    private TextView nameView;
    private ImageView logoView;
    private View topDivider;
    private View bottomDivider;
    // 1 created, 2 paused, 3 resumed, 4 destroyed
    private int mActivityStatus = 0;

    private ViewGroup rootLayout;
    private LinearLayout allLayout;
    private RelativeLayout nightOverlay;

    /**
     * Scene and subscene read from the intent; initViews, applyTheme and parseIntent's PageStarter
     * call all read its fields.
     */
    private SceneCommData sceneData;
    /**
     * Stays null when the intent carries no usable channel JSON; parseIntent then returns false
     * and onCreate stops before initViews reads it.
     */
    private Category channelInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mActivityStatus = 1;
        // A failed parse only requests finishing and execution goes on, so the content view is
        // still set; the isFinishing check below then stops before initViews.
        if (!parseIntent()) {
            this.finish();
        }
        // Flags are OR-ed into the window's current attributes before the content view is set, so
        // for these scenes the page can show over the lock screen and in full screen.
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

        View contentView = View.inflate(this, R.layout.newssdk_page_sub_channel, null);
        // The inflated layout is wrapped in a drag layout; when a drag settles in the exited state
        // the activity finishes, so dragging the page away closes it.
        BidirectionalDragLayout containerLayout = new BidirectionalDragLayout(this);
        containerLayout.addView(contentView);
        containerLayout.setDirectionEnabled(true, false);
        containerLayout.setChangeListener(new BidirectionalDragLayout.DragFinishListener() {
            @Override
            public void onSettled(boolean exited) {
                if (exited) {
                    finish();
                }
            }
        });

        setContentView(containerLayout);
        // Returning here also skips the listener registration, so a page that failed to parse is
        // never added to InViewNewsManager.
        if (isFinishing()) {
            finish();
            return;
        }
        initViews();
        // From here on showNews can be called, and it uses mActivityStatus to decide whether to
        // show anything.
        InViewNewsManager.addListener(this);
    }

    @Override
    protected void onPause() {
        mActivityStatus = 2;
        super.onPause();
    }

    @Override
    protected void onResume() {
        mActivityStatus = 3;
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        mActivityStatus = 4;
        super.onDestroy();
    }

    /**
     * Needs channelInfo and sceneData from parseIntent: it fills the name and title from
     * channelInfo, loads the logo for the scene, builds the news view for the channel and ends
     * with applyTheme, which colours the views found here.
     */
    private void initViews() {
        rootLayout = (ViewGroup) findViewById(R.id.rl_sub_channel_root);
        nightOverlay = (RelativeLayout) findViewById(R.id.rl_night_overlay);
        allLayout = (LinearLayout) findViewById(R.id.ll_sub_channel_all);
        logoView = (ImageView) findViewById(R.id.iv_sub_cahnnel_logo);
        topDivider = findViewById(R.id.v_sub_channel_top_divider);
        bottomDivider = findViewById(R.id.v_sub_channel_bottom_divider);
        scrollContainer = (ScrollViewContainer) findViewById(R.id.sv_sub_cahnnel_container);
        titleBar = (CommonTitleBar) findViewById(R.id.sub_channel_titlebar);
        titleBar.showRightButton(false);
        titleBar.hideDividerView();
        titleBar.setLeftButton(this.getResources().getDrawable(R.drawable.newssdk_portal_back_arrow));
        titleBar.setCenterTextViewColor(this.getResources().getColor(R.color.common_titlebar_centertext));
        titleBar.getCenterTextView().setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        infoLayout = (RelativeLayout) findViewById(R.id.rl_sub_cahnnel_info);
        nameView = (TextView) findViewById(R.id.tv_sub_channel_name);
        topPart = (ViewGroup) findViewById(R.id.rl_sub_cahnnel_top);
        bottomPart = (ViewGroup) findViewById(R.id.ll_sub_cahnnel_bottom);
        scrollContainer.addBottomPart(bottomPart);
        scrollContainer.addTopPart(topPart);
        nameView.setText(channelInfo.name);
        titleBar.setCenterTextView(channelInfo.name);
        titleBar.setLeftButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Tapping the image beside the centre title scrolls the channel list to the top and
        // refreshes it, the same action as jumpToTopInner with refresh set.
        titleBar.setCenterRightImgOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageView.jump2TopAndRefresh();
            }
        });
        ImageDisplayer.getInstance().display(channelInfo.logo, logoView, ImageDisplayOptions.getColorOptions(this), sceneData.scene, sceneData.subscene);

        // NewsPortalSingleView takes a Channel, so code, name and status are copied from the
        // Category parsed from the intent; the logo is used only for logoView above.
        Channel channel = new Channel();
        channel.code = channelInfo.code;
        channel.name = channelInfo.name;
        channel.status = channelInfo.status;
        pageView = new NewsPortalSingleView(this, sceneData, channel);
        bottomPart.addView(pageView);
        pageView.start();
        pageView.show();

        applyTheme();
    }

    /**
     * Two layers of colour: for the transparent theme styles a scene background goes on rootLayout
     * (a colour string when type is 0, an image file path when type is 1), then the theme's
     * TypedArray supplies the page colour and the divider colour.
     */
    private void applyTheme() {
        int themeStyle = ThemeManager.getThemeRStyleWithScene(sceneData.scene,sceneData.subscene);
        SceneBackgroundManager.SceneBackground background = SceneBackgroundManager.getBackground(sceneData.scene,sceneData.subscene);
        if ((themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE )  && background != null && !TextUtils.isEmpty(background.background)) {
            // type 0: color value
            if (background.type == 0) {
                rootLayout.setBackgroundColor(Color.parseColor(background.background));
            }

            // type 1: image file path
            if (background.type == 1) {
                // Decoding sits inside a Throwable catch, so a failed or out-of-memory decode
                // falls back to a white root; a path that does not exist leaves the background
                // unchanged.
                try {
                    if (new File(background.background).exists()) {
                        Bitmap bm = BitmapFactory.decodeFile(background.background);
                        rootLayout.setBackgroundDrawable(new BitmapDrawable(bm));
                    }
                } catch (Throwable e) {
                    rootLayout.setBackgroundColor(Color.WHITE);
                }
            }
        }

        TypedArray array = null;

        try {
            // themeStyle is used as an array resource id; if it cannot be resolved, the method
            // returns with any scene background applied but no theme colours.
            array = this.getResources().obtainTypedArray(themeStyle);
        } catch (Exception e) {
        }

        if (array == null) {
            return;
        }
        int bgColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0xFFFFFF);
        int dividerColor = array.getColor(R.styleable.NewsSDKTheme_newssdk_sub_cahnnel_all_divider_color, 0xFFE8E8E8);
        array.recycle();
        // With a transparent style the colour goes on allLayout, leaving rootLayout showing the
        // scene background set above; otherwise the root itself takes the colour.
        if (themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT || themeStyle == ThemeManager.THEME_R_STYLE_TRANSPARENT_BLUE) {
            allLayout.setBackgroundColor(bgColor);
        } else {
            rootLayout.setBackgroundColor(bgColor);
        }
        // Only the night style shows the overlay; every other style hides it.
        if (themeStyle == ThemeManager.THEME_R_STYLE_NIGHT) {
            nightOverlay.setVisibility(RelativeLayout.VISIBLE);
        } else {
            nightOverlay.setVisibility(RelativeLayout.GONE);
        }
        topDivider.setBackgroundColor(dividerColor);
        bottomDivider.setBackgroundColor(dividerColor);
    }

    public boolean isEnableIntercept() {
        boolean b = pageView.enableIntentcept();
        return b;
    }

    /**
     * Maps a header offset in pixels to the title bar state, with 86dp as the fully expanded
     * value. At 0 a hidden centre title slides in from two of its own heights above; at exactly
     * 86dp a visible one slides out and is hidden. The visibility checks stop each animation from
     * repeating on every call, and values in between only change alpha. The info block's alpha is
     * padding / 86dp: at density 2, 86dp is 172px, so a padding of 86 gives 0.5 and 172 gives 1.
     */
    public void headerPadding(int padding) {
        if (padding == 0 && titleBar.getTitleBarCenter().getVisibility() == View.GONE) {
            animateTitle(-2, 0);
            titleBar.getTitleBarCenter().setVisibility(View.VISIBLE);
            titleBar.getCenterTextView().setVisibility(View.VISIBLE);
            titleBar.getCenterRightImageView().setVisibility(View.VISIBLE);
        } else if (padding == DensityUtils.dpToPx(this, 86) && titleBar.getTitleBarCenter().getVisibility() == View.VISIBLE) {
            animateTitle(0, -2);
            titleBar.getTitleBarCenter().setVisibility(View.GONE);
            titleBar.getCenterTextView().setVisibility(View.GONE);
            titleBar.getCenterRightImageView().setVisibility(View.GONE);
        }
        float radio = padding * 1.0f / DensityUtils.dpToPx(this, 86);
        infoLayout.setAlpha(radio);
    }

    /**
     * Accepts two intent forms. With a non-empty "c" extra, the loose extras are packed into scene
     * JSON (with pull-to-refresh on) and channel JSON and written back into the intent. Either
     * way, sceneData then comes from IntentArgs and channelInfo from the CHANNEL_INFO JSON.
     * Returns true only when a channel was parsed, after starting PageStarter for its code.
     */
    private boolean parseIntent() {
        Intent intent = this.getIntent();
        String subChannelCode = intent.getStringExtra("c");
        Bundle extras = intent.getExtras();
        if (!TextUtils.isEmpty(subChannelCode)) {
            // A JSON failure is swallowed, and the method falls back to whatever CHANNEL_INFO the
            // intent already carried.
            try {
                int scene = intent.getIntExtra("scene", 0);
                int subscene = intent.getIntExtra("subscene", 0);
                String name = intent.getStringExtra("name");
                String code = intent.getStringExtra("c");
                String logo = intent.getStringExtra("logo");
                JSONObject jsonSceneComm = new JSONObject();
                jsonSceneComm.put("scene", scene);
                jsonSceneComm.put("subscene", subscene);
                jsonSceneComm.put("enablePullToRefresh", true);

                JSONObject jsonChannelInfo = new JSONObject();
                jsonChannelInfo.put("c", code);
                jsonChannelInfo.put("logo", logo);
                jsonChannelInfo.put("name", name);

                extras.putString("extra_key_scene_comm_data", jsonSceneComm.toString());
                extras.putString(CHANNEL_INFO, jsonChannelInfo.toString());
                // The updated bundle is put back on the intent because IntentArgs.getSceneCommData
                // below is given the intent, not this local bundle.
                intent.putExtras(extras);
            } catch (Exception e) {
            }
        }

        sceneData = IntentArgs.getSceneCommData(intent);
        if (extras != null) {
            if (extras.containsKey(CHANNEL_INFO)) {
                String strChannelInfo = extras.getString(CHANNEL_INFO);
                if (!TextUtils.isEmpty(strChannelInfo)) {
                    channelInfo = Category.fromJsonString(strChannelInfo);
                }
            }
        }

        if (channelInfo != null) {
            PageStarter.start(sceneData.scene, sceneData.subscene, channelInfo.code, this);
            return true;
        }
        return false;
    }

    /**
     * from and to are multiples of the title centre's own height on the Y axis, so -2 is two
     * heights above its place. The 300 ms animation is not kept after it ends, and the caller's
     * visibility change sets the final state.
     */
    private void animateTitle(int from, int to) {
        TranslateAnimation titleAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF,
                0, Animation.RELATIVE_TO_SELF, from,
                Animation.RELATIVE_TO_SELF, to);
        titleAnim.setDuration(300);
        titleBar.getTitleBarCenter().startAnimation(titleAnim);
    }

    public boolean canJumpToChannel(String channelId) {
        return false;
    }

    public void jumpToTop(boolean refreshView) {
    }

    @Override
    public void jumpToChannelTop(String jumpToChannelCode, boolean jumpToRefresh) {
    }

    /**
     * The channel code is ignored because the page holds one channel view; jumpToRefresh chooses
     * between scroll-and-refresh and scroll only.
     */
    @Override
    public void jumpToTopInner(String jumpToChannelCode, boolean jumpToRefresh) {
        if (jumpToRefresh) {
            pageView.jump2TopAndRefresh();
        } else {
            pageView.jump2Top();
        }
    }

    @Override
    public void jumpToChannelInner(String needJumpChannelCode, boolean jumpToRefresh) {

    }

    @Override
    public boolean showNews(final long taskId, String newsJson) {
        if (sDebug) {
            Log.d(TAG, "showNews taskId:" + taskId);
            Log.d(TAG, "showNews newsJsonStr:" + newsJson);
            Log.d(TAG, "showNews mActivityStatus:" + mActivityStatus);
        }
        // Only the resumed state (3) shows the popup; the not-yet-created, created, paused and
        // destroyed states return false.
        if (mActivityStatus != 3) {
            return false;
        }

        // The popup is anchored to rootLayout, and its result becomes the result of showNews.
        return PopupHelper.showConfirmPopup(this, rootLayout, taskId, newsJson);
    }
}
