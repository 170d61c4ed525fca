/*
 * Holds per-field reflection, JSON and DB metadata, plus a counter that shares setAccessible
 * across callers. Each requestAccessibility must be paired with a releaseAccessibility: requests
 * open the field, and the final release closes it again. Fields flagged isFieldAccessible skip the
 * counter entirely. All three methods lock the FieldInfo instance, so concurrent users update one
 * count.
 */
package com.drarerio.android.serialize;

import com.drarerio.android.serialize.annotation.DBColumn;
import com.drarerio.android.serialize.annotation.JSONProperty;
import com.drarerio.android.serialize.annotation.JSONVariableType;
import com.drarerio.android.serialize.parser.JSONDateParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;

/*package*/class FieldInfo {
    
    Field field;
    boolean isFieldAccessible;
    Type converterFieldType;
    
    // JSON
    JSONProperty jsonProperty;
    JSONVariableType jsonType;
    String jsonKey;
    
    // JSON Array
    Class listItemType;
    
    // JSON Date
    JSONDateParser jsonDateParser;
    
    // DB
    DBColumn dbColumn;
    int columnType;
    String columnName;
    boolean dbIsNullable;
    DBValueConverter<?> dbConverter;
    
    private long synchronizationCounter = 0;
    
    synchronized void requestAccessibility() {
        if (!this.isFieldAccessible) {
            countSynchronization(1);
        }
    }
    
    synchronized void releaseAccessibility() {
        if (!this.isFieldAccessible) {
            countSynchronization(-1);
        }
    }
    
    /**
     * Counts accessibility requests; the field is made inaccessible again once the last request is released.
     */
    private synchronized void countSynchronization(long delta) {
        final long newCounter = this.synchronizationCounter += delta;
        
        // Every request reapplies setAccessible(true); a release that takes the count to zero or
        // below clamps it back to 0.
        if (delta > 0) {
            this.field.setAccessible(true);
        } else if (delta < 0 && newCounter <= 0) {
            this.field.setAccessible(false);
            this.synchronizationCounter = 0;
        }
        
    }
    
}
