/*
 * Prepends a row of nulls to a cursor by merging a one-row MatrixCursor with the same columns in
 * front of it. The "_id" cell is set to "0" when that column is found.
 */
package com.drarerio.android.database;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.MergeCursor;

public class CursorUtils {

	public static Cursor insertEmptyRow(Cursor cursor) {
		Integer idIndex = null;
		int columnCount = cursor.getColumnCount();
		for (int i = 0; i < columnCount; i++) {
			String columnName = cursor.getColumnName(i);
			if ( columnName.equals("_id") ) {
				idIndex = i;
				break;
			}
		}
		return insertEmptyRow(cursor, idIndex);
	}
	
	/**
	 * A null idIndex leaves every cell null; otherwise it must be a valid column index of the
	 * cursor.
	 */
	public static Cursor insertEmptyRow(Cursor cursor, Integer idIndex) {
		MatrixCursor emptyRowCursor = new MatrixCursor(cursor.getColumnNames());
		String[] emptyRow = new String[cursor.getColumnCount()];
		
		if ( idIndex != null ) {
			emptyRow[idIndex] = String.valueOf(0);
		}

		emptyRowCursor.addRow(emptyRow);
		
		return new MergeCursor(new Cursor[] { emptyRowCursor, cursor });
	}
	
}
