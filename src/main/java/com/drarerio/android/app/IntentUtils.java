/*
 * Static helpers that build intents for common system actions and launch them: viewing a URI,
 * dialing, SMS, email, app store pages and map directions. Other helpers check installed apps,
 * running services and processes. Each open method pairs a createIntentFor builder with
 * safeOpenActivityForIntent, which starts the intent only if a default activity resolves it.
 * Otherwise it reports false to an optional listener or shows a toast. openPlayStore chains two
 * such attempts, falling back from the market scheme to the web page.
 */
package com.drarerio.android.app;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.drarerio.android.compat.text.TextCompatUtils;
import com.drarerio.android.framework.R;
import com.drarerio.android.util.OnDoneListener;
import com.drarerio.google.MapIntentUtils;

import java.util.List;

public final class IntentUtils {

	private IntentUtils() { }


	/**
	 * Uses the same query and flag as checkActivitiesForIntent, so both give the same answer for
	 * any intent.
	 */
	public static boolean isIntentAvailable(Context context, Intent intent) {
		final PackageManager packageManager = context.getPackageManager();
		// MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, the ones an
		// implicit startActivity reaches. checkActivitiesForIntent uses the same flag.
		List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return list.size() > 0;
	}


	/**
	 * @return <code>true</code> if the service is running, <code>false</code>
	 * otherwise.
	 */
	public static <T extends Service> boolean isServiceRunning(Context context, Class<T> serviceClass) {
		boolean serviceRunning = false;

		ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// Without an ActivityManager the check reports not running.
		if (manager == null) {
			return serviceRunning;
		}

		final String packageName = context.getPackageName();
		// Integer.MAX_VALUE removes the count limit. Both class name and this app's package must
		// match, so a same-named class in another package is not counted.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName()) && packageName.equals(service.service.getPackageName())) {
				serviceRunning = true;
				break;
			}
		}

		return serviceRunning;
	}

	public static <T extends Service> void startSingleService(Context context, Class<T> serviceClass) {
		startSingleService(context, serviceClass, null);
	}

	public static <T extends Service> void startSingleService(Context context, Class<T> serviceClass, Bundle data) {
		// If the service is already running nothing is sent, so the data bundle is not delivered
		// in that case.
		if (isServiceRunning(context, serviceClass) == false) {
			Intent service = new Intent(context, serviceClass);
			if (data != null) {
				service.putExtras(data);
			}
			context.startService(service);
		}
	}

	/**
	 * The suffix is appended directly to the package name. For example, package "a.b" with suffix
	 * ":sync" looks up process "a.b:sync".
	 */
	public static ActivityManager.RunningAppProcessInfo getOwnRunningAppProcess(Context context, String processNameSuffix) {
		return getRunningAppProcess(context, context.getPackageName() + processNameSuffix);
	}

	/**
	 * @return <code>null</code> if the process is not running, otherwise returns the
	 * RunningAppProcessInfo for this process which includes the pid for killing the process.
	 */
	public static ActivityManager.RunningAppProcessInfo getRunningAppProcess(Context context, String processName) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (activityManager != null) {
			List<ActivityManager.RunningAppProcessInfo> procInfos = activityManager.getRunningAppProcesses();

			// A null process list is treated like no match.
			if (procInfos != null) {
				for (ActivityManager.RunningAppProcessInfo procInfo : procInfos) {
					// Exact, case-sensitive comparison; the first matching process is returned.
					if (procInfo.processName.equals(processName)) {
						return procInfo;
					}
				}
			}
		}

		return null;
	}

	/**
	 * @return <code>true</code> if the process was killed, <code>false</code> otherwise.
	 */
	public static boolean killOwnProcess(Context context, String processNameSuffix) {
		boolean result = false;

		ActivityManager.RunningAppProcessInfo procInfo = getOwnRunningAppProcess(context, processNameSuffix);
		if (procInfo != null) {
			// True means a matching process was found and killProcess was asked to end it;
			// killProcess returns nothing, so the outcome itself is not reported.
			result = true;
			android.os.Process.killProcess(procInfo.pid);
		}

		return result;
	}

	public static void openUrl(Context context, String url) {
		openUrl(context, Uri.parse(url), null);
	}

	public static void openUrl(Context context, Uri data) {
		openUrl(context, data, null);
	}

	public static void openUrl(Context context, String url, OnDoneListener<Boolean> listener) {
		openUrl(context, Uri.parse(url), listener);
	}

	/**
	 * Every openUrl overload ends here; String variants go through Uri.parse first. With no
	 * handler and no listener, the user sees the toast.
	 */
	public static void openUrl(Context context, Uri data, OnDoneListener<Boolean> listener) {
		safeOpenActivityForIntent(context, createIntentForUrl(data), listener);
	}


	public static Intent createIntentForUrl(String url) {
		return createIntentForUrl(Uri.parse(url));
	}

	public static Intent createIntentForUrl(Uri data) {
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(data);
		return i;
	}


	public static Intent createIntentForPhoneDial(String number) {
		if (number == null) {
			number = "";
		}
		// Surrounding whitespace is trimmed, so " 555 " gives tel:555; a null number is treated as
		// empty.
		String dialNumber = "tel:" + number.trim();
		return new Intent(Intent.ACTION_DIAL, Uri.parse(dialNumber));
	}

	public static void openPhoneDial(Context context, String number) {
		openPhoneDial(context, number, null);
	}

	public static void openPhoneDial(Context context, String number, OnDoneListener<Boolean> listener) {
		safeOpenActivityForIntent(context, createIntentForPhoneDial(number), listener);
	}


	public static Intent createIntentForSMSComposer(String number, String message) {
		if (number == null) {
			number = "";
		}
		// Unlike the dialer intent, the number is not trimmed. The body extra is added only for a
		// non-null message.
		String smsNumber = "smsto:" + number;
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse(smsNumber));
		if (message != null) {
			// sms_body is a plain string key, not an Intent constant.
			intent.putExtra("sms_body", message);
		}
		return intent;
	}

	public static void openSMSComposer(Context context, String number, String message) {
		openSMSComposer(context, number, message, null);
	}

	public static void openSMSComposer(Context context, String number, String message, OnDoneListener<Boolean> listener) {
		safeOpenActivityForIntent(context, createIntentForSMSComposer(number, message), listener);
	}


	public static Intent createIntentForEmailComposer(String[] addresses, String subject, String text) {
		return createIntentForEmailComposer(addresses, subject, text, false);
	}

	public static Intent createIntentForEmailComposer(String[] addresses, String subject, CharSequence text, boolean useHtml) {
		// ACTION_SENDTO with the mailto scheme limits handlers to apps registered for that scheme.
		// Recipients go in EXTRA_EMAIL rather than in the URI.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
		if (addresses != null && addresses.length > 0) {
			intent.putExtra(Intent.EXTRA_EMAIL, addresses);
		}
		// Null or empty subject and body are left out of the intent entirely.
		if (TextUtils.isEmpty(subject) == false) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (TextUtils.isEmpty(text) == false) {
			if (useHtml) {
				// Only a String is converted from HTML; other CharSequences, such as already
				// styled text, are put in as they are. The same text fills EXTRA_HTML_TEXT and
				// EXTRA_TEXT so apps reading only EXTRA_TEXT still get the body.
				if (text instanceof String) {
					text = TextCompatUtils.fromHtml((String) text);
				}
				intent.putExtra(Intent.EXTRA_HTML_TEXT, text);
				intent.putExtra(Intent.EXTRA_TEXT, text);
			} else {
				intent.putExtra(Intent.EXTRA_TEXT, text);
			}
		}
		return intent;
	}

	public static void openEmailComposer(Context context, String[] addresses, String subject, CharSequence text) {
		openEmailComposer(context, addresses, subject, text, false, null);
	}

	public static void openEmailComposer(Context context, String[] addresses, String subject, CharSequence text, boolean useHtml) {
		openEmailComposer(context, addresses, subject, text, useHtml, null);
	}

	public static void openEmailComposer(Context context, String[] addresses, String subject, CharSequence text, OnDoneListener<Boolean> listener) {
		openEmailComposer(context, addresses, subject, text, false, listener);
	}

	public static void openEmailComposer(Context context, String[] addresses, String subject, CharSequence text, boolean useHtml, OnDoneListener<Boolean> listener) {
		safeOpenActivityForIntent(context, createIntentForEmailComposer(addresses, subject, text, useHtml), listener);
	}


	/**
	 * The market scheme resolves only if some installed app claims it; the https variant below is
	 * the fallback used by openPlayStore.
	 */
	public static Intent createIntentForPlayStore(String appId) {
		if (appId == null) {
			appId = "";
		}
		String url = "market://details?id=" + appId;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static Intent createIntentForPlayStoreAlternative(String appId) {
		if (appId == null) {
			appId = "";
		}
		String url = "https://play.google.com/store/apps/details?id=" + appId;
		return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	}

	public static void openPlayStore(Context context, String appId) {
		openPlayStore(context, appId, null);
	}

	public static void openPlayStore(final Context context, final String appId, final OnDoneListener<Boolean> listener) {
		// Because this inner listener is never null, the first attempt never toasts. On failure
		// the https page is tried with the caller's listener. The caller therefore hears false, or
		// sees the toast when it passed none, only if both attempts fail.
		OnDoneListener<Boolean> doneListener = success -> {
			if (success != null && success == true) {
				if (listener != null) {
					listener.onDone(true);
				}
			} else {
				safeOpenActivityForIntent(context, createIntentForPlayStoreAlternative(appId), listener);
			}
		};

		safeOpenActivityForIntent(context, createIntentForPlayStore(appId), doneListener);
	}

	/**
	 * Checks if an application with the given packageName is currently installed.
	 * @param context the context
	 * @param targetPackage The fully qualified name of the package
	 */
	public static boolean isAppInstalled(Context context, String targetPackage){
		PackageManager pm = context.getPackageManager();
		try {
			// Only whether this throws NameNotFoundException decides the answer; the returned
			// package info is discarded.
			pm.getPackageInfo(targetPackage, PackageManager.GET_ACTIVITIES);
		}
		catch (PackageManager.NameNotFoundException e) {
			return false;
		}
		return true;
	}


	/**
	 * Checks the Context's PackageManager to find out if there are any activities that can resolve
	 * the given Intent.
	 * @param context the context
	 * @param intent The Intent that will be used to make the check.
	 * @return <code>true</code> if there are activities capable of resolving the intent. <code>false</code> otherwise.
	 */
	public static boolean checkActivitiesForIntent(Context context, Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
		return activities.size() > 0;
	}

	public static void safeOpenActivityForIntent(Context context, Intent intent, OnDoneListener<Boolean> listener) {
		// The listener hears true before startActivity runs. With no handler, a listener receives
		// false instead of the toast; the toast appears only when no listener was given.
		boolean hasActivities = checkActivitiesForIntent(context, intent);
		if (hasActivities) {
			if (listener != null) {
				listener.onDone(true);
			}
			context.startActivity(intent);
		} else if (listener != null) {
			listener.onDone(false);
		} else {
			Toast.makeText(context, R.string.message_no_application_found, Toast.LENGTH_LONG).show();
		}
	}

	public static void openExternalAppOrDownload(Context context, String packageName) {
		// A null launch intent means the package is not installed or has no launcher entry, so the
		// store page for that package is opened instead.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		} else {
			openPlayStore(context, packageName);
		}
	}


	public static Intent createIntentChooserForGetDirections(Context context, final double destinationLatitude, final double destinationLongitude) {
		return MapIntentUtils.createIntentChooserForGetDirections(context, destinationLatitude, destinationLongitude);
	}


}
