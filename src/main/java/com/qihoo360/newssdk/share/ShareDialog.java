/*
 * Shows a share sheet that slides up from the bottom of a full-screen popup, and sends each button
 * tap to a share, copy, browser, home page or report action. A caller gets an instance from
 * create, which picks a layout by the onlyShare flag and wraps it in a dimmed backdrop. show2 then
 * binds the views on first use, shows or hides each entry from SDK capability flags and the
 * ShareData, and plays the enter animation. One shared listener handles every tap and reads the
 * ShareData stored by show2. Every close path plays an exit animation before the popup is really
 * removed.
 */
package com.qihoo360.newssdk.share;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.ReportHelper;
import com.qihoo360.newssdk.env.constant.SdkConst;
import com.qihoo360.newssdk.export.support.SceneCommData;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.ui.common.NewsWebView;

import java.lang.ref.WeakReference;

/**
 * PopupWindow subclass whose content is a full-window KeyDismissLayout holding the inflated sheet.
 * Fields set by show2 and bindViews are read later by the click listener, so show2 must run before
 * any tap can be handled.
 */
public class ShareDialog extends PopupWindow {
    /**
     * Set by bindViews, so the view lookups and listener wiring run only once per instance, on the
     * first show2 call with non-null data.
     */
    private boolean initialized = false;
    private static final boolean DEBUG = NewsSDK.isDebug();
    private static final String TAG = ShareDialog.class.getSimpleName();

    private Context context;
    /**
     * Only its root view is used, as the parent passed to showAtLocation.
     */
    private View anchorView;
    /**
     * Picks the layout inflated in create and the id set, suffix 1 or 2, that bindViews looks up.
     * Only the suffix 1 set includes the browser, home page and report entries.
     */
    private boolean onlyShare;

    /**
     * Animated on show and on dismiss. Neither show2 nor dismiss checks it for null, so the
     * inflated layout must contain the root id that bindViews looks for.
     */
    private View popupRoot;
    /**
     * Set when the exit animation starts and never cleared in this class, so each instance runs
     * the animated dismiss at most once; dismissNow does not consult it.
     */
    private boolean dismissing;

    /**
     * A single instance serves every button and tells them apart by view id.
     */
    private ShareClickListener clickListener = new ShareClickListener();
    /**
     * Written by show2 and read by the click listener. It stays null until the first show2 call
     * with non-null data.
     */
    private ShareData shareInfo;

    private ImageView btnTimeline;
    private ImageView btnWechat;
    private ImageView btnQq;
    private ImageView btnQzone;
    private ImageView btnWeibo;
    private ImageView btnWhatsapp;
    private ImageView btnMessage;
    private ImageView btnLink;
    private ImageView btnBrowser;
    private ImageView btnHomepage;
    private ImageView btnReport;
    private Button btnCancel;
    private View layoutHome;
    private View layoutBrowser;
    private View layoutReport;
    private View layoutTimeline;
    private View layoutWechat;
    private View layoutQq;
    private View layoutQzone;
    private View layoutWeibo;
    private View layoutWhatsapp;

    /**
     * Weak, so the popup does not keep the web view alive. It stays null when create got no web
     * view, and the home page and report taps then fall back to launching an activity.
     */
    private WeakReference<NewsWebView> webViewRef = null;
    /**
     * Bound to the looper of the constructing thread, so the delayed removal after the exit
     * animation runs on that thread.
     */
    private Handler handler = new Handler();
    /**
     * When true, home page and report taps always go through the activity launcher, even if the
     * web view is still reachable.
     */
    private boolean nativeOpen;

