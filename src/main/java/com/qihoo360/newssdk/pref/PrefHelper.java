/*
 * Reads and writes typed preference values through one of two backends, chosen on every call: a
 * host-supplied PrefInterface when NewsSDK reports custom preference support and returns an
 * interface, or otherwise the platform SharedPreferences file named by prefName, opened in private
 * mode. Because the choice is made again on each call, a value written through one backend is not
 * visible through the other if NewsSDK's settings change between calls. Setters on the
 * SharedPreferences path use commit, so they write to disk before returning. Getters fall back to
 * the caller's default whenever no backend answers.
 */
package com.qihoo360.newssdk.pref;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.export.PrefInterface;

import java.util.Map;
import java.util.Set;

public class PrefHelper {

	public static void setString(Context context, String key, String value, String prefName) {
		// The custom branch needs both checks. When support is on but no interface is registered,
		// control falls through to SharedPreferences, not to a no-op.
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			// getPrefInterface is read a second time here. If it returns null now, the write is
			// dropped and the else branch is not tried.
			if (prefInterface != null)
				prefInterface.setString(context, key, value, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putString(key, value);
					// commit is synchronous, so the calling thread waits on disk I/O. Its boolean
					// result is not used.
					editor.commit();
				}
			}
		}
	}

	public static String getString(Context context, String key, String defValue, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getString(context, key, defValue, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getString(key, defValue);
			}
		}
		// Reached only when the interface turned null on the second read, or when
		// getSharedPreferences returned null.
		return defValue;
	}

	public static void setBoolean(Context context, String key, boolean value, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				prefInterface.setBoolean(context, key, value, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putBoolean(key, value);
					editor.commit();
				}
			}
		}
	}

	public static boolean getBoolean(Context context, String key, boolean defValue, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getBoolean(context, key, defValue, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getBoolean(key, defValue);
			}
		}
		// Same fallback rule as getString: the caller's default, for example false, comes back
		// unchanged.
		return defValue;
	}

	public static void setInt(Context context, String key, int value, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				prefInterface.setInt(context, key, value, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putInt(key, value);
					editor.commit();
				}
			}
		}
	}

	public static int getInt(Context context, String key, int defValue, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getInt(context, key, defValue, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getInt(key, defValue);
			}
		}
		return defValue;
	}

	public static void setLong(Context context, String key, long value, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				prefInterface.setLong(context, key, value, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				SharedPreferences.Editor editor = sp.edit();
				if (editor != null) {
					editor.putLong(key, value);
					editor.commit();
				}
			}
		}
	}

	public static long getLong(Context context, String key, long defValue, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getLong(context, key, defValue, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getLong(key, defValue);
			}
		}
		return defValue;
	}

	public static float getFloat(Context context, String key, float defValue, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getFloat(context, key, defValue, prefName);
		} else {
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				return sp.getFloat(key, defValue);
			}
		}
		return defValue;
	}

	/**
	 * On the SharedPreferences path, returns every key in the file in the map's iteration order,
	 * which is not guaranteed. An empty file gives a zero-length array, not null.
	 */
	public static String[] getKeys(Context context, String prefName) {
		if (NewsSDK.isSupportCustomPref() && NewsSDK.getPrefInterface() != null) {
			final PrefInterface prefInterface = NewsSDK.getPrefInterface();
			if (prefInterface != null)
				return prefInterface.getKeys(context, prefName);
		} else {
			String[] ret = null;
			SharedPreferences sp = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
			if (sp != null) {
				Map<String, ?> all = sp.getAll();
				if (all != null) {
					Set<String> keys = all.keySet();
					if (keys != null) {
						// Sized from keys.size(), so the loop fills each slot exactly once. For
						// example, 3 keys fill indexes 0 to 2.
						ret = new String[keys.size()];
						int index = 0;
						for (String key : keys)
							ret[index++] = key;
					}
				}
			}
			return ret;
		}
		// Unlike the typed getters there is no default to return, so callers get null when the
		// interface turned null on the second read.
		return null;
	}

}
