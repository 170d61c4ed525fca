package com.drarerio.android.serialize;

import android.content.ContentValues;
import android.database.Cursor;

import java.lang.reflect.Type;

/**
 * Converts a DB column value (Cursor) to a Java field value and vice versa.
 */
public interface DBValueConverter<V> {
    
    /**
     * Convert field value to the database column value
     * 
     * @param fieldClassType
     *            field type
     * @param cv
     *            ContentValues
     * @param columnName
     *            the target column name for put value
     * @param fieldValue
     *            the value need to convert
     */
    void updateContentValues(Type fieldClassType, ContentValues cv, String columnName, Object fieldValue);
    
    /**
     * Get value (java type) from cursor.
     * 
     * @param fieldClassType
     *            field type
     * @param cursor
     *            the DB cursor which returned from queries
     * @param columnIndex
     *            the column index of <em>cursor</em> to be converted.
     * @return the converted value
     */
    V getValue(Type fieldClassType, Cursor cursor, int columnIndex);
}
