/*
 * Declares three ways to open a screen, by class name, by URL in a web view, or by plugin URL,
 * each returning a boolean result.
 */
package com.qihoo360.newssdk.export;

import android.content.Context;
import android.os.Bundle;

/**开启Activity的接口
 * 
 * 
 */

public interface StartActivityInterface {
    public boolean startActivity(Context context, String packageName, String className, Bundle bundle);
    public boolean startWebViewActivity(Context context, String packageName, String url, Bundle bundle);
    public boolean startPlugin(Context context, String url, Bundle bundle);
}
