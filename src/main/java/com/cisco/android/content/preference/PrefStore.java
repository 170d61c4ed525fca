/*
 * Keeps two lazily created, process-wide preference stores. One holds a single flag for refreshing
 * the event list. The other holds the device id, the app version code, the logged-in user's
 * profile, per-source event filters stored as JSON text, and filter-change timestamps. Each
 * accessor keeps the first instance it builds in a static field, so only the Context from the
 * first call is used. Main's constructor prepares the default filter JSON and the source-to-key
 * map that the filter methods depend on, and session state spans two keys that are always written
 * or removed together.
 */
package com.cisco.android.content.preference;

import android.content.Context;
import android.text.TextUtils;

import com.cisco.analytics.Analytics;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.constant.EventSource;
import com.cisco.disti.data.model.LocalProfile;
import com.cisco.disti.data.model.cache.EventFilter;
import com.drarerio.android.content.BaseAppPreferences;
import com.drarerio.android.serialize.JSONUtils;

import java.util.Date;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PrefStore {

    private static Notification sNotificationPrefStore;
    private static Main sMainPrefStore;

    /**
     * Builds Main on the first call and returns that same instance afterwards; later context
     * arguments are not used.
     */
    public static Main main(Context context) {
        if (sMainPrefStore == null) {
            sMainPrefStore = new Main(context);
        }
        return sMainPrefStore;
    }

    /**
     * Same lazy single-instance pattern as main(), for the notification flag store.
     */
    public static Notification notification(Context context) {
        if (sNotificationPrefStore == null) {
            sNotificationPrefStore = new Notification(context);
        }
        return sNotificationPrefStore;
    }

    public static class Notification extends BaseAppPreferences {

        private static final String PREF_FILE_NAME = "NotificationPopupActivity";

        private static final String KEY_REFRESH_EVENT_LIST = "refreshEventList";

        Notification(Context context) {
            super(context, PREF_FILE_NAME);
        }

        public void setRefreshEventList(boolean refreshList) {
            edit().putBoolean(KEY_REFRESH_EVENT_LIST, refreshList).apply();
        }

        public boolean isRefreshEventList() {
            // Reads false when the flag has never been set.
            return getBoolean(KEY_REFRESH_EVENT_LIST, false);
        }
    }

    public static class Main extends BaseAppPreferences {

        private static final String LOG_TAG = Main.class.getName();

        private static final String PREF_FILE_NAME = "PEMSPrefsFile";

        private static final String UNIQUE_DEVICE_ID = "uniqueDeviceId";
        private static final String APP_VERSION_CODE = "appVersionCode";

        // User profile  - only for user session keeping
        private static final String CCO_ID_PREF = "ccoIdPref";
        private static final String USER_PROFILE_PREF = "userProfilePref";
        public static final String NOTIFICATION_TOKEN = "notificationToken";

        // User's selected profiles
        public static final String SELECTED_COMPANY_LIST = "selected_company_list";
        public static final String SELECTED_SUB_REGION_LIST = "selected_sub_region_list";

        // Event filter preference key
        private static final String EVENT_FILTER_CISCO_PREF = "eventFilterCiscoPref";
        private static final String EVENT_FILTER_DISTRIBUTOR_PREF = "eventFilterDistributorPref";

        // Time stamp of local filter changed
        private static final String CISCO_EVENT_FILTER_CHANGED_TIMESTAMP = "ciscoEventFilterChangedTimestamp";
        private static final String DISTRIBUTOR_EVENT_FILTER_CHANGED_TIMESTAMP = "distributorEventFilterChangedTimestamp";

        public interface UserSettings {

            String SETTINGS_CACHE = "settings_cache";

            String KEY_ABOUT  = "settings_about";
            String KEY_TERMS  = "settings_terms";
            String KEY_APP_VERSION = "settings_app_version";

            /* Push Settings */
            String KEY_PUSH_QUIET_TIME_START = "settings_push_quiet_time_start";
            String KEY_PUSH_QUIET_TIME_END = "settings_push_quiet_time_end";
            String KEY_PUSH_QUIET_TIME = "settings_push_quiet_time";

            String KEY_LOG_OUT = "log_out";
        }

        public interface DeprecatedKeys {

            @Deprecated
            String PROPERTY_REG_ID = "gcm_regId";

            @Deprecated
            String PROPERTY_APP_VERSION = "gcm_appVersion";

            @Deprecated
            String LOGIN_RAW_HEADER = "loginRawHeader";

            @Deprecated
            String KEY_PUSH_BLOG_POSTS = "settings_push_blog_posts";
            @Deprecated
            String KEY_PUSH_BLOG_POSTS_ARCHITECTURE_IDS = "settings_push_blog_posts_arch_ids";
            @Deprecated
            String KEY_PUSH_DISTRIBUTOR_POSTS = "settings_push_distributor_posts";
            @Deprecated
            String KEY_PUSH_DISTRIBUTOR_POSTS_SELECTED_IDS = "settings_push_distributor_posts_selected_ids";

            @Deprecated
            String SELECTED_PARTNER_PLUS_REGION_LIST = "selected_partner_plus_event_region_list";
            @Deprecated
            String EVENT_FILTER_PARTNER_PLUS_PREF = "eventFilterPartnerPlusPref";
            @Deprecated
            String PARTNER_PLUS_FILTER_CHANGED_TIMESTAMP = "partnerPlusFilterChangedTimestamp";

            @Deprecated
            String SELECTED_DIST_POST_SUB_REGION_LIST = "selected_dist_post_sub_region_list";
            @Deprecated
            String DISTRIBUTOR_POST_FILTER_CHANGED_TIMESTAMP = "distributorPostFilterChangedTimestamp";

            @Deprecated
            String SELECTED_POST_SUB_REGION_LIST = "selected_post_sub_region_list";
            @Deprecated
            String CISCO_POST_FILTER_CHANGED_TIMESTAMP = "ciscoPostFilterChangedTimestamp";
        }

        /**
         * Links each event source to the key that stores its filter. Only Cisco and Distributor
         * have keys, so saveEventFilter ignores other sources and getEventFilterJSON returns null
         * for them.
         */
        private HashMap<EventSource, String> mPrefNamesOfEntityType;

        /**
         * JSON text of the default filter, returned by getEventFilterJSON when no filter has been
         * stored for a source.
         */
        private String DEFAULT_VALUE;

        private Main(Context context) {
            super(context, PREF_FILE_NAME);

            // Default filter
            final EventFilter defaultFilter = EventFilter.createBuilder().createDefault();
            // Both fields are set inside this try, after the default filter has been turned into
            // JSON; if that step throws, the exception is logged and both fields stay null.
            try {
                DEFAULT_VALUE = defaultFilter.toJSONObject(context).toString();

                mPrefNamesOfEntityType = new HashMap<>();
                mPrefNamesOfEntityType.put(EventSource.Cisco, EVENT_FILTER_CISCO_PREF);
                mPrefNamesOfEntityType.put(EventSource.Distributor, EVENT_FILTER_DISTRIBUTOR_PREF);

            } catch (JSONException e) {
                Analytics.logError(LOG_TAG, "Cannot create default filter.", e);
            }
        }

        /**
         * Returns -1 when no version code has ever been saved.
         */
        public long getAppVersionCode() {

            long versionCode;

            if (!contains(APP_VERSION_CODE)) {
                versionCode = -1;

            } else {

                // The stored value may be a long (what saveAppVersionCode writes) or an int;
                // reading it as a long first and falling back to int on ClassCastException handles
                // both.
                try {
                    // get the long value
                    versionCode = getLong(APP_VERSION_CODE);

                } catch (ClassCastException e) {
                    // maybe int value
                    versionCode = getInt(APP_VERSION_CODE);
                }
            }

            return versionCode;
        }

        public void saveAppVersionCode(long versionCode) {
            edit().putLong(APP_VERSION_CODE, versionCode).apply();
        }

        /**
         * On the first call, or whenever the stored id is empty, a random UUID is created and
         * saved, so later calls return that same id.
         */
        public String getUniqueDeviceId() {
            String deviceId = getString(UNIQUE_DEVICE_ID);
            if (TextUtils.isEmpty(deviceId) || deviceId == null) {
                deviceId = UUID.randomUUID().toString();
                edit().putString(UNIQUE_DEVICE_ID, deviceId).apply();
            }
            return deviceId;
        }

        /*********************************************************************************
         ********************************** User session *********************************
         ********************************************************************************/

        public boolean isLoggedIn() {
            // Counts as logged in only when both the profile JSON and the user id are stored;
            // saveLocalProfile writes and removes them together to keep this check consistent.
            return contains(USER_PROFILE_PREF) && contains(CCO_ID_PREF);
        }

        /**
         * A null profile removes both session keys in one edit. Otherwise the profile JSON and its
         * user id go into a single edit. Any failure during serialization is logged and nothing is
         * written, so the earlier session stays as it was.
         */
        public void saveLocalProfile(LocalProfile profile) {
            if (profile == null) {
                edit().remove(USER_PROFILE_PREF).remove(CCO_ID_PREF).apply();

            } else {
                try {
                    final JSONObject jsonObj = JSONUtils.toJSONObject(profile);
                    edit().putString(USER_PROFILE_PREF, jsonObj.toString())
                            .putString(CCO_ID_PREF, profile.getCCOUserId()).apply();

                } catch (Exception e) {
                    Analytics.logError(LOG_TAG, "Cannot save user profile to preference.", e);
                }
            }
        }

        /**
         * Returns null when no profile is stored or when the stored text cannot be parsed into a
         * LocalProfile.
         */
        public LocalProfile getLocalProfile() {
            final String userProfile = getString(USER_PROFILE_PREF);

            if (userProfile == null) {
                return null;
            }

            LocalProfile profile = null;
            try {
                profile = JSONUtils.convertToObject(new JSONObject(userProfile), LocalProfile.class);
            } catch (JSONException e) {
                Analytics.logError(LOG_TAG, "Cannot load user profile from preference.", e);
            }

            return profile;
        }

        public String getCCOUserId() {
            return getString(CCO_ID_PREF, null);
        }

        /*********************************************************************************
         ********************************* Filter preference ********************************
         ********************************************************************************/

        /**
         * Saves the filter of the given source, or removes it when filter is null.
         * Sources without a preference key are ignored.
         */
        public void saveEventFilter(Context context, EventFilter filter, EventSource ofEntityType) {

            // Null for any source that has no filter key, which makes the whole method do nothing.
            final String prefName = mPrefNamesOfEntityType.get(ofEntityType);

            if (prefName != null) {

                if (filter != null) {
                    // Called on the caller's own object, so the filter passed in is changed before
                    // it is serialized and stored.
                    filter.updateToCurrentTime();

                    try {
                        final JSONObject jsonObj = filter.toJSONObject(context);
                        edit().putString(prefName, jsonObj.toString()).apply();

                    } catch (JSONException e) {
                        Analytics.logError(LOG_TAG, "Cannot save EventFilter to preference.", e);
                    }
                } else {
                    // Removing the key makes getEventFilterJSON fall back to the default filter
                    // for this source.
                    edit().remove(prefName).apply();
                }
            }
        }

        public EventFilter getEventFilter(Context context, EventSource ofEntityType) {
            // Builds the filter through EventFilter's source-specific builder and does not read
            // mPrefNamesOfEntityType.
            return EventFilter.createBuilder(ofEntityType).create(context);
        }

        /**
         * Returns the stored filter of the given source, or the default filter if none is stored.
         * Returns null for sources without a preference key.
         */
        public JSONObject getEventFilterJSON(EventSource ofEntityType) {
            JSONObject jsonObj = null;
            try {
                final String prefName = mPrefNamesOfEntityType.get(ofEntityType);

                if (prefName != null) {
                    // The default filter is used when nothing is stored. For example, with no
                    // saved Distributor filter, the key "eventFilterDistributorPref" is absent, so
                    // DEFAULT_VALUE is parsed into a new JSONObject.
                    jsonObj = new JSONObject(getString(prefName, DEFAULT_VALUE));
                }

            } catch (JSONException e) {
                Analytics.logError(LOG_TAG, "Cannot get JSONObject for EventFilter.", e);
            }
            return jsonObj;
        }

        /**
         * For entity types without a timestamp key, this returns the current time and stores
         * nothing. For mapped types, a missing or zero value counts as unset: the current time is
         * saved and returned, so the first read fixes the timestamp and later reads return that
         * same instant.
         */
        public Date getFilterChangedTimestamp(EventEntityType ofEntityType) {
            Date date = new Date();
            final String prefName = getPreferenceName(ofEntityType);

            if (prefName != null) {
                final long time = getLong(prefName, 0);

                if (time == 0) {
                    date = new Date();
                    edit().putLong(prefName, date.getTime()).apply();
                } else {
                    date = new Date(time);
                }
            }
            return date;
        }

        /**
         * Does nothing for entity types without a timestamp key; date must not be null, because
         * its getTime() is called.
         */
        public void setFilterChangedTimestamp(EventEntityType ofEntityType, Date date) {
            final String prefName = getPreferenceName(ofEntityType);
            if (prefName != null) {
                edit().putLong(prefName, date.getTime()).apply();
            }
        }

        /**
         * Only CiscoEvent and DistributorEvent have timestamp keys, and every other type maps to
         * null. A null argument throws NullPointerException when the switch runs.
         */
        private String getPreferenceName(EventEntityType ofEntityType) {
            String prefName;
            switch (ofEntityType) {

                case CiscoEvent:
                    prefName = CISCO_EVENT_FILTER_CHANGED_TIMESTAMP;
                    break;

                case DistributorEvent:
                    prefName = DISTRIBUTOR_EVENT_FILTER_CHANGED_TIMESTAMP;
                    break;

                default:
                    prefName = null;
                    break;
            }
            return prefName;
        }

        /**
         * Removes only the profile and user id keys; filters, timestamps, the device id and the
         * version code stay in place.
         */
        public void clearUserSession() {
            saveLocalProfile(null);
        }

    }

}
