/*
 * Opens the local SQLite database named disti_locator at schema version 1. On first creation it
 * builds one table per model class through ModelUtils.createTable, in the order listed.
 */
package com.cisco.android.content.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cisco.disti.data.model.Capability;
import com.cisco.disti.data.model.DistiLocatorUnit;
import com.cisco.disti.data.model.RegionalProfileCapabilityMap;
import com.cisco.disti.data.model.RegionalProfileLocationCountryMap;
import com.cisco.disti.data.model.RegionalProfileSummaryInfo;
import com.drarerio.android.serialize.ModelUtils;

public class DistiLocatorDatabase extends SQLiteOpenHelper {
	/**
	 * DB Name
	 */
	private static final String NAME = "disti_locator";
	
	/**
	 * DB Version
	 */
	private static final int VERSION = 1;

	public DistiLocatorDatabase(Context context) {
		super(context, NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The five tables are created only when the database file does not yet exist; later schema
		// changes need onUpgrade or a new install.
		ModelUtils.createTable(db, RegionalProfileSummaryInfo.class);
		ModelUtils.createTable(db, Capability.class);
		ModelUtils.createTable(db, DistiLocatorUnit.class);
		ModelUtils.createTable(db, RegionalProfileCapabilityMap.class);
		ModelUtils.createTable(db, RegionalProfileLocationCountryMap.class);
	}

	/**
	 * Left empty, so raising VERSION triggers this call but changes no tables and keeps existing
	 * data.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// NO-OP
	}
}
