/*
 * Wraps a SharedPreferences.Editor so each put returns this same editor for chaining, and a null
 * value removes the key instead of storing it. Dates are written as epoch-millisecond longs and
 * JSON values as their string form, which is what BaseAppPreferences.getDate, getJSONObject and
 * getJSONArray read back. Changes stay pending in the wrapped editor until commit or apply is
 * called.
 */
package com.drarerio.android.content;

import android.content.SharedPreferences;

import com.drarerio.util.ArrayUtils;

import java.util.Date;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class AppPreferencesEditor implements SharedPreferences.Editor {

	private final SharedPreferences.Editor mEditor;
	
	protected AppPreferencesEditor(SharedPreferences.Editor editor) {
		mEditor = editor;
	}

	@Override
	public AppPreferencesEditor putString(String key, String value) {
		if (value == null) {
			mEditor.remove(key);
		}
		else {
			mEditor.putString(key, value);
		}
		return this;
	}
	
	@Override
	public AppPreferencesEditor putStringSet(String key, Set<String> values) {
		// A set that ArrayUtils.isNullOrEmpty rejects removes the key, so
		// BaseAppPreferences.getStringSet(key) then returns null rather than an empty set.
		if (ArrayUtils.isNullOrEmpty(values)) {
			mEditor.remove(key);
		}
		else {
			mEditor.putStringSet(key, values);
		}
		return this;
	}

	@Override
	public AppPreferencesEditor putInt(String key, int value) {
		mEditor.putInt(key, value);
		return this;
	}

	@Override
	public AppPreferencesEditor putLong(String key, long value) {
		mEditor.putLong(key, value);
		return this;
	}
	
	/**
	 * A boxed Long binds to this overload instead of putLong(String, long), so a null argument
	 * removes the key instead of failing on unboxing.
	 */
	public AppPreferencesEditor putLong(String key, Long value) {
		if (value == null) {
			mEditor.remove(key);
		}
		else {
			mEditor.putLong(key, value);
		}
		return this;
	}

	@Override
	public AppPreferencesEditor putFloat(String key, float value) {
		mEditor.putFloat(key, value);
		return this;
	}

	@Override
	public AppPreferencesEditor putBoolean(String key, boolean value) {
		mEditor.putBoolean(key, value);
		return this;
	}
	
	public AppPreferencesEditor putBoolean(String key, Boolean value) {
		if (value == null) {
			mEditor.remove(key);
		}
		else {
			mEditor.putBoolean(key, value);
		}
		return this;
	}
	
	public AppPreferencesEditor putDate(String key, Date date) {
		if (date == null) {
			mEditor.remove(key);
		}
		else {
			// Stored as milliseconds since the epoch; a date before the epoch gives a negative
			// value, which getDate treats as absent and answers with its default.
			mEditor.putLong(key, date.getTime());
		}
		return this;
	}
	
	public AppPreferencesEditor putJSONObject(String key, JSONObject jsonObject) {
		if (jsonObject == null) {
			mEditor.remove(key);
		}
		else {
			mEditor.putString(key, jsonObject.toString());
		}
		return this;
	}
	
	public AppPreferencesEditor putJSONArray(String key, JSONArray jsonArray) {
		if (jsonArray == null) {
			mEditor.remove(key);
		}
		else {
			mEditor.putString(key, jsonArray.toString());
		}
		return this;
	}

	@Override
	public AppPreferencesEditor remove(String key) {
		mEditor.remove(key);
		return this;
	}
	
	public AppPreferencesEditor remove(String...keys) {
		if (0 == keys.length) {
			return this;
		}
		
		for (String key : keys) {
			mEditor.remove(key);
		}
		return this;
	}

	@Override
	public AppPreferencesEditor clear() {
		mEditor.clear();
		return this;
	}

	@Override
	public boolean commit() {
		return mEditor.commit();
	}
	
	@Override
	public void apply() {
		mEditor.apply();
	}
}
