package com.cisco.android.content.preference;

import android.content.Context;

import com.drarerio.android.content.BaseAppPreferences;

/**
 * Preferences kept in the "disti_locator_pref" file. The timestamp constants are keys that callers
 * read and write through the base class.
 */
public class DistiLocatorPreferences extends BaseAppPreferences {
	
	// Preference file name
	private static final String PREFS_FILE = "disti_locator_pref";
	
	// Regional profile data update time
    public static final String REGIONAL_PROFILE_TIMESTAMP = "regional_profile_timestamp";
	// Capability data update time
    public static final String CAPABILITY_TIMESTAMP = "capability_timestamp";
	// Unit data update time
    public static final String UNIT_TIMESTAMP = "unit_timestamp";
    
	public DistiLocatorPreferences(Context context) {
		super(context, PREFS_FILE);
	}
	
}
