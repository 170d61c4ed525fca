/*
 * Sends user identity, screen and action events, and log lines to Firebase Analytics and
 * Crashlytics through static methods. The two distributor-locator events go through
 * trackOnDistiLocatorPage, which puts "any" in place of a missing product or location and adds a
 * combined keyword_location parameter. Regional profile events label the profile as "name
 * (country)". Each log method writes to the Android log first and then calls doLog, which either
 * adds the message to the Crashlytics log or records the throwable. doLog skips RestExceptions
 * that are not server errors and those typed ERROR_FROM_WEB_SERVICE.
 */
package com.cisco.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringDef;

import com.cisco.disti.data.model.RegionalProfile;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.drarerio.net.common.RestErrorType;
import com.drarerio.net.common.RestException;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public final class Analytics {

  /**
   * RegionalProfileAction limits the action argument of trackRegionalProfileAction to the six
   * labels below at compile time; SOURCE retention means it is gone at runtime.
   */
  @Retention(RetentionPolicy.SOURCE) @StringDef({
      REGIONAL_PROFILE_VISIT_DISTRIBUTOR_WEBSITE, REGIONAL_PROFILE_VISIT_DISTRIBUTOR_MARKET_PLACE,
      REGIONAL_PROFILE_VIEW_DISTRIBUTOR_LINK, REGIONAL_PROFILE_VIEW_LOCATIONS,
      REGIONAL_PROFILE_VIEW_CONTACTS, REGIONAL_PROFILE_CONTACT_DAM_BY_EMAIL
  }) public @interface RegionalProfileAction {}

  /**
   * These labels are sent unchanged as the action parameter value, so editing their text changes
   * the values that appear in reports.
   */
  public static final String REGIONAL_PROFILE_VISIT_DISTRIBUTOR_WEBSITE =
      "Visit Distributor Website";
  public static final String REGIONAL_PROFILE_VISIT_DISTRIBUTOR_MARKET_PLACE =
      "Visit Distributor Marketplace";
  public static final String REGIONAL_PROFILE_VIEW_DISTRIBUTOR_LINK = "View Distributor Link";
  public static final String REGIONAL_PROFILE_VIEW_LOCATIONS = "View Locations";
  public static final String REGIONAL_PROFILE_VIEW_CONTACTS = "View Contacts";
  public static final String REGIONAL_PROFILE_CONTACT_DAM_BY_EMAIL = "Contact DAM by Email";

  private static final String PARAM_KEYWORD_LOCATION = "keyword_location";
  private static final String PARAM_LOCATION = "location";
  private static final String PARAM_ACTION = "action";

  /**
   * Stands in for a product or location that is null or empty, so locator events always carry both
   * parameters.
   */
  private static final String DEFAULT_SEARCH_ANY = "any";

  private Analytics() {}

  /**
   * Puts the same id and email on both services, as a user property in Analytics and a custom key
   * in Crashlytics, so reports from each can be matched to one user.
   */
  public static void setUser(@NonNull Context context, @NonNull String userId,
      @NonNull String email) {
    FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
    firebaseAnalytics.setUserId(userId);
    firebaseAnalytics.setUserProperty("user_email", email);

    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    crashlytics.setUserId(userId);
    crashlytics.setCustomKey("user_email", email);
  }

  public static void trackDistiLocatorSearch(@NonNull Context context,
      @Nullable String productName, @Nullable String location) {
    trackOnDistiLocatorPage(context, "search_disti_locator", productName, location);
  }

  public static void trackViewDistiLocators(@NonNull Context context,
      @Nullable String location) {
    // The product is passed as null, so keyword_location always starts with "any", for example
    // "any | Berlin".
    trackOnDistiLocatorPage(context, "view_disti_locators", null, location);
  }

  /**
   * Example: product "Router" with location "" gives keyword_location "Router | any" and location
   * "any"; a null product with location "Paris" gives "any | Paris".
   */
  private static void trackOnDistiLocatorPage(@NonNull Context context, @NonNull String eventName,
      @Nullable String productName, @Nullable String location) {
    if (productName == null || productName.isEmpty()) {
      productName = DEFAULT_SEARCH_ANY;
    }

    if (location == null || location.isEmpty()) {
      location = DEFAULT_SEARCH_ANY;
    }
    Bundle params = new Bundle();
    params.putString(PARAM_KEYWORD_LOCATION, composeKeywordLocation(productName, location));
    params.putString(PARAM_LOCATION, location);
    FirebaseAnalytics.getInstance(context).logEvent(eventName, params);
  }

  public static void trackViewRegionalProfile(@NonNull Context context,
      @NonNull RegionalProfile regionalProfile) {
    Bundle params = new Bundle();
    // Example: a profile named "Acme" in country "France" is sent as ITEM_NAME "Acme (France)".
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, composeItemName(regionalProfile));
    FirebaseAnalytics.getInstance(context).logEvent("view_regional_profile", params);
  }

  public static void trackRegionalProfileAction(@NonNull Context context,
      @RegionalProfileAction @NonNull String action, @NonNull RegionalProfile regionalProfile) {
    Bundle params = new Bundle();
    params.putString(FirebaseAnalytics.Param.ITEM_NAME, composeItemName(regionalProfile));
    params.putString(PARAM_ACTION, action);
    FirebaseAnalytics.getInstance(context).logEvent("regional_profile_action", params);
  }

  private static String composeItemName(@NonNull RegionalProfile regionalProfile) {
    // Plain string concatenation, so a null name or country appears as the text "null".
    return regionalProfile.getName() + " (" + regionalProfile.getCountryName() + ")";
  }

  private static String composeKeywordLocation(@NonNull String productName,
      @NonNull String location) {
    return productName + " | " + location;
  }

  /**
   * The two-argument log methods pass a null throwable, so doLog only appends the message to the
   * Crashlytics log and records no exception.
   */
  public static void logDebug(@NonNull String tag, @NonNull String msg) {
    logDebug(tag, msg, null);
  }

  public static void logDebug(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
    Log.d(tag, msg, tr);
    doLog(msg, tr);
  }

  public static void logInfo(@NonNull String tag, @NonNull String msg) {
    logInfo(tag, msg, null);
  }

  public static void logInfo(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
    Log.i(tag, msg, tr);
    doLog(msg, tr);
  }

  public static void logWarning(@NonNull String tag, @NonNull String msg) {
    logWarning(tag, msg, null);
  }

  public static void logWarning(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
    Log.w(tag, msg, tr);
    doLog(msg, tr);
  }

  public static void logError(@NonNull String tag, @NonNull String msg) {
    logError(tag, msg, null);
  }

  public static void logError(@NonNull String tag, @NonNull String msg, @Nullable Throwable tr) {
    Log.e(tag, msg, tr);
    doLog(msg, tr);
  }

  /**
   * A message without a throwable becomes a Crashlytics log line attached to later reports. A
   * throwable is recorded as a non-fatal exception unless the filter below drops it.
   */
  private static void doLog(@NonNull String msg, @Nullable Throwable tr) {
    if (tr == null) {
      FirebaseCrashlytics.getInstance().log(msg);
    } else {
      if (tr instanceof RestException) {
        RestException restException = (RestException) tr;
        // Drops any RestException that is not a server error, and any server error typed
        // ERROR_FROM_WEB_SERVICE; the Android log line written by the caller still appears.
        if (!restException.isServerError() ||
            restException.getErrorType() == RestErrorType.ERROR_FROM_WEB_SERVICE) {
          // skip firebase report
          return;
        }
      }
      // A RestException is wrapped in a new Exception whose message is msg, a newline and the
      // exception's toString, with the original as cause, so the report keeps the caller's
      // message. Any other throwable is recorded as-is, and msg is not sent.
      FirebaseCrashlytics.getInstance().recordException(tr instanceof RestException ?
          new Exception(msg + "\n" + tr, tr) : tr);
    }
  }
}
