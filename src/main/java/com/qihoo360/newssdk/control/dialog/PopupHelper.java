/*
 * Shows a ConfirmDialog for a news item described by a JSON string and reports the user's choice
 * by broadcast rather than by a callback. Confirm sends ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK
 * and cancel sends the CANCEL action, each carrying the news id as a long under KEY_NEWS_ID.
 */
package com.qihoo360.newssdk.control.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.qihoo360.newssdk.NewsSDK;

import org.json.JSONObject;

public class PopupHelper {

    // 弹出确认框（无输入）
    public static boolean showConfirmPopup(Context context, View parentView, long newsId, String showWindowInfoStr) {
        // 解析详细数据
        try {
            JSONObject showWindowInfoJson = new JSONObject(showWindowInfoStr);
            // optString returns an empty string for a missing key, so an absent title or body
            // shows as blank text instead of failing.
            String title = showWindowInfoJson.optString("title");
            String body = showWindowInfoJson.optString("body");

            // 创建对话框
            final long newsId_ = newsId;
            ConfirmDialog window = new ConfirmDialog(context, title, body, new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm() {
                    // 向外应用发出确认广播
                    Intent i = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_OK");
                    Bundle b = new Bundle();
                    b.putLong("KEY_NEWS_ID", newsId_);
                    i.putExtras(b);
                    Context context2 = NewsSDK.getContext();
                    if (context2 != null) {
                        // Only receivers holding the package's NEWS_SDK_BROADCAST permission get
                        // this. If the SDK context is null, the choice is not reported at all.
                        context2.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
                    }
                }

                @Override
                public void onCancel() {
                    // 向外应用发出取消广播
                    Intent i = new Intent("ACTION_QIHOO_NEWSDK_SHOW_NEWS_IN_VIEW_CANCEL");
                    Bundle b = new Bundle();
                    b.putLong("KEY_NEWS_ID", newsId_);
                    i.putExtras(b);
                    Context context2 = NewsSDK.getContext();
                    if (context2 != null) {
                        context2.sendBroadcast(i, NewsSDK.getPkgName() + ".permission.NEWS_SDK_BROADCAST");
                    }
                }
            });

            // 显示对话框
            window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            // Returns true only when parsing, construction and showAtLocation all succeed. Any
            // exception, such as one from malformed JSON, yields false.
            return true;
        } catch (Exception e) {
        }

        return false;
    }

}
