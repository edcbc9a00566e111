/*
 * Sends a news item to one of seven share targets, usually after shortening its link. share() does
 * the main work. It drops calls made within 3 s of the last accepted one, using the static
 * lastShareTime shared by all callers. It stops with a toast when offline and tags video links
 * with a target parameter. It then starts a new thread that asks UpdateChecker for a short link,
 * and the callback picks text and image by target number and item type before calling NewsSDK's
 * share interface or sendToMessage. The public shareTo wrappers check for an installed app before
 * passing a fixed target number, while copyLink and openInBrowser use sd.url directly.
 */
package com.qihoo360.newssdk.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.R;
import com.qihoo360.newssdk.request.UpdateChecker;
import com.qihoo360.newssdk.request2.Request;
import com.qihoo360.newssdk.util.Logger;
import com.qihoo360.newssdk.util.NetworkUtils;
import com.qihoo360.newssdk.util.PackageUtils;

/**
 * Holds only static members and keeps no per-instance state; the throttle timestamp is the one
 * piece of mutable state, shared by every caller in the process.
 */
public class ShareHelper2 {

    /**
     * Read once when the class initializes, so changing the SDK debug setting later has no effect
     * here; it gates every debug log and each toJson serialization below.
     */
    private static final Boolean debug = NewsSDK.isDebug();

    private static final String logTag = ShareHelper2.class.getSimpleName();