    private ShareDialog(View contentView, Context context, @NonNull View anchorView, @Nullable NewsWebView webView, boolean onlyShare) {
        // Both dimensions match the parent, so the dimmed backdrop covers the whole window while
        // the sheet sits at the bottom.
        super(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // A focusable popup receives key events, which KeyDismissLayout needs in order to catch
        // the back key.
        setFocusable(true);
        this.context = context;
        this.anchorView = anchorView;
        if (webView != null) {
            webViewRef = new WeakReference<NewsWebView>(webView);
        }
        this.onlyShare = onlyShare;
        KeyDismissLayout keyLayout = new KeyDismissLayout(context);
        // The ARGB alpha of 0x4d out of 0xff gives a black backdrop at about 30 percent opacity.
        keyLayout.setBackgroundColor(Color.parseColor("#4d000000"));
        // The sheet fills the width and wraps its height; bottom gravity pins it to the lower edge
        // of the backdrop.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        keyLayout.addView(contentView, params);
        // A tap that reaches the backdrop rather than a button starts the same animated dismiss as
        // the cancel button.
        keyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(keyLayout);
    }

    /**
     * Factory for callers, since the constructor is private. No views are bound here; binding
     * waits for the first show2.
     */
    public static ShareDialog create(Context context, @NonNull View anchorView, @Nullable NewsWebView webView, boolean onlyShare) {
        View contentView;
        // The layout inflated for each value of onlyShare must contain the ids that bindViews
        // looks up for the same value. Missing buttons or rows become null and are skipped, but
        // popupRoot is used unchecked.
        if (!onlyShare) {
            contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_share_dialog_popupwindow_onlyshare, null);
        } else {
            contentView = LayoutInflater.from(context).inflate(R.layout.newssdk_share_dialog_popupwindow, null);
        }
        ShareDialog dialog = new ShareDialog(contentView, context, anchorView, webView, onlyShare);
        dialog.setTouchable(true);
        dialog.setOutsideTouchable(true);
        return dialog;
    }

