/*
 * Static SQLite helpers. recreateTable drops the named table if it exists, discarding its rows,
 * and then has ModelUtils create a table for the given type. The ordering helper passes the column
 * name on to DatabaseCompatUtils.
 */
package com.drarerio.android.database.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drarerio.android.compat.database.DatabaseCompatUtils;
import com.drarerio.android.serialize.ModelUtils;

public final class SQLiteUtils {

	public static <SQLITE extends SQLiteOpenHelper> void recreateTable(SQLITE sqliteOpenHelper, String tableName, Class<?> type) {
		SQLiteDatabase db = sqliteOpenHelper.getWritableDatabase();
		db.execSQL("DROP TABLE IF EXISTS " + tableName);
		ModelUtils.createTable(db, type);
	}

	public static String getCompatIgnoreCaseOrderColumn(String columnName) {
		return DatabaseCompatUtils.getCompatIgnoreCaseOrderColumn(columnName);
	}
}
