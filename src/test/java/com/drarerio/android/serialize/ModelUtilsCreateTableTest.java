/*
 * Checks the SQL that ModelUtils.createTable produces from the Capability model's annotations by
 * reading the statements back from sqlite_master in an in-memory database. Whitespace runs are
 * collapsed to single spaces before comparing, so only the content of each statement is checked.
 */
package com.drarerio.android.serialize;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.cisco.disti.data.model.Capability;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelUtilsCreateTableTest {

    @Test
    public void capabilityAnnotationsBecomeTableAndIndexes() {
        // A null path gives an in-memory database that disappears on close.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        ModelUtils.createTable(db, Capability.class);

        // Columns in @DBColumn order; unset isNullable leaves boxed and String columns nullable.
        assertEquals("CREATE TABLE capabilities (_id INTEGER NOT NULL UNIQUE, is_accreditation INTEGER NOT NULL, "
                        + "name TEXT NULL COLLATE UNICODE, name_ascii TEXT NULL, region_id INTEGER NULL)",
                sqlOf(db, "table").get(0).replaceAll("\\s+", " "));

        // Each index statement is normalised the same way as the table statement.
        List<String> indexes = new ArrayList<>();
        for (String sql : sqlOf(db, "index")) {
            indexes.add(sql.replaceAll("\\s+", " "));
        }
        // Indexes come in creation order: the single-column ones first, then the two-column region
        // and name index.
        assertEquals(List.of("CREATE INDEX capabilities__id_idx ON capabilities (_id)",
                "CREATE INDEX capabilities_region_id_idx ON capabilities (region_id)",
                "CREATE INDEX capabilities_name_idx ON capabilities (name)",
                "CREATE INDEX capabilities_region_id_name_idx ON capabilities (region_id,name)"), indexes);
        db.close();
    }

    private static List<String> sqlOf(SQLiteDatabase db, String type) {
        List<String> result = new ArrayList<>();
        // In sqlite_master, rowid order follows creation order. The sql IS NOT NULL condition
        // skips automatic indexes, such as the one behind UNIQUE, because they have no SQL text.
        try (Cursor c = db.rawQuery("SELECT sql FROM sqlite_master WHERE type = ? AND tbl_name = ? AND sql IS NOT NULL"
                + " ORDER BY rowid", new String[]{type, Capability.PATH})) {
            while (c.moveToNext()) {
                result.add(c.getString(0));
            }
        }
        return result;
    }
}
