/*
 * Opens a URL in a Custom Tab pinned to one browser package chosen by getPackageNameToUse. The
 * OAuth overload builds an authorization URL from environment, client ID, redirect URI and state,
 * while the other overload opens the given URL as is. Package choice asks the PackageManager for
 * browsers that also expose the Custom Tabs service. It prefers the default browser, then a fixed
 * list of package names, and caches a non-null pick in a static field for the life of the process.
 */
package com.cisco.cia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import androidx.browser.customtabs.CustomTabsIntent;

import java.util.ArrayList;
import java.util.List;

public class UserExperience {

    /**
     * Cached pick; null means either not yet chosen or no candidate found, and in both cases the
     * next call runs the lookup again.
     */
    private static String sPackageNameToUse;

    static final String BB_STABLE_PACKAGE = "com.brave.browser";
    static final String FF_STABLE_PACKAGE = "org.mozilla.firefox";
    static final String FF_BETA_PACKAGE = "org.mozilla.firefox_beta";
    static final String FF_DEV_PACKAGE = "org.mozilla.fennec_aurora";
    static final String GC_STABLE_PACKAGE = "com.android.chrome";
    static final String GC_BETA_PACKAGE = "com.chrome.beta";
    static final String GC_DEV_PACKAGE = "com.chrome.dev";
    static final String GC_LOCAL_PACKAGE = "com.google.android.apps.chrome";
    private static final String TAG = "CustomTabsHelper";
    private static final String ACTION_CUSTOM_TABS_CONNECTION = "android.support.customtabs.action.CustomTabsService";
    private static final String EXTRA_CUSTOM_TABS_KEEP_ALIVE = "android.support.customtabs.extra.KEEP_ALIVE";

    /**
     * Throws IllegalArgumentException for any env other than "dev", "nprd" or "prod"; the three
     * cases differ only in the base endpoint.
     */
    public static void browser(Activity activity, String env, String clientId, String redirectUri, String state) {

        String pname = getPackageNameToUse(activity);
        String uri = "";

        switch (env) {

            case "dev":
                // response_type is fixed to "code", which asks for an authorization code rather
                // than tokens in the redirect.
                uri = Constants.AUTHORIZATION_DEV +
                        "?" +
                        Constants.CLIENT_ID_PARAM + clientId +
                        Constants.RESPONSE_TYPE_PARAM + "code" +
                        Constants.REDIRECT_URI_PARAM + Uri.encode(redirectUri);
                break;

            case "nprd":
                uri = Constants.AUTHORIZATION_NPRD +
                        "?" +
                        Constants.CLIENT_ID_PARAM + clientId +
                        Constants.RESPONSE_TYPE_PARAM + "code" +
                        Constants.REDIRECT_URI_PARAM + Uri.encode(redirectUri);
                break;

            case "prod":
                uri = Constants.AUTHORIZATION_PROD +
                        "?" +
                        Constants.CLIENT_ID_PARAM + clientId +
                        Constants.RESPONSE_TYPE_PARAM + "code" +
                        Constants.REDIRECT_URI_PARAM + Uri.encode(redirectUri);
                break;

            default:
                System.out.println("Please choose an environment!");
                throw new IllegalArgumentException("Please choose an environment!");
        }
        // State is appended after the switch for every environment and is encoded so that reserved
        // characters survive the query string.
        uri += Constants.STATE_PARAM + Uri.encode(state);

        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        // pname is null when no browser supports Custom Tabs; setPackage(null) removes the package
        // restriction, so the system resolves the VIEW intent on its own.
        customTabsIntent.intent.setPackage(pname);
        customTabsIntent.launchUrl(activity, Uri.parse(uri));
    }

    public static void browser(Activity activity, String userExperienceUrl) {

        String pname = getPackageNameToUse(activity);
        CustomTabsIntent customTabsIntent = new CustomTabsIntent.Builder().build();
        customTabsIntent.intent.setPackage(pname);
        customTabsIntent.launchUrl(activity, Uri.parse(userExperienceUrl));
    }

