package com.qihoo360.newssdk.video.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.WindowManager;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Small helpers of the comment and video pages: task cancelling, form parameters, gallery
 * insertion and the full-screen window flag.
 */
public class AsyncTaskHelper {

    /**
     * 取消任务；null 的任务跳过
     */
    public static void cancelTasks(boolean mayInterruptIfRunning, AsyncTask<?, ?, ?>... tasks) {
        if (tasks == null) {
            return;
        }
        for (AsyncTask<?, ?, ?> task : tasks) {
            cancelTask(mayInterruptIfRunning, task);
        }
    }

    public static void cancelTask(boolean mayInterruptIfRunning, AsyncTask<?, ?, ?> task) {
        if (task != null) {
            task.cancel(mayInterruptIfRunning);
        }
    }

    /**
     * Map → 表单参数；值为null的项不发送
     */
    public static List<NameValuePair> encodeParams(Map<String, String> params) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
            }
        }
        return list;
    }

    /**
     * 把图片插入系统相册，并通知媒体扫描
     */
    public static void insertImageToGallery(Context context, String path, String name) {
        try {
            MediaStore.Images.Media.insertImage(context.getContentResolver(), path, name, null);
        } catch (Exception e) {
            // the file is still announced to the media scanner below
        }
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(path))));
    }

    public static void notifyGallery(Context context, String path, String name) {
        insertImageToGallery(context, path, name);
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