    /**
     * Wall-clock milliseconds of the last share that passed the throttle; starting at 0 lets the
     * first call through, and because it is shared, a share to one target blocks a share to any
     * other target for 3 s.
     */
    private static long lastShareTime = 0;

//    本地拼接分享的标题
    public static void share(final Context context, final ShareData shareData, final int shareTarget){
        // The null checks run before the throttle, so a call with a null context or data returns
        // without starting a new 3 s window.
        if (shareData == null || context == null){
            return;
        }

        // ignore repeated shares within 3 seconds
        long currentTime = System.currentTimeMillis();
        // Math.abs also rejects calls when the clock has moved back by less than 3 s; for example,
        // with lastShareTime 10000 a call at 12500 differs by 2500 and is dropped, while one at
        // 13000 differs by 3000 and passes.
        if (Math.abs(currentTime - lastShareTime) < 3000){
            return;
        }
        // The timestamp is stored before the network check, so an attempt that fails for lack of
        // network still blocks further attempts for the next 3 s.
        lastShareTime = currentTime;

        // This check and the toast run on the caller's thread; Toast.makeText throws on a thread
        // without a Looper, and the catch below only logs that failure before returning.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            try {
                Toast.makeText(
                        context,
                        context.getResources().getString(
                                R.string.newssdk_webview_share_network_error),
                        Toast.LENGTH_SHORT).show();
            } catch (Throwable e1) {
                Logger.logStackTrace(logTag);
            }
            return;
        }

        // toJson is only built when debug is on, so release builds skip serializing the share
        // data.
        if (debug) {
            Logger.logDebug(logTag, "share data: " + shareData.toJson());
        }

        // video share urls carry the target channel as a query parameter
        if (isVideo(shareData)) {
            if (!shareData.shareUrl.contains("?")) {
                shareData.shareUrl += "?";
            } else {
                shareData.shareUrl += "&";
            }

            // The URL is changed on the caller's ShareData object, so the tag stays on it after
            // share() returns, and this tagged URL is the one sent to the shortener; targets 4 and
            // 6 and any unknown target all get to=other.
            switch (shareTarget) {
                case 0:
                    shareData.shareUrl += "to=wxpyq";
                    break;
                case 1:
                    shareData.shareUrl += "to=wxhy";
                    break;
                case 2:
                    shareData.shareUrl += "to=qqhy";
                    break;
                case 3:
                    shareData.shareUrl += "to=qqkj";
                    break;
                case 4:
                    shareData.shareUrl += "to=other";
                    break;
                case 5:
                    shareData.shareUrl += "to=duanxin";
                    break;
                case 6:
                    shareData.shareUrl +="to=other";
                    break;
                default:
                    shareData.shareUrl += "to=other";
                    break;
            }

        }

        // The short-link request and the actual share happen off the caller's thread, so share()
        // returns before anything is sent and callers get no result or error back.
        Runnable r = new Runnable() {
            @Override
            public void run() {
                // This catch covers failures while starting the short-link request; errors while
                // choosing or sending content are caught separately inside the callback.
                try {
                    // The long shareUrl is what gets shortened, including any "to=" parameter
                    // added above. Everything sent below uses info.url (or, without one, the long
                    // shareUrl), and the QQ and QZone funny-picture summaries use the long shareUrl.
                    UpdateChecker.checkUpdate(context, shareData.shareUrl,
                            new UpdateChecker.UpdateCallback() {
                                // Runs when UpdateChecker reports back; the thread it runs on is
                                // up to UpdateChecker, and each branch below passes the given
                                // context to the share calls.
                                @Override
                                public void onUpdateResult(Request request,
                                                           UpdateChecker.UpdateInfo info) {
                                    try {
                                        // With no short link (null info) the long shareUrl is
                                        // shared instead.
                                        {
                                            // shortUrl is the only link passed as the URL argument
                                            // in every branch, so a failed shortening still
                                            // produces a working share with the long, possibly
                                            // tagged, link.
                                            String shortUrl = info != null ? info.url : shareData.shareUrl;

                                            // In this dump the last type line is true only when
                                            // type is null or empty, because hasType is true for
                                            // every non-empty type.
                                            if (debug) {
                                                Logger.logDebug(logTag, "************************* share content ****************************");
                                                Logger.logDebug(logTag, "share to                : " + shareTarget);
                                                Logger.logDebug(logTag, "news type : video       : " + isVideo(shareData));
                                                Logger.logDebug(logTag, "news type : duanzi      : " + isJoke(shareData));
                                                Logger.logDebug(logTag, "news type : meinv       : " + isBeauty(shareData));
                                                Logger.logDebug(logTag, "news type : qutu        : " + isFunPic(shareData));
                                                Logger.logDebug(logTag, "news type : zhuanmaye   : " + hasType(shareData));
                                                Logger.logDebug(logTag, "news type : zhuanti     : " + isTopic(shareData));
                                                Logger.logDebug(logTag, "news type : zhongmeihao : " + isMediaHome(shareData));
                                                Logger.logDebug(logTag, "news type : feizhuanmaye: " + (!isJoke(shareData) && !isBeauty(shareData) && !isFunPic(shareData) && !hasType(shareData)));
                                                Logger.logDebug(logTag, "short url               : " + shortUrl);
                                                Logger.logDebug(logTag, "share data              : " + shareData.toJson());
                                                Logger.logDebug(logTag, "************************* share content ****************************");
                                            }
                                            // Inside each target the if-chain order matters:
                                            // hasType matches any non-empty type, so the specific
                                            // types must be tested before it. A video item (type
                                            // "v_sj") has no branch of its own and lands in
                                            // hasType, and the final else is reached only when
                                            // type is null or empty.
                                            switch (shareTarget) {
                                                case 0:
                                                    // Joke items send their content as the text and fall
                                                    // back to the default icon when they have no first
                                                    // image.
                                                    if (isJoke(shareData)){
                                                        if (TextUtils.isEmpty(shareData.firstImageUrl)){
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl,"http://cdn.example/share_icon.png", shareData.content);
                                                        }else {
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl, shareData.firstImageUrl, shareData.content );
                                                        }

                                                    }else if (isFunPic(shareData)){
                                                        // Fun-picture items use a fixed text when the title
                                                        // is empty, and they always pass firstImageUrl even
                                                        // if it is empty.
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl, shareData.firstImageUrl,"有新槽点，小伙伴们速来围观！");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl, shareData.firstImageUrl, shareData.title);
                                                        }
                                                    }else if (isBeauty(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl, shareData.firstImageUrl,"美女福利速来围观");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                    shortUrl, shareData.firstImageUrl,shareData.title);
                                                        }
                                                    }else if (isTopic(shareData)){
                                                        // The topic, media-home and other typed branches
                                                        // here all send the title with the first image; only
                                                        // the empty-type fallback below swaps in the default
                                                        // icon.
                                                        NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title);
                                                    }else if (isMediaHome(shareData)){
                                                        NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title);
                                                    }else if (hasType(shareData)){
                                                        NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title);
                                                    }else
                                                    {
                                                        // Items with no type always use the default icon,
                                                        // even when firstImageUrl is set.
                                                        NewsSDK.getShareInterface().doShareToTimeline(context,
                                                                shortUrl,"http://cdn.example/share_icon.png",shareData.title);
                                                    }
                                                    break;
                                                case 1:
                                                    // doShareToWechat takes the URL, image, title and
                                                    // description. The joke, fun-picture and beauty
                                                    // branches use one fixed title string and put the
                                                    // item text in the description, with a bracketed tag
                                                    // prefixed for fun pictures and beauty.
                                                    if (isJoke(shareData)){
                                                        if (TextUtils.isEmpty(shareData.firstImageUrl)){
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl, "http://cdn.example/share_icon.png","今日爆点", shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点",shareData.content);
                                                        }
                                                    }else if (isFunPic(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点","【趣图】有新槽点，小伙伴们速来围观！");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点","【趣图】" + shareData.title);
                                                        }
                                                    }else if (isBeauty(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点","美女福利速来围观！");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点","【美女】" + shareData.title);
                                                        }
                                                    }else if (isMediaHome(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWechat(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (isTopic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWechat(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (hasType(shareData)){
                                                        // A non-empty source name is wrapped in brackets
                                                        // before the title; for example, from "Src" and
                                                        // title "Hello" give the title "【Src】Hello".
                                                        if (TextUtils.isEmpty(shareData.from)){
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWechat(context,
                                                                    shortUrl,shareData.firstImageUrl,"【" + shareData.from + "】" + shareData.title, shareData.content);
                                                        }
                                                    }else {
                                                        // Untyped items send the title with an empty
                                                        // description and the default icon.
                                                        NewsSDK.getShareInterface().doShareToWechat(context,
                                                                shortUrl,"http://cdn.example/share_icon.png",shareData.title,"");
                                                    }
                                                    break;
                                                // The QQ branches take the same argument order as
                                                // WeChat but differ in detail. Fun pictures put the
                                                // title in the title slot and the long shareUrl in
                                                // the description, and jokes use the fixed title
                                                // with content.
                                                case 2:
                                                    if (isJoke(shareData)){
                                                        if (TextUtils.isEmpty(shareData.firstImageUrl)){
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,"http://cdn.example/share_icon.png","今日爆点",shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点",shareData.content);
                                                        }
                                                    }else if (isFunPic(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,"有新槽点，小伙伴们速来围观！",shareData.shareUrl);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title, shareData.shareUrl);
                                                        }
                                                    }else if (isBeauty(shareData)){
                                                        // With an empty title, beauty items put the short
                                                        // link inside the title text itself and leave the
                                                        // description empty.
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,"美女福利速来围观" + shortUrl,"");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title,"");
                                                        }
                                                    }else if (isMediaHome(shareData)){
                                                        NewsSDK.getShareInterface().doShareToQQ(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (isTopic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToQQ(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (hasType(shareData)){
                                                        if (TextUtils.isEmpty(shareData.from)){
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQQ(context,
                                                                    shortUrl,shareData.firstImageUrl,"【" + shareData.from + "】" + shareData.title, shareData.content);
                                                        }
                                                    }else {
                                                        NewsSDK.getShareInterface().doShareToQQ(context,
                                                                shortUrl,"http://cdn.example/share_icon.png",shareData.title,"");
                                                    }
                                                    break;
                                                // The QZone branches repeat the QQ argument choices
                                                // for each type, calling doShareToQZone instead.
                                                case 3:
                                                    if (isJoke(shareData)){
                                                        if (TextUtils.isEmpty(shareData.firstImageUrl)){
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,"http://cdn.example/share_icon.png","今日爆点",shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,"今日爆点",shareData.content);
                                                        }
                                                    }else if (isFunPic(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,"有新槽点，小伙伴们速来围观！",shareData.shareUrl);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title, shareData.shareUrl);
                                                        }
                                                    }else if (isBeauty(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,"美女福利速来围观" + shortUrl,"");
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title,"");
                                                        }
                                                    }else if (isMediaHome(shareData)){
                                                        NewsSDK.getShareInterface().doShareToQZone(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (isTopic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToQZone(context,
                                                                shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                    }else if (hasType(shareData)){
                                                        if (TextUtils.isEmpty(shareData.from)){
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,shareData.title, shareData.content);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToQZone(context,
                                                                    shortUrl,shareData.firstImageUrl,"【" + shareData.from + "】" + shareData.title, shareData.content);
                                                        }
                                                    }else {
                                                        NewsSDK.getShareInterface().doShareToQZone(context,
                                                                shortUrl,"http://cdn.example/share_icon.png",shareData.title,"");
                                                    }
                                                    break;
                                                case 4:
                                                    if (isJoke(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                "",shareData.content + shortUrl);
                                                    }else if (isFunPic(shareData)){
                                                        if (TextUtils.isEmpty(shareData.title)){
                                                            NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                    shareData.firstImageUrl,"有新槽点，小伙伴们速来围观！" + shortUrl);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                    shareData.firstImageUrl,shareData.title + shortUrl);
                                                        }
                                                    }else if (isBeauty(shareData)){
                                                        // Beauty items ignore the title here and always send
                                                        // the fixed text followed by the short link.
                                                        NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                shareData.firstImageUrl,"美女福利，小伙伴们速来围观！" + shortUrl);
                                                    }else if (isMediaHome(shareData)){
                                                        // Media-home items join title and content with a
                                                        // full-width colon before the link.
                                                        NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                "",shareData.title + "：" + shareData.content + shortUrl);
                                                    }else if (isTopic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                "",shareData.title + shortUrl);
                                                    }else if (hasType(shareData)){
                                                        if (TextUtils.isEmpty(shareData.from)){
                                                            NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                    "",shareData.title + shortUrl);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                    "","【" + shareData.from + "】" + shareData.title + shortUrl);
                                                        }
                                                    }else {
                                                        NewsSDK.getShareInterface().doShareToWeibo(context,
                                                                "",shareData.title + shortUrl);
                                                    }
                                                    break;
                                                // Target 5 is plain SMS through sendToMessage, so no
                                                // image is sent. The fun-picture and beauty texts
                                                // ignore the title and use fixed wording before the
                                                // link.
                                                case 5:
                                                    if (isJoke(shareData)){
                                                        sendToMessage(context,shareData.content + shortUrl);
                                                    }else if (isFunPic(shareData)){
                                                        sendToMessage(context,"分享一个#新槽点#：点击查看图片" + shortUrl);
                                                    }else if (isBeauty(shareData)){
                                                        sendToMessage(context, "分享一个#美女福利#：点击查看图片" + shortUrl);
                                                    }else if (isMediaHome(shareData)){
                                                        sendToMessage(context,shareData.title + "：" + shareData.content + shortUrl);
                                                    }else if (isTopic(shareData)){
                                                        sendToMessage(context,shareData.title + shortUrl);
                                                    }else if (hasType(shareData)){
                                                        if (!TextUtils.isEmpty(shareData.from)){
                                                            sendToMessage(context,"【" + shareData.from + "】" + shareData.title + shortUrl);
                                                        }else{
                                                            sendToMessage(context,shareData.title + shortUrl);
                                                        }
                                                    }else {
                                                        sendToMessage(context,shareData.title + shortUrl);
                                                    }
                                                    break;
                                                // doShareToWhatsapp takes only a URL and a text,
                                                // with no image argument; the text choices follow
                                                // the Weibo ones but keep the link as a separate
                                                // argument.
                                                case 6:
                                                    if (isJoke(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl,shareData.content);
                                                    }else if (isFunPic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl,"分享一个#新槽点#：点击查看图片");
                                                    }else if (isBeauty(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl,"美女福利，小伙伴们速来围观！");
                                                    }else if (isMediaHome(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl, shareData.title + "：" + shareData.content);
                                                    }else if (isTopic(shareData)){
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl, shareData.title);
                                                    }else if (hasType(shareData)){
                                                        if (TextUtils.isEmpty(shareData.from)){
                                                            NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                    shortUrl, shareData.title);
                                                        }else{
                                                            NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                    shortUrl, "【" + shareData.from + "】" + shareData.title);
                                                        }
                                                    }else {
                                                        NewsSDK.getShareInterface().doShareToWhatsapp(context,
                                                                shortUrl, shareData.title);
                                                    }
                                                    break;
                                                // An unknown target sends nothing here, even though
                                                // the video tag and the short-link request were
                                                // still made for it.
                                                default:
                                                    break;
                                            }
                                        }
                                    } catch (Throwable e) {
                                        // Any error while building or sending the share is logged
                                        // and swallowed, so the user gets no feedback.
                                        Logger.logStackTrace(logTag);
                                    }
                                }

                            });
                } catch (Throwable e) {
                    // Failures while starting the request are also only logged.
                    Logger.logStackTrace(logTag);
                }
            }
        };
        // Each call that passes the throttle and network checks starts its own new thread.
        new Thread(r).start();
    }

    /**
     * The boolean only reports whether the install check passed. share() may still drop the
     * request because of the throttle or missing network.
     */
    public static boolean shareToWeChatMoments(Context context, ShareData sd) {

        // The install check and its toast run on the caller's thread before share() applies its
        // own throttle and network checks.
        if (isWeChatInstalled(context)) {
            share(context, sd, 0);
            return true;
        } else {
            Toast.makeText(context, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Same install check as the moments variant, but sends with target 1.
     */
    public static boolean shareToWeChat(Context context, ShareData sd) {
        if (isWeChatInstalled(context)) {
            share(context, sd, 1);
            return true;
        } else {
            Toast.makeText(context, "尚未安装微信，请先安装微信", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Requires the QQ package and sends with target 2.
     */
    public static boolean shareToQQ(Context context, ShareData sd) {
        if (isQQInstalled(context)) {
            share(context, sd, 2);
            return true;
        } else {
            Toast.makeText(context, "尚未安装QQ，请先安装QQ", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Passes if either the QZone or the QQ package is installed, so the toast appears only when
     * both are missing.
     */
    public static boolean shareToQZone(Context context, ShareData sd) {
        if (isQZoneInstalled(context) || isQQInstalled(context)) {
            share(context, sd, 3);
            return true;
        } else {
            Toast.makeText(context, "尚未安装QQ空间，请先安装QQ空间", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * No install check is made, so this always returns true; share() may still drop the request
     * silently.
     */
    public static boolean shareToWeibo(Context context, ShareData sd) {
        share(context, sd, 4);
        return true;
    }

    /**
     * Requires the WhatsApp package and sends with target 6.
     */
    public static boolean shareToWhatsApp(Context context, ShareData sd) {
        if (isWhatsAppInstalled(context)) {
            share(context, sd, 6);
            return true;
        } else {
            Toast.makeText(context, "尚未安装WhatsApp，请先安装WhatsApp", Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * Uses target 5, which the callback turns into an SMS through sendToMessage, and returns
     * nothing to the caller.
     */
    public static void shareToMore(Context context, ShareData sd) {
        share(context, sd, 5);
    }


    /*
     * 短信分享
     */
    public static void sendToMessage(Context context, String body) {

        if (debug) {
            Logger.logDebug(logTag, "sendToMessage" + body);
        }

        try {
            // An "smsto:" URI with no number opens the message composer with no recipient, and the
            // sms_body extra fills in the text.
            Uri smsToUri = Uri.parse("smsto:");
            Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", body);
            // FLAG_ACTIVITY_NEW_TASK is needed when the context is not an Activity, as with an
            // application context; without it startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Throwable e) {
            // Failures such as no app handling the SMS intent are swallowed; the stack trace is
            // logged only in debug builds.
            if (debug) {
                Logger.logStackTrace(logTag);
            }
        }
    }

    /**
     * All the type tests below share one pattern: a null item or an empty type gives false, and
     * the rest is an exact, case-sensitive match on one type string.
     */
    private static boolean isVideo(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("v_sj");
    }

    private static boolean isJoke(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("joke");
    }

    private static boolean isBeauty(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("beauty");
    }

    private static boolean isFunPic(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("funpic");
    }

    /**
     * Returns true for any non-empty type, including the specific ones above, which is why every
     * branch chain in share() tests it last.
     */
    private static boolean hasType(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return true;
    }

    private static boolean isTopic(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("topic");
    }

    private static boolean isMediaHome(ShareData sd) {
        if (sd == null) {
            return false;
        }
        if (TextUtils.isEmpty(sd.type)) {
            return false;
        }
        return sd.type.equals("mediahome");
    }


    /**
     * Each install check passes a fixed package name to PackageUtils; the wrappers above use the
     * results to decide whether to call share().
     */
    public static boolean isWeChatInstalled(final Context context) {
        return PackageUtils.isAppInstalled(context, "com.tencent.mm");
    }

    public static boolean isQQInstalled(final Context context) {
        return PackageUtils.isAppInstalled(context, "com.tencent.mobileqq");
    }

    /**
     * Used only together with the QQ check by shareToQZone.
     */
    public static boolean isQZoneInstalled(final Context context) {
        return PackageUtils.isAppInstalled(context, "com.qzone");
    }

    public static boolean isWhatsAppInstalled(final Context context) {
        return PackageUtils.isAppInstalled(context, "com.whatsapp");
    }

    public static void copyLink(Context context, ShareData sd) {
        // sd is used outside the try block when debug is on, so callers pass a non-null item.
        if (debug) {
            Logger.logDebug(logTag, "copyLink" + sd.toJson());
        }

        try {
            // Copies sd.url, not the shareUrl that share() shortens and tags, and skips the
            // throttle and network checks.
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText(null, sd.url);
            cm.setPrimaryClip(clip);
            // The success toast comes after setPrimaryClip, so any failure earlier in the block
            // skips the toast and is ignored without a log.
            Toast.makeText(context, "复制成功", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            // ignore
        }
    }

    public static void openInBrowser(Context context, ShareData sd) {
        // As in copyLink, sd is used before the try block when debug is on.
        if (debug) {
            Logger.logDebug(logTag, "openInBrowser" + sd.toJson());
        }

        try {
            Intent intent = new Intent();
            // This action string equals Intent.ACTION_VIEW, so the system picks any app that
            // handles sd.url, usually a browser.
            intent.setAction("android.intent.action.VIEW");
            Uri url = Uri.parse(sd.url);
            intent.setData(url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // NEW_TASK lets a non-Activity context start the viewer; a missing handler or
            // unparsable URL is swallowed by the catch below.
            context.startActivity(intent);
        } catch (Throwable e) {
            // ignore
        }
    }

}