    /**
     * Reports whether any activity matching the intent declares a filter with both data
     * authorities and data paths, that is, an app that claims specific URLs rather than acting as
     * a general browser. Runtime errors from the package manager are logged and count as no such
     * handler.
     */
    private static boolean hasSpecializedHandlerIntents(Context context, Intent intent) {
        try {
            PackageManager pm = context.getPackageManager();
            List<ResolveInfo> handlers = pm.queryIntentActivities(intent, PackageManager.GET_RESOLVED_FILTER);

            if (handlers == null || handlers.size() == 0) {
                return false;
            }

            for (ResolveInfo resolveInfo : handlers) {
                IntentFilter filter = resolveInfo.filter;
                if (filter == null || filter.countDataAuthorities() == 0 || filter.countDataPaths() == 0
                        || resolveInfo.activityInfo == null) {
                    continue;
                }
                return true;
            }
        } catch (RuntimeException e) {
            Log.e("CustomTabsHelper", "Runtime exception while getting specialized handlers");
        }
        return false;
    }

    public static String getPackageNameToUse(Context context) {
        if (UserExperience.sPackageNameToUse != null) {
            return UserExperience.sPackageNameToUse;
        } else {
            PackageManager pm = context.getPackageManager();
            // A plain web VIEW intent stands for any browser, and its default resolver reflects
            // the user's default browser.
            Intent activityIntent = new Intent("android.intent.action.VIEW", Uri.parse("http://www.vendor.example"));
            ResolveInfo defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0);
            String defaultViewHandlerPackageName = null;
            if (defaultViewHandlerInfo != null) {
                defaultViewHandlerPackageName = defaultViewHandlerInfo.activityInfo.packageName;
            }

            List<ResolveInfo> resolvedActivityList = pm.queryIntentActivities(activityIntent, 0);
            List<String> packagesSupportingCustomTabs = new ArrayList<>();

            // A browser qualifies only if its own package also resolves the Custom Tabs service
            // action.
            for (ResolveInfo info : resolvedActivityList) {
                Intent serviceIntent = new Intent();
                serviceIntent.setAction("android.support.customtabs.action.CustomTabsService");
                serviceIntent.setPackage(info.activityInfo.packageName);
                if (pm.resolveService(serviceIntent, 0) != null) {
                    packagesSupportingCustomTabs.add(info.activityInfo.packageName);
                }
            }

            // Prefer the default browser unless it has specialized handlers, then fall back to Chrome channels
            if (packagesSupportingCustomTabs.isEmpty()) {
                // With no candidate the cache stays null, so every later call repeats the lookup.
                UserExperience.sPackageNameToUse = null;
            } else if (packagesSupportingCustomTabs.size() == 1) {
                // A single candidate is used even when it is not the default browser.
                UserExperience.sPackageNameToUse = packagesSupportingCustomTabs.get(0);
            } else if (!TextUtils.isEmpty(defaultViewHandlerPackageName) && !hasSpecializedHandlerIntents(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName)) {
                // With several candidates, the default browser wins only if it is one of them and
                // no app claims specific URLs. For example, with default A and candidates A and B,
                // the result is A.
                UserExperience.sPackageNameToUse = defaultViewHandlerPackageName;
            } else if (packagesSupportingCustomTabs.contains("com.android.chrome")) {
                // Otherwise the fixed package names are tried in this order; if none is present
                // the field stays null.
                UserExperience.sPackageNameToUse = "com.android.chrome";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.beta")) {
                UserExperience.sPackageNameToUse = "com.chrome.beta";
            } else if (packagesSupportingCustomTabs.contains("com.chrome.dev")) {
                UserExperience.sPackageNameToUse = "com.chrome.dev";
            } else if (packagesSupportingCustomTabs.contains("com.google.android.apps.chrome")) {
                UserExperience.sPackageNameToUse = "com.google.android.apps.chrome";
            }

            return UserExperience.sPackageNameToUse;
        }
    }
}
