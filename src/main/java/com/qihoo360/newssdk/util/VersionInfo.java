/*
 * Returns the app's versionName from the PackageManager. A null name becomes "", and a failed
 * lookup also gives "" after logging the exception with tag VersionInfo.
 */
package com.qihoo360.newssdk.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public class VersionInfo {
	public static String getVersionName(Context ctx) {
		String versionName = "";
		try {
			versionName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
			if (TextUtils.isEmpty(versionName)) {
				versionName = "";
			}
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}
}
