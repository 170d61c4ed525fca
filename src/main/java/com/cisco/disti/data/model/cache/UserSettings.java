/*
 * Holds the user's quiet-time settings: an on/off flag plus start and end dates. They are kept in
 * one shared instance and stored as a single JSON string under "settings_cache". getInstance reads
 * that string once, on first use. The setters change memory only, so saveToCache must be called
 * for changes to persist. clearInstance forces a reload from storage; clearAll also deletes the
 * stored copy.
 */
package com.cisco.disti.data.model.cache;

import android.content.Context;

import com.cisco.android.content.preference.PrefStore;
import com.drarerio.android.serialize.JSONUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class UserSettings
{
    private boolean enableQuiet;
    private Date startQuietTimeDate;
    private Date endQuietTimeDate;
    private static UserSettings sInstance;

    private UserSettings()
    {

    }

    public static UserSettings getInstance(Context context)
    {
        if (sInstance == null)
        {
            // A missing or empty stored string gives the defaults: quiet time off and both dates
            // null.
            String settingsJSONObject = PrefStore.main(context).getString("settings_cache", null);
            if (settingsJSONObject != null && !settingsJSONObject.isEmpty())
            {
                try
                {
                    sInstance = new UserSettings(new JSONObject(settingsJSONObject));
                }
                catch (JSONException e)
                {
                    // Stored text that isn't valid JSON also falls back to the defaults, so
                    // getInstance never returns null.
                    sInstance = new UserSettings();
                    e.printStackTrace();
                }
            }
            else
            {
                sInstance = new UserSettings();
            }
        }
        return sInstance;
    }

    public static void clearInstance()
    {
        sInstance = null;
    }

    public static void clearAll(Context context)
    {
        PrefStore.main(context).edit().remove("settings_cache").apply();
        // With both the stored string and the instance gone, the next getInstance returns the
        // defaults.
        sInstance = null;
    }

    private static final String JSON_USER_ENABLE_QUIET_TIME = "enableQuietTime";
    private static final String JSON_USER_QUIET_TIME_START = "quietTimeStart";
    private static final String JSON_USER_QUIET_TIME_END = "quietTimeEnd";

    /**
     * Building an instance here does not make it the shared one returned by getInstance.
     */
    public UserSettings(JSONObject settingsJSONObject)
    {
        enableQuiet = settingsJSONObject.optBoolean(JSON_USER_ENABLE_QUIET_TIME, false);
        startQuietTimeDate = JSONUtils.parseDate(settingsJSONObject.optString(JSON_USER_QUIET_TIME_START));
        endQuietTimeDate = JSONUtils.parseDate(settingsJSONObject.optString(JSON_USER_QUIET_TIME_END));
    }

    private JSONObject toJSONObject() throws JSONException
    {
        // A null date is put as null, which org.json treats as removing the key. The date is
        // therefore simply absent from the saved JSON.
        return new JSONObject().put(JSON_USER_ENABLE_QUIET_TIME, enableQuiet)
                .put(JSON_USER_QUIET_TIME_START, startQuietTimeDate == null ? null : JSONUtils.formatDate(startQuietTimeDate))
                .put(JSON_USER_QUIET_TIME_END, endQuietTimeDate == null ? null : JSONUtils.formatDate(endQuietTimeDate));
    }

    public void saveToCache(Context context)
    {
        try
        {
            // apply() writes in the background; the in-memory instance is already current.
            PrefStore.main(context).edit().putString("settings_cache", toJSONObject().toString()).apply();
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

    }

    public boolean isEnableQuiet()
    {
        return enableQuiet;
    }

    public void setEnableQuiet(boolean enableQuiet)
    {
        this.enableQuiet = enableQuiet;
    }

    public Date getStartQuietTimeDate()
    {
        return startQuietTimeDate;
    }

    public void setStartQuietTimeDate(Date startQuietTimeDate)
    {
        this.startQuietTimeDate = startQuietTimeDate;
    }

    public Date getEndQuietTimeDate()
    {
        return endQuietTimeDate;
    }

    public void setEndQuietTimeDate(Date endQuietTimeDate)
    {
        this.endQuietTimeDate = endQuietTimeDate;
    }

}
