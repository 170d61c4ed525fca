package com.drarerio.android.compat.database;

public final class DatabaseCompatUtils {

    private DatabaseCompatUtils() {
    }

    /**
     * Returns the given column with the {@code UNICODE} collation appended, for case-insensitive ordering.
     */
    public static String getCompatIgnoreCaseOrderColumn(String column) {
        // Plain concatenation, so the column name is neither quoted nor escaped.
        return column + " COLLATE UNICODE";
    }
}