    /**
     * Looks up every entry for the chosen id set and attaches the shared listener. Fields outside
     * that set stay null, which is why each wiring step and each later visibility change checks
     * for null.
     */
    private void bindViews() {
        initialized = true;
        if (onlyShare) {
            btnTimeline = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_timeline1);
            btnWechat = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_wechat1);
            btnQq = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qq1);
            btnQzone = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qzone1);
            btnWeibo = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_weibo1);
            btnWhatsapp = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_whatsapp1);
            btnMessage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_message1);
            btnLink = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_link1);
            btnBrowser = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_browser1);
            btnHomepage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_homepage1);
            btnReport = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_report1);
            btnCancel = (Button) getContentView().findViewById(R.id.newssdk_sharedialog_button_cancelshare1);
            layoutHome = getContentView().findViewById(R.id.newssdk_sharedialog_layout_home1);
            layoutReport = getContentView().findViewById(R.id.newssdk_sharedialog_layout_report1);
            layoutBrowser = getContentView().findViewById(R.id.newssdk_sharedialog_layout_browser1);
            layoutTimeline = getContentView().findViewById(R.id.newssdk_sharedialog_layout_timeline1);
            layoutWechat = getContentView().findViewById(R.id.newssdk_sharedialog_layout_wechat1);
            layoutQq = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qq1);
            layoutQzone = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qzone1);
            layoutWeibo = getContentView().findViewById(R.id.newssdk_sharedialog_layout_weibo1);
            layoutWhatsapp = getContentView().findViewById(R.id.newssdk_sharedialog_layout_whatsapp1);
            popupRoot = getContentView().findViewById(R.id.newssdk_sharedialog_popup_root1);
        } else {
            btnTimeline = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_timeline2);
            btnWechat = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_wechat2);
            btnQq = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qq2);
            btnQzone = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_qzone2);
            btnWeibo = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_weibo2);
            btnWhatsapp = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_whatsapp2);
            btnMessage = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_message2);
            btnLink = (ImageView) getContentView().findViewById(R.id.newssdk_sharedialog_button_link2);
            btnCancel = (Button) getContentView().findViewById(R.id.newssdk_sharedialog_button_cancelshare2);
            layoutTimeline = getContentView().findViewById(R.id.newssdk_sharedialog_layout_timeline2);
            layoutWechat = getContentView().findViewById(R.id.newssdk_sharedialog_layout_wechat2);
            layoutQq = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qq2);
            layoutQzone = getContentView().findViewById(R.id.newssdk_sharedialog_layout_qzone2);
            layoutWeibo = getContentView().findViewById(R.id.newssdk_sharedialog_layout_weibo2);
            layoutWhatsapp = getContentView().findViewById(R.id.newssdk_sharedialog_layout_whatsapp2);
            popupRoot = getContentView().findViewById(R.id.newssdk_sharedialog_popup_root2);
        }
        // findViewById returns null for any id missing from the inflated layout, so each listener
        // attachment is guarded.
        if (btnTimeline != null)
            btnTimeline.setOnClickListener(clickListener);
        if (btnWechat != null)
            btnWechat.setOnClickListener(clickListener);
        if (btnQq != null)
            btnQq.setOnClickListener(clickListener);
        if (btnQzone != null)
            btnQzone.setOnClickListener(clickListener);
        if (btnWeibo != null)
            btnWeibo.setOnClickListener(clickListener);
        if (btnWhatsapp != null)
            btnWhatsapp.setOnClickListener(clickListener);
        if (btnMessage != null)
            btnMessage.setOnClickListener(clickListener);
        if (btnLink != null)
            btnLink.setOnClickListener(clickListener);
        if (btnBrowser != null)
            btnBrowser.setOnClickListener(clickListener);
        if (btnHomepage != null)
            btnHomepage.setOnClickListener(clickListener);
        if (btnReport != null)
            btnReport.setOnClickListener(clickListener);
        if (btnCancel != null)
            btnCancel.setOnClickListener(clickListener);
    }

    /**
     * The listener reads this field at click time, so the value in effect when a button is tapped
     * is the one that counts.
     */
    public void setNativeOpen(boolean nativeOpen) {
        this.nativeOpen = nativeOpen;
    }

    /**
     * Entry point after create. It ignores null data and binds the views once. It then either
     * takes a fallback path without showing the popup, or configures every entry and shows the
     * sheet.
     */
    public void show2(ShareData shareData) {
        if (null == shareData) return;
        if (DEBUG) Logger.logDebug(TAG, "show:" + shareData.toJson());
        // Binding is deferred to here because the content views are only needed once a show is
        // requested.
        if (!initialized) {
            bindViews();
        }
        // Stored before the capability checks, so the listener always sees the latest data.
        this.shareInfo = shareData;
        // Without share v2 support the sheet is never shown. If v1 is also missing, the channel
        // rows are hidden and the method returns. With v1, the share through ShareHelper.shareNews
        // runs at once, with an empty string as its third argument.
        if (!NewsSDK.isSupportShareV2()) {
            if (!NewsSDK.isSupportShareV1()) {
                if (layoutTimeline != null)
                    layoutTimeline.setVisibility(View.GONE);
                if (layoutWechat != null)
                    layoutWechat.setVisibility(View.GONE);
                if (layoutQq != null)
                    layoutQq.setVisibility(View.GONE);
                if (layoutQzone != null)
                    layoutQzone.setVisibility(View.GONE);
                if (layoutWeibo != null)
                    layoutWeibo.setVisibility(View.GONE);
                if (layoutWhatsapp != null)
                    layoutWhatsapp.setVisibility(View.GONE);
            } else {
                // Debug-only toast shown just before the fallback share.
                if (DEBUG) Toast.makeText(context, "当前客户端不支持定向分享功能", Toast.LENGTH_SHORT).show();
                ShareHelper.shareNews(context, shareData, "");
            }
            return;
        }
        // each share channel is one bit of the supported share type mask
        int supportShareType = NewsSDK.getSupportShareType();
        if (DEBUG) {
            // Printed in hex so each channel shows up as its own digit.
            Logger.logDebugFormatted(TAG, "shareType: %X", supportShareType);
        }
        // Each channel owns one hex digit of the mask: timeline 0x1, WeChat 0x10, QQ 0x100, QZone
        // 0x1000, Weibo 0x10000 and WhatsApp 0x100000. For a mask of 0x110, 0x110 & 0x1 is 0, so
        // timeline is hidden; WeChat and QQ are shown and the other rows are hidden.
        if (layoutTimeline != null) {
            if ((supportShareType & 0x1) > 0) {
                layoutTimeline.setVisibility(View.VISIBLE);
            } else {
                layoutTimeline.setVisibility(View.GONE);
            }
        }
        if (layoutWechat != null) {
            if ((supportShareType & 0x10) > 0) {
                layoutWechat.setVisibility(View.VISIBLE);
            } else {
                layoutWechat.setVisibility(View.GONE);
            }
        }
        if (layoutQq != null) {
            if ((supportShareType & 0x100) > 0) {
                layoutQq.setVisibility(View.VISIBLE);
            } else {
                layoutQq.setVisibility(View.GONE);
            }
        }
        if (layoutQzone != null) {
            if ((supportShareType & 0x1000) > 0) {
                layoutQzone.setVisibility(View.VISIBLE);
            } else {
                layoutQzone.setVisibility(View.GONE);
            }
        }
        if (layoutWeibo != null) {
            if ((supportShareType & 0x10000) > 0) {
                layoutWeibo.setVisibility(View.VISIBLE);
            } else {
                layoutWeibo.setVisibility(View.GONE);
            }
        }
        if (layoutWhatsapp != null) {
            if ((supportShareType & 0x100000) > 0) {
                layoutWhatsapp.setVisibility(View.VISIBLE);
            } else {
                layoutWhatsapp.setVisibility(View.GONE);
            }
        }
        // The home page entry appears only when the data reports itself complete, and its button
        // image is then loaded from iconUrl.
        if (layoutHome != null) {
            if (shareData.isComplete()) {
                layoutHome.setVisibility(View.VISIBLE);
                loadIcon(shareData.iconUrl);
            } else if (layoutHome != null) {
                layoutHome.setVisibility(View.GONE);
            }
        }
        // The browser entry is hidden only when the SDK app key equals "llq"; any other key shows
        // it.
        if (layoutBrowser != null) {
            if (NewsSDK.getAppKey().equals("llq")) {
                layoutBrowser.setVisibility(View.GONE);
            } else {
                layoutBrowser.setVisibility(View.VISIBLE);
            }
        }
        // The report entry needs a claim URL in the data, because the report tap opens that URL.
        if (layoutReport != null) {
            if (shareData.hasClaimUrl()) {
                layoutReport.setVisibility(View.VISIBLE);
            } else if (layoutReport != null) {
                layoutReport.setVisibility(View.GONE);
            }
        }
        // Shown against the anchor's root view with zero offsets, so the full-window popup covers
        // the screen wherever the anchor sits.
        this.showAtLocation(this.anchorView.getRootView(), Gravity.BOTTOM, 0, 0);
        // The enter animation plays on the sheet root only, so the backdrop does not move.
        final Animation animation = AnimationUtils.loadAnimation(context, R.anim.newssdk_share_dialog_in);
        popupRoot.startAnimation(animation);
    }

    /**
     * Removes the popup at once, with no animation and without setting the dismissing flag.
     */
    public void dismissNow() {
        super.dismiss();
    }

    /**
     * Overrides the default dismiss, so the backdrop tap, the back key and button taps all play
     * the exit animation before removal.
     */
    @Override
    public void dismiss() {
        // Keeps a second tap or back press from restarting the exit animation once it has begun.
        if (isDismissing()) {
            return;
        }

        dismissing = true;
        Animation an = AnimationUtils.loadAnimation(context, R.anim.newssdk_share_dialog_out);
        an.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ShareDialog.this.dismissNow();
                    }
                };
                // The real removal is posted 10 ms later through the handler rather than done
                // inside the animation callback, so it runs after that callback has returned.
                handler.postDelayed(runnable, 10);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        popupRoot.startAnimation(an);
    }

    /**
     * True from the first dismiss call onward for this instance.
     */
    public boolean isDismissing() {
        return dismissing;
    }

    /**
     * Shows the image at url in the home page button through Universal Image Loader. A null url,
     * or a missing button as in the suffix 2 set, makes it a no-op.
     */
    public void loadIcon(String url) {
        if (url == null || btnHomepage == null) {
            return;
        }
        // Any Throwable from building the options or starting the load is swallowed, so a failed
        // icon never stops the sheet from showing.
        try {
            // RoundedBitmapDisplayer with a radius of 360 draws the bitmap with rounded corners.
            DisplayImageOptions options = new DisplayImageOptions.Builder().displayer(
                    new RoundedBitmapDisplayer(360)).build();
            ImageLoader.getInstance().displayImage(url, btnHomepage, options);
            btnHomepage.setVisibility(View.VISIBLE);
        } catch (Throwable e) {
        }
    }

    /**
     * Routes a tap by view id. A share channel first reports the click with a channel-specific ext
     * suffix when the data carries image scene info, then lets the ShareHelper2 result decide
     * whether the sheet closes. Every other branch keeps the default and closes.
     */
    private class ShareClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // Stays true for message, link, browser, home page, report and cancel taps, so those
            // always close the sheet.
            boolean dismiss = true;
            if (v.getId() == R.id.newssdk_sharedialog_button_timeline1
                    || v.getId() == R.id.newssdk_sharedialog_button_timeline2) {
                // Reporting needs the scene fields on image; without them the share still goes
                // ahead, just unreported.
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=weixintimeline");
                }
                // The helper's boolean result replaces the default, so a false return leaves the
                // sheet open.
                dismiss = ShareHelper2.shareToWeChatMoments(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_wechat1
                    || v.getId() == R.id.newssdk_sharedialog_button_wechat2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=weixinfriends");
                }
                dismiss = ShareHelper2.shareToWeChat(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_qq1
                    || v.getId() == R.id.newssdk_sharedialog_button_qq2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=qq");
                }
                dismiss = ShareHelper2.shareToQQ(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_qzone1
                    || v.getId() == R.id.newssdk_sharedialog_button_qzone2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=qzone");
                }
                dismiss = ShareHelper2.shareToQZone(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_weibo1
                    || v.getId() == R.id.newssdk_sharedialog_button_weibo2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=wei_bo");
                }
                dismiss = ShareHelper2.shareToWeibo(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_whatsapp1
                    || v.getId() == R.id.newssdk_sharedialog_button_whatsapp2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=WhatsApp");
                }
                dismiss = ShareHelper2.shareToWhatsApp(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_message1
                    || v.getId() == R.id.newssdk_sharedialog_button_message2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=message");
                }
                // The result of this helper is not used, so the sheet closes after this tap.
                ShareHelper2.shareToMore(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_link1
                    || v.getId() == R.id.newssdk_sharedialog_button_link2) {
                if (shareInfo.image != null) {
                    ReportHelper.reportSceneClickRaw(context, shareInfo.image.scene,
                            shareInfo.image.subscene, shareInfo.image.referScene, shareInfo.image.referSubscene,
                            shareInfo.image.stype, "share", shareInfo.extra,
                            SdkConst.getOpenApiUrl(),
                            shareInfo.image.channel, "&ext=urlshare");
                }
                ShareHelper2.copyLink(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_browser1) {
                ShareHelper2.openInBrowser(context, shareInfo);
            } else if (v.getId() == R.id.newssdk_sharedialog_button_homepage1) {
                // Loads the home URL in the web view if it is still reachable and nativeOpen is
                // false. Otherwise it opens the URL through the activity launcher.
                if (webViewRef != null && webViewRef.get() != null && !nativeOpen) {
                    webViewRef.get().loadUrlWithLog(shareInfo.homeUrl);
                } else {
                    // The bundle carries the scene fields as JSON when image info exists and is
                    // otherwise passed empty.
                    Bundle bundle = new Bundle();
                    if (shareInfo != null && shareInfo.image != null) {
                        SceneCommData commData = new SceneCommData();
                        commData.scene = shareInfo.image.scene;
                        commData.subscene = shareInfo.image.subscene;
                        commData.referScene = shareInfo.image.referScene;
                        commData.referSubscene = shareInfo.image.referSubscene;
                        commData.rootScene = shareInfo.image.rootScene;
                        commData.rootSubscene = shareInfo.image.rootSubscene;
                        commData.stype = shareInfo.image.stype;
                        bundle.putString("extra_key_scene_comm_data", commData.toJsonString());
                    }
                    com.qihoo360.newssdk.view.launch.ActivityLauncher.openUrl(context, shareInfo.homeUrl, bundle);
                }
            } else if (v.getId() == R.id.newssdk_sharedialog_button_report1) {
                // Makes the same choice as the home page branch, but uses the claim URL whose
                // presence made the report entry visible in show2.
                if (webViewRef != null && webViewRef.get() != null && !nativeOpen) {
                    webViewRef.get().loadUrlWithLog(shareInfo.claimUrl);
                } else {
                    Bundle bundle = new Bundle();
                    if (shareInfo != null && shareInfo.image != null) {
                        SceneCommData commData = new SceneCommData();
                        commData.scene = shareInfo.image.scene;
                        commData.subscene = shareInfo.image.subscene;
                        commData.referScene = shareInfo.image.referScene;
                        commData.referSubscene = shareInfo.image.referSubscene;
                        commData.rootScene = shareInfo.image.rootScene;
                        commData.rootSubscene = shareInfo.image.rootSubscene;
                        commData.stype = shareInfo.image.stype;
                        bundle.putString("extra_key_scene_comm_data", commData.toJsonString());
                    }
                    com.qihoo360.newssdk.view.launch.ActivityLauncher.openUrl(context, shareInfo.claimUrl, bundle);
                }
            } else if (v.getId() == R.id.newssdk_sharedialog_button_cancelshare1) {
            } else if (v.getId() == R.id.newssdk_sharedialog_button_cancelshare2) {
            }

            // Goes through the animated dismiss, so a tap made while an exit is already under way
            // has no further effect.
            if (dismiss) {
                ShareDialog.this.dismiss();
            }
        }
    }

    /**
     * Backdrop container that turns a completed back key press into the animated dismiss; every
     * other key uses default dispatch.
     */
    private class KeyDismissLayout extends FrameLayout {

        public KeyDismissLayout(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchKeyEvent(@NonNull KeyEvent event) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                // Is there a state machine?
                if (getKeyDispatcherState() == null) {
                    // Without a dispatcher state the press cannot be tracked, so default handling
                    // applies.
                    return super.dispatchKeyEvent(event);
                }

                // Only the first down event is tracked and consumed; repeats from holding the key
                // fall through to default dispatch.
                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && event.getRepeatCount() == 0) {
                    // Begin tracking keyDown event
                    final KeyEvent.DispatcherState state = getKeyDispatcherState();
                    if (state != null) {
                        state.startTracking(event, ShareDialog.KeyDismissLayout.this);
                    }
                    return true;
                } else if (event.getAction() == KeyEvent.ACTION_UP) {
                    final KeyEvent.DispatcherState state = getKeyDispatcherState();
                    // Dismisses only when the up matches the tracked down and was not canceled, so
                    // a down that began elsewhere does not close the sheet.
                    if (state != null && state.isTracking(event) && !event.isCanceled()) {
                        // Keyup event
                        ShareDialog.this.dismiss();
                        return true;
                    }
                }
                // Back events not handled above, such as repeats or untracked ups, get default
                // dispatch.
                return super.dispatchKeyEvent(event);
            } else {
                return super.dispatchKeyEvent(event);
            }
        }
    }
}
