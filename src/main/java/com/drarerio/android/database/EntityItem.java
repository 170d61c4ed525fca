/*
 * Immutable description of one table served by BaseDatabaseContentProvider: the URI path it is
 * matched under, the table name, the sort order used when a query gives none, and two notification
 * flags. The shorter constructors fill gaps: path defaults to the table name, sort order to null,
 * and both flags to true.
 */
package com.drarerio.android.database;

public class EntityItem {
    
    private final String path;
    private final String tableName;
    private final String defaultSortOrder;
    /**
     * When false, queries on this entity get no notification URI and writes send no change notice.
     */
    private final boolean requireNotifyChange;
    /**
     * Checked only when requireNotifyChange is true and a transaction is open, as during
     * applyBatch; false suppresses notices then.
     */
    private final boolean requireNotifyChangeInTransaction;
    
    /**
     * Example: new EntityItem("notes") serves table "notes" under path "notes" and always
     * notifies.
     */
    public EntityItem(String table) {
        this(table, table, null, true, true);
    }
    
    /**
     * One flag sets both notification settings, so notices are either always sent or never sent.
     */
    public EntityItem(String table, boolean requireNotifyChange) {
        this(table, table, null, requireNotifyChange, requireNotifyChange);
    }
    
    public EntityItem(String table, boolean requireNotifyChange, boolean requireNotifyChangeInTransaction) {
        this(table, table, null, requireNotifyChange, requireNotifyChangeInTransaction);
    }
    
    public EntityItem(String path, String table) {
        this(path, table, null, true, true);
    }
    
    public EntityItem(String path, String table, boolean requireNotifyChange) {
        this(path, table, null, requireNotifyChange, requireNotifyChange);
    }
    
    public EntityItem(String path, String table, boolean requireNotifyChange, boolean requireNotifyChangeInTransaction) {
        this(path, table, null, requireNotifyChange, requireNotifyChangeInTransaction);
    }
    
    public EntityItem(String path, String table, String defaultSortOrder) {
        this(path, table, defaultSortOrder, true, true);
    }
    
    public EntityItem(String path, String table, String defaultSortOrder, boolean requireNotifyChange) {
        this(path, table, defaultSortOrder, requireNotifyChange, requireNotifyChange);
    }
    
    public EntityItem(String path, String table, String defaultSortOrder, boolean requireNotifyChange, boolean requireNotifyChangeInTransaction) {
        this.path = path;
        this.tableName = table;
        this.defaultSortOrder = defaultSortOrder;
        this.requireNotifyChange = requireNotifyChange;
        this.requireNotifyChangeInTransaction = requireNotifyChangeInTransaction;
    }

    public String getPath() {
        return path;
    }

    public String getTableName() {
        return tableName;
    }

    /**
     * Null leaves ordering to SQLite unless the caller passes a sort order.
     */
    public String getDefaultSortOrder() {
        return defaultSortOrder;
    }
    
    public boolean isRequireNotifyChange() {
        return requireNotifyChange;
    }
    
    public boolean isRequireNotifyChangeInTransaction() {
        return requireNotifyChangeInTransaction;
    }
    
}
