/*
 * Wraps either the context's default shared preferences or a private named file, adding
 * one-argument getters with fixed defaults and readers for dates and JSON written through
 * AppPreferencesEditor. Each read goes straight to the wrapped SharedPreferences. edit hands back
 * an AppPreferencesEditor, so writes made through this type follow its rule that a null value
 * removes the key. Listener registration is passed through unchanged.
 */
package com.drarerio.android.content;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Date;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseAppPreferences implements SharedPreferences {

	private final SharedPreferences mPreferences;
	
	public BaseAppPreferences(Context context) {
		mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
	}
	
	public BaseAppPreferences(Context context, String name) {
		mPreferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}
	
	@Override
	public Map<String, ?> getAll() {
		return mPreferences.getAll();
	}
	
	public String getString(String key) {
		return getString(key, null);
	}
	
	@Override
	public String getString(String key, String defaultValue) {
		return mPreferences.getString(key, defaultValue);
	}
	
	public Date getDate(String key) {
		return getDate(key, null);
	}
	
	/**
	 * Reads the epoch-millisecond long written by putDate. A missing key or a negative stored
	 * value yields defaultValue: a stored -1000 returns the default, while a stored 0 returns the
	 * epoch itself.
	 */
	public Date getDate(String key, Date defaultValue) {
		if (mPreferences.contains(key)) {
			long time = mPreferences.getLong(key, -1);
			if (time < 0) {
				return defaultValue;
			}
			else {
				return new Date(time);
			}
		}
		return defaultValue;
	}
	
	public boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	@Override
	public boolean getBoolean(String key, boolean defaultValue) {
		return mPreferences.getBoolean(key, defaultValue);
	}
	
	/**
	 * The one-argument getters use fixed defaults: -1 here, 0.0f for getFloat, 0 for getInt, false
	 * for getBoolean, and null for getString, getDate and getStringSet.
	 */
	public long getLong(String key) {
		return getLong(key, -1);
	}

	@Override
	public long getLong(String key, long defaultValue) {
		return mPreferences.getLong(key, defaultValue);
	}
	
	public float getFloat(String key) {
		return getFloat(key, 0.0f);
	}

	@Override
	public float getFloat(String key, float defaultValue) {
		return mPreferences.getFloat(key, defaultValue);
	}
	
	public Set<String> getStringSet(String key) {
		return getStringSet(key, null);
	}

	@Override
	public Set<String> getStringSet(String key, Set<String> defaultValue) {
		return mPreferences.getStringSet(key, defaultValue);
	}
	
	public int getInt(String key) {
		return mPreferences.getInt(key, 0);
	}

	@Override
	public int getInt(String key, int defaultValue) {
		return mPreferences.getInt(key, defaultValue);
	}
	
	/**
	 * Returns null when the key is absent; a stored string that is not valid JSON makes the
	 * JSONObject constructor throw JSONException.
	 */
	public JSONObject getJSONObject(String key) throws JSONException {
		String json = mPreferences.getString(key, null);
		return (json != null) ? new JSONObject(json) : null;
	}
	
	public JSONArray getJSONArray(String key) throws JSONException {
		String json = mPreferences.getString(key, null);
		return (json != null) ? new JSONArray(json) : null;
	}

	@Override
	public boolean contains(String key) {
		return mPreferences.contains(key);
	}

	@Override
	public AppPreferencesEditor edit() {
		return new AppPreferencesEditor(mPreferences.edit());
	}

	@Override
	public void registerOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPreferences.registerOnSharedPreferenceChangeListener(listener);
	}

	@Override
	public void unregisterOnSharedPreferenceChangeListener(OnSharedPreferenceChangeListener listener) {
		mPreferences.unregisterOnSharedPreferenceChangeListener(listener);
	}
}
