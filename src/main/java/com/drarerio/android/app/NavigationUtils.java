/*
 * Finds and starts this app's own launcher activity. When the package manager returns no launch
 * intent, it builds a MAIN/LAUNCHER intent restricted to this package instead.
 */
package com.drarerio.android.app;

import android.content.Context;
import android.content.Intent;

public final class NavigationUtils {
	private NavigationUtils() { }


	public static void startAppLauncher(Context context) {
		context.startActivity(getAppLauncherIntent(context));
	}

	public static Intent getAppLauncherIntent(Context context) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		if (intent == null) {
			intent = new Intent(Intent.ACTION_MAIN).setPackage(context.getPackageName()).addCategory(Intent.CATEGORY_LAUNCHER);
		}
		return intent;
	}

}
