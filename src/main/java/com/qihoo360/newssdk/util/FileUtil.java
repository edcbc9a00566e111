package com.qihoo360.newssdk.util;

import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Paths for photos taken by the camera for a web page's file upload.
 */
public class FileUtil {

    /**
     * 相机照片的保存路径：公共图片目录下以时间戳命名的jpg
     */
    public static String createPhotoPath() {
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return new File(dir, System.currentTimeMillis() + ".jpg").getAbsolutePath();
    }

    public static String newCameraImagePath() {
        return createPhotoPath();
    }

    public static Uri pathToUri(String path) {
        return Uri.fromFile(new File(path));
    }

    public static Uri getUriForPath(String path) {
        return pathToUri(path);
    }
}
