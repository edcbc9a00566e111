/*
 * Turns a JSON action description into an Android launch: an activity by component, a service, a
 * plugin through the SDK's start interface, a browser URL, an installed app's launcher entry, or a
 * deep link. Each of the three public entry points reads the same "type" and "arg0".."arg7" fields
 * and builds an Intent. Each fills its extras by handing every non-empty arg to applyExtras, which
 * offers the string to four typed parsers that each accept only "tag|key|value" with their own
 * tag. The entry points differ in the template put into plugin bundles, and in whether the service
 * and "default-launcher-no-args" types and a deep-link fallback to a package's launcher are
 * handled. All three return false for empty input, malformed JSON, a missing type or any
 * exception. After parsing, only their deep-link branches can report false.
 */
package com.qihoo360.newssdk.view.action;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;

import com.qihoo360.newssdk.NewsSDK;
import com.qihoo360.newssdk.ad.nativead.ActivityTemplate;
import com.qihoo360.newssdk.ad.nativead.AppTemplate;
import com.qihoo360.newssdk.ad.nativead.MvTemplate;
import com.qihoo360.newssdk.advert.Ad;
import com.qihoo360.newssdk.c.a.a.app.AppItem;
import com.qihoo360.newssdk.export.StartActivityInterface;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public class IntentLauncher {
    private static final boolean debug = NewsSDK.isDebug();

	/**
	 * Handles a description for an ActivityTemplate. This variant does nothing for the service
	 * type and has no deep-link fallback. A true result means the description was accepted, not
	 * that anything started: unknown types, and known types missing a required arg, also return
	 * true.
	 */
	public static boolean handleIntentAction(Context context, String intentDesc, ActivityTemplate template) {
        if (TextUtils.isEmpty(intentDesc)) {
            return false;
        }
        try {
        	// new JSONObject throws on malformed text, and the catch at the bottom maps that to
        	// false.
        	JSONObject jsonLink = new JSONObject(intentDesc);
	        String type = jsonLink.optString("type");
	        if (TextUtils.isEmpty(type)) {
	            return false;
	        }
	        // optString yields an empty string for an absent key, so each arg is either its text
	        // or empty and never null; every emptiness check below relies on that.
	        String arg0 = jsonLink.optString("arg0");
	        String arg1 = jsonLink.optString("arg1");
	        String arg2 = jsonLink.optString("arg2");
	        String arg3 = jsonLink.optString("arg3");
	        String arg4 = jsonLink.optString("arg4");
	        String arg5 = jsonLink.optString("arg5");
	        String arg6 = jsonLink.optString("arg6");
	        String arg7 = jsonLink.optString("arg7");

	        // Types are matched exactly and case-sensitively. The two broadcast types are
	        // recognized and return true without sending anything.
	        if (type.equals("local-broadcast-process-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("broadcast-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("activity-intent-custom-extra")) {
	            // The component needs both a package (arg0) and a class name (arg1); missing
	            // either still counts as handled.
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            // NEW_TASK lets startActivity work from a non-Activity context such as the
	            // application context.
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                // Every non-empty arg is offered to applyExtras in the order arg0..arg7. Plain
	                // strings without the "tag|key|value" shape, such as the package and class
	                // names, add nothing. A key repeated in a later arg overwrites the earlier
	                // value.
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            // For example, arg0 "com.example", arg1 "com.example.Main" and arg2 "int|page|2"
	            // give an explicit intent for that class with the Integer extra page=2.
	            intent.setComponent(new ComponentName(arg0, arg1));
	            // With a null context the intent is built but dropped, and the method still
	            // returns true.
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("service-intent-custom-extra")) {
	        	// services are not started for this template type
	        } else if (type.equals("plugin-intent-custom-extra")) {
	            // arg0 names the plugin passed to startPlugin. arg1 must also be non-empty,
	            // although in this branch it only feeds extras.
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            // The plugin is started through NewsSDK's StartActivityInterface rather than with
	            // this intent, so the extras are copied into a fresh Bundle. If no interface is
	            // registered, nothing launches and true is still returned.
	            if (context != null) {
	                final StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
	                if (startActivityInterface != null) {
	                    Bundle bundle = new Bundle();
	                    if (intent.getExtras() != null) {
	                        bundle.putAll(intent.getExtras());
	                    }
	                    // The template JSON is put after the copied extras, so it replaces any
	                    // arg-supplied extra with the same key. A null template makes this call
	                    // throw, which the catch turns into false.
	                    bundle.putString("extra_key_initial_template", template.toJsonString());
	                    startActivityInterface.startPlugin(context, arg0, bundle);
	                }
	            }
	        } else if (type.equals("default-browser-url")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            String url = arg0;
	            // A VIEW action with the URL as data lets the system choose the handling app. If
	            // no activity matches, startActivity throws and the catch returns false.
	            intent.setAction("android.intent.action.VIEW");
	            Uri content_url = Uri.parse(url);
	            intent.setData(content_url);
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("default-launcher-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                // getLaunchIntentForPackage looks up the main launcher entry of the package
	                // named by arg0.
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                // This uses setFlags rather than addFlags, so any flags already on the launch
	                // intent are replaced by this set.
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                // Without a context there is no package manager, so the action is dropped but
	                // still reported as handled.
	                return true;
	            }
	            if (!TextUtils.isEmpty(arg0)) {
	                // Extras are layered onto the app's own launch intent in the same arg order as
	                // in the activity branch, so later keys win.
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            context.startActivity(intent);
	        } else if (type.equals("default-launcher-intent")) {
	            // This is the same launch as the custom-extra type but without extras; arg1..arg7
	            // are ignored.
	            if (TextUtils.isEmpty(arg0)) {
	            	return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	            	return true;
	            }
	            context.startActivity(intent);
	        } else if (type.equals("deeplink")) {
	            // Unlike the other types, a deep link with no URL or no context reports false, so
	            // the caller can tell that nothing opened.
	            if (TextUtils.isEmpty(arg0)) {
	                return false;
	            }
	            if (context == null) {
	                return false;
	            }
	            String url = arg0;
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            intent.setAction("android.intent.action.VIEW");
	            Uri content_url = Uri.parse(url);
	            intent.setData(content_url);

	            // only open the link when some activity can handle it
	            PackageManager packageManager = context.getPackageManager();
	            // MATCH_DEFAULT_ONLY counts only activities declaring CATEGORY_DEFAULT, which are
	            // the ones an implicit startActivity can reach. A non-empty list therefore means a
	            // handler exists for this URI.
	            List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	            if (null != resolves && resolves.size() > 0) {
	                context.startActivity(intent);
	                return true;
	            }
	            // No handler exists, so false is returned without starting anything.
	            return false;
	        }
		} catch (Exception e1) {
			return false;
		}
        // Every branch that does not return early reaches this line, including types not listed
        // above.
        return true;
    }
	
	/**
	 * A variant for an MvTemplate that also starts services, launches the Ad's package for
	 * "default-launcher-no-args", and falls back from an unopenable deep link to that package's
	 * launcher. The ad may be null; only the two ad-based paths read it.
	 */
	public static boolean handleIntentActionWithFallback(Context context, String intentDesc, MvTemplate template, Ad ad) {
        if (TextUtils.isEmpty(intentDesc)) {
            return false;
        }
        try {
        	JSONObject jsonLink = new JSONObject(intentDesc);
	        String type = jsonLink.optString("type");
	        if (TextUtils.isEmpty(type)) {
	            return false;
	        }
	        String arg0 = jsonLink.optString("arg0");
	        String arg1 = jsonLink.optString("arg1");
	        String arg2 = jsonLink.optString("arg2");
	        String arg3 = jsonLink.optString("arg3");
	        String arg4 = jsonLink.optString("arg4");
	        String arg5 = jsonLink.optString("arg5");
	        String arg6 = jsonLink.optString("arg6");
	        String arg7 = jsonLink.optString("arg7");

	        // Parsing and the shared branches behave as in handleIntentAction, except that plugin
	        // bundles carry this MvTemplate.
	        if (type.equals("local-broadcast-process-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("broadcast-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("activity-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            intent.setComponent(new ComponentName(arg0, arg1));
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("service-intent-custom-extra")) {
	        	// A service needs an explicit component from arg0 and arg1; an empty one is still
	        	// reported as handled.
	        	if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	        		return true;
	        	}
	        	// No NEW_TASK flag is added here, because task flags apply only to activity
	        	// starts.
	        	Intent intent = new Intent();
	        	if (!TextUtils.isEmpty(arg0)) {
	        		applyExtras(intent, arg0);
	        	}
	        	if (!TextUtils.isEmpty(arg1)) {
	        		applyExtras(intent, arg1);
	        	}
	        	if (!TextUtils.isEmpty(arg2)) {
	        		applyExtras(intent, arg2);
	        	}
	        	if (!TextUtils.isEmpty(arg3)) {
	        		applyExtras(intent, arg3);
	        	}
	        	if (!TextUtils.isEmpty(arg4)) {
	        		applyExtras(intent, arg4);
	        	}
	        	if (!TextUtils.isEmpty(arg5)) {
	        		applyExtras(intent, arg5);
	        	}
	        	if (!TextUtils.isEmpty(arg6)) {
	        		applyExtras(intent, arg6);
	        	}
	        	if (!TextUtils.isEmpty(arg7)) {
	        		applyExtras(intent, arg7);
	        	}
	        	intent.setComponent(new ComponentName(arg0, arg1));
	        	if (context != null) {
	        		// The ComponentName returned by startService is not inspected, so the result
	        		// stays true unless the call throws, in which case the catch gives false.
	        		context.startService(intent);
	        	}
	        } else if (type.equals("plugin-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            if (context != null) {
	                final StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
	                if (startActivityInterface != null) {
	                    Bundle bundle = new Bundle();
	                    if (intent.getExtras() != null) {
	                        bundle.putAll(intent.getExtras());
	                    }
	                    // The key is the same as in the other variants, so a receiving plugin
	                    // reads the template from the same place whichever entry point ran.
	                    bundle.putString("extra_key_initial_template", template.toJsonString());
	                    startActivityInterface.startPlugin(context, arg0, bundle);
	                }
	            }
	        } else if (type.equals("default-browser-url")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            String url = arg0;
	            intent.setAction("android.intent.action.VIEW");
	            Uri content_url = Uri.parse(url);
	            intent.setData(content_url);
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("default-launcher-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                // The package comes from arg0 here; the no-args type below takes it from the
	                // Ad instead.
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            context.startActivity(intent);
	        } else if (type.equals("default-launcher-intent")) {
	            // This launch applies no extras, so only arg0 matters.
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            context.startActivity(intent);
	        } else if (type.equals("default-launcher-no-args")) {
	            // The package comes from the Ad rather than from any arg. A null Ad or an empty
	            // pkgName is accepted and does nothing.
	            if (ad == null || TextUtils.isEmpty(ad.pkgName)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(ad.pkgName);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            context.startActivity(intent);
	        } else if (type.equals("deeplink")) {
	            // A missing URL or context does not return here; control skips straight to the
	            // fallback below.
	            if (!TextUtils.isEmpty(arg0) && context != null) {
	                String url = arg0;
	                Intent intent = new Intent();
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction("android.intent.action.VIEW");
	                Uri content_url = Uri.parse(url);
	                intent.setData(content_url);

	                // only open the link when some activity can handle it
	                PackageManager packageManager = context.getPackageManager();
	                List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	                if (null != resolves && resolves.size() > 0) {
	                    context.startActivity(intent);
	                    // Returning here keeps the fallback from also launching the app after the
	                    // link has opened.
	                    return true;
	                }
	            }
	            // fall back to launching the ad's app
	            if (ad == null || TextUtils.isEmpty(ad.pkgName)) {
	                // With no package to fall back to, false tells the caller that neither target
	                // opened.
	                return false;
	            }
	            if (context == null) {
	                return false;
	            }
	            Intent fallbackIntent = null;
	            fallbackIntent = context.getPackageManager().getLaunchIntentForPackage(ad.pkgName);
	            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            context.startActivity(fallbackIntent);
	        } 
		} catch (Exception e1) {
			return false;
		}
    	// Reached after a fallback launch and by every non-returning branch, including unknown
    	// types.
    	return true;
    }
	
	/**
	 * Follows the same flow as the MvTemplate variant, but puts an AppTemplate into plugin
	 * bundles. It uses AppItem.pkgName in place of the Ad's package, both for the no-args launch
	 * and for the deep-link fallback. appItem may be null; only those two paths read it.
	 */
	public static boolean handleIntentActionWithLaunchInfo(Context context, String intentDesc, AppTemplate template, AppItem appItem) {
        if (TextUtils.isEmpty(intentDesc)) {
            return false;
        }
        try {
        	JSONObject jsonLink = new JSONObject(intentDesc);
	        String type = jsonLink.optString("type");
	        if (TextUtils.isEmpty(type)) {
	            return false;
	        }
	        String arg0 = jsonLink.optString("arg0");
	        String arg1 = jsonLink.optString("arg1");
	        String arg2 = jsonLink.optString("arg2");
	        String arg3 = jsonLink.optString("arg3");
	        String arg4 = jsonLink.optString("arg4");
	        String arg5 = jsonLink.optString("arg5");
	        String arg6 = jsonLink.optString("arg6");
	        String arg7 = jsonLink.optString("arg7");
	        
	        // Each type string and arg rule below matches handleIntentActionWithFallback, so a
	        // description behaves alike in both.
	        if (type.equals("local-broadcast-process-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("broadcast-custom-extra")) {
	            // accepted without any action
	        } else if (type.equals("activity-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            intent.setComponent(new ComponentName(arg0, arg1));
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("service-intent-custom-extra")) {
	        	// As with the other component types, both arg0 and arg1 are required; otherwise
	        	// the service is not started but true is returned.
	        	if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	        		return true;
	        	}
	        	Intent intent = new Intent();
	        	if (!TextUtils.isEmpty(arg0)) {
	        		applyExtras(intent, arg0);
	        	}
	        	if (!TextUtils.isEmpty(arg1)) {
	        		applyExtras(intent, arg1);
	        	}
	        	if (!TextUtils.isEmpty(arg2)) {
	        		applyExtras(intent, arg2);
	        	}
	        	if (!TextUtils.isEmpty(arg3)) {
	        		applyExtras(intent, arg3);
	        	}
	        	if (!TextUtils.isEmpty(arg4)) {
	        		applyExtras(intent, arg4);
	        	}
	        	if (!TextUtils.isEmpty(arg5)) {
	        		applyExtras(intent, arg5);
	        	}
	        	if (!TextUtils.isEmpty(arg6)) {
	        		applyExtras(intent, arg6);
	        	}
	        	if (!TextUtils.isEmpty(arg7)) {
	        		applyExtras(intent, arg7);
	        	}
	        	intent.setComponent(new ComponentName(arg0, arg1));
	        	if (context != null) {
	        		// The call runs only with a context, and any exception it throws goes to the
	        		// catch and yields false.
	        		context.startService(intent);
	        	}
	        } else if (type.equals("plugin-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0) || TextUtils.isEmpty(arg1)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            if (context != null) {
	                final StartActivityInterface startActivityInterface = NewsSDK.getStartActivityInterface();
	                if (startActivityInterface != null) {
	                    Bundle bundle = new Bundle();
	                    if (intent.getExtras() != null) {
	                        bundle.putAll(intent.getExtras());
	                    }
	                    // The AppTemplate's JSON is stored under the shared key after the arg
	                    // extras, so it overrides an extra with the same key.
	                    bundle.putString("extra_key_initial_template", template.toJsonString());
	                    startActivityInterface.startPlugin(context, arg0, bundle);
	                }
	            }
	        } else if (type.equals("default-browser-url")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = new Intent();
	            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	            String url = arg0;
	            intent.setAction("android.intent.action.VIEW");
	            Uri content_url = Uri.parse(url);
	            intent.setData(content_url);
	            if (context != null) {
	                context.startActivity(intent);
	            }
	        } else if (type.equals("default-launcher-intent-custom-extra")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            if (!TextUtils.isEmpty(arg0)) {
	                applyExtras(intent, arg0);
	            }
	            if (!TextUtils.isEmpty(arg1)) {
	                applyExtras(intent, arg1);
	            }
	            if (!TextUtils.isEmpty(arg2)) {
	                applyExtras(intent, arg2);
	            }
	            if (!TextUtils.isEmpty(arg3)) {
	                applyExtras(intent, arg3);
	            }
	            if (!TextUtils.isEmpty(arg4)) {
	                applyExtras(intent, arg4);
	            }
	            if (!TextUtils.isEmpty(arg5)) {
	                applyExtras(intent, arg5);
	            }
	            if (!TextUtils.isEmpty(arg6)) {
	                applyExtras(intent, arg6);
	            }
	            if (!TextUtils.isEmpty(arg7)) {
	                applyExtras(intent, arg7);
	            }
	            context.startActivity(intent);
	        } else if (type.equals("default-launcher-intent")) {
	            if (TextUtils.isEmpty(arg0)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(arg0);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            context.startActivity(intent);
	        } else if (type.equals("default-launcher-no-args")) {
	            // The package is taken from the AppItem, and the args are not read for this type.
	            if (appItem == null || TextUtils.isEmpty(appItem.pkgName)) {
	                return true;
	            }
	            Intent intent = null;
	            if (context != null) {
	                intent = context.getPackageManager().getLaunchIntentForPackage(appItem.pkgName);
	                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                        | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            } else {
	                return true;
	            }
	            context.startActivity(intent);
	        } else if (type.equals("deeplink")) {
	            // An empty URL or a null context goes directly to the package fallback instead of
	            // returning.
	            if (!TextUtils.isEmpty(arg0) && context != null) {
	                String url = arg0;
	                Intent intent = new Intent();
	                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                intent.setAction("android.intent.action.VIEW");
	                Uri content_url = Uri.parse(url);
	                intent.setData(content_url);

	                // only open the link when some activity can handle it
	                PackageManager packageManager = context.getPackageManager();
	                List<ResolveInfo> resolves = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	                if (null != resolves && resolves.size() > 0) {
	                    context.startActivity(intent);
	                    // Returning true here prevents the fallback launch from also running.
	                    return true;
	                }
	            }
	            // fall back to launching the item's app
	            if (appItem == null || TextUtils.isEmpty(appItem.pkgName)) {
	                // No AppItem package to fall back to, so the deep link is reported as not
	                // handled.
	                return false;
	            }
	            if (context == null) {
	                return false;
	            }
	            Intent fallbackIntent = null;
	            // The fallback uses the item's package launcher with the same replaced flag set as
	            // the launcher types above.
	            fallbackIntent = context.getPackageManager().getLaunchIntentForPackage(appItem.pkgName);
	            fallbackIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
	                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	            context.startActivity(fallbackIntent);
	        }
		} catch (Exception e1) {
			return false;
		}
        // Reached after the fallback launch and by every branch that does not return early.
        return true;
    }

    // an extra is given as "type|key|value"
    private static void applyExtras(Intent intent, String extraString) {
        // Each parser checks for its own tag, so at most one of the four returns a pair. For
        // example, "long|ts|123" yields only the long pair, and a string without "|" yields none.
        Pair<String, Integer> intResult = parseIntArg(extraString);
        if (intResult != null) {
            // The cast selects the putExtra(String, Serializable) overload, so the boxed object is
            // stored. The key is trimmed here, but the value was parsed from the untrimmed third
            // part.
            intent.putExtra(intResult.first.trim(), (Serializable) intResult.second);
        }
        Pair<String, Float> floatResult = parseFloatArg(extraString);
        if (floatResult != null) {
            intent.putExtra(floatResult.first.trim(), (Serializable) floatResult.second);
        }
        Pair<String, Long> longResult = parseLongArg(extraString);
        if (longResult != null) {
            intent.putExtra(longResult.first.trim(), (Serializable)longResult.second);
        }
        Pair<String, String> stringResult = parseStringArg(extraString);
        if (stringResult != null) {
            // String values are stored as written. For example, "string| title | a b" stores key
            // "title" with value " a b".
            intent.putExtra(stringResult.first.trim(), stringResult.second);
        }
    }

    /**
     * Returns (key, int) for "int|key|value" and null otherwise. Null results from no "|", fewer
     * than three parts, an empty one among the first three, another tag, or a value
     * Integer.valueOf rejects, such as "int|n| 5" or "int|n|3000000000". Parts after the third are
     * ignored, so "int|n|5|x" gives n=5, while "int|n|" splits into two parts and gives null.
     */
    private static Pair<String, Integer> parseIntArg(String argValue) {
        if (!argValue.contains("|")) {
            return null;
        }
        String[] tmpArray = argValue.split("\\|");
        if (tmpArray.length < 3 || TextUtils.isEmpty(tmpArray[0])
                || TextUtils.isEmpty(tmpArray[1]) || TextUtils.isEmpty(tmpArray[2])) {
            return null;
        }
        if (!tmpArray[0].equals("int")) {
            return null;
        }
        try {
            int intValue = Integer.valueOf(tmpArray[2]);
            return new Pair<String, Integer>(tmpArray[1], intValue);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the same shape rules with the "float" tag. Float.valueOf trims surrounding
     * whitespace and also accepts forms such as "1e3" or "NaN", so "float|scale|1.5" gives 1.5f
     * and "float|scale| 2" gives 2.0f.
     */
    private static Pair<String, Float> parseFloatArg(String argValue) {
        if (!argValue.contains("|")) {
            return null;
        }
        String[] tmpArray = argValue.split("\\|");
        if (tmpArray.length < 3 || TextUtils.isEmpty(tmpArray[0])
                || TextUtils.isEmpty(tmpArray[1]) || TextUtils.isEmpty(tmpArray[2])) {
            return null;
        }
        if (!tmpArray[0].equals("float")) {
            return null;
        }
        try {
            float value = Float.valueOf(tmpArray[2]);
            return new Pair<String, Float>(tmpArray[1], value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Applies the same shape rules with the "long" tag. Long.valueOf rejects spaces and values
     * outside the long range, which yields null, while "long|size|5000000000" gives that value,
     * which is too large for the int parser.
     */
    private static Pair<String, Long> parseLongArg(String argValue) {
        if (!argValue.contains("|")) {
            return null;
        }
        String[] tmpArray = argValue.split("\\|");
        if (tmpArray.length < 3 || TextUtils.isEmpty(tmpArray[0])
                || TextUtils.isEmpty(tmpArray[1]) || TextUtils.isEmpty(tmpArray[2])) {
            return null;
        }
        if (!tmpArray[0].equals("long")) {
            return null;
        }
        try {
            long value = Long.valueOf(tmpArray[2]);
            return new Pair<String, Long>(tmpArray[1], value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Takes the third part as is with no conversion, so nothing can fail after the shape checks. A
     * value containing "|" is cut at the first "|" after the key: "string|u|a|b" gives "a".
     */
    private static Pair<String, String> parseStringArg(String argValue) {
        if (!argValue.contains("|")) {
            return null;
        }
        String[] tmpArray = argValue.split("\\|");
        if (tmpArray.length < 3 || TextUtils.isEmpty(tmpArray[0])
                || TextUtils.isEmpty(tmpArray[1]) || TextUtils.isEmpty(tmpArray[2])) {
            return null;
        }
        if (!tmpArray[0].equals("string")) {
            return null;
        }
        return new Pair<String, String>(tmpArray[1], tmpArray[2]);
    }
}
