/*
 * Generic ContentProvider that maps URIs to SQLite tables described by EntityItem objects,
 * building its SQLiteOpenHelper by reflection from the subclass's generic type argument. onCreate
 * creates the helper, fills in a missing database name and authority, and collects entity items
 * from the subclass. It then registers two matcher codes per entity: the whole table and one row
 * by numeric id. query, insert, update and delete decode a match code into an entity index and a
 * pattern, run the SQL on that table, and pass any code beyond the entity codes to the onCustom
 * hooks registered through addCustomUri. Change notices follow each EntityItem's flags and the
 * transaction that applyBatch opens.
 */
package com.drarerio.android.database;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.database.sqlite.SQLiteTransactionListener;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.util.Log;

import com.drarerio.android.content.ContentProviderUtils;
import com.drarerio.android.database.sqlite.SQLWhereBuilder;
import com.drarerio.android.database.sqlite.SQLiteUtils;
import com.drarerio.reflect.ClassUtils;
import com.drarerio.util.ArrayUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public abstract class BaseDatabaseContentProvider<SQLITE extends SQLiteOpenHelper> extends ContentProvider {
    
    private static final String LOG_TAG = BaseDatabaseContentProvider.class.getSimpleName();
    
    /**
     * Offsets within each entity's block of matcher codes: code = entityIndex * getPatternCount()
     * + pattern.
     */
    private static final int PATTERN_ALL = 0;
    private static final int PATTERN_ID = 1;

    private final List<EntityItem> mEntityItems;
    private final UriMatcher mMatcher;
    /**
     * Count of custom URIs registered so far; each one's position is the customIndex later passed
     * to the onCustom hooks.
     */
    private int mCustomIndex = 0;
    /**
     * First code after all entity codes; custom codes start here. It is set in onCreate before
     * onPrepareCustomUriMatcher runs, so custom URIs registered earlier would collide with entity
     * codes.
     */
    private int mMatchingCount = 0;
    /**
     * Must have a public constructor taking a Context, which createHelperInstance calls.
     */
    private final Class<SQLITE> mHelperClass;
    private SQLITE mHelper;
    private String mAuthority;
    private String mDatabaseName;
    /**
     * Read only by applyBatch; null means a plain transaction.
     */
    private SQLiteTransactionListener mSQLiteTransactionListener;
    
    public BaseDatabaseContentProvider() {
        this(null, (String) null);
    }
    
    public BaseDatabaseContentProvider(String authority) {
        this(authority, (String) null);
    }
    
    public BaseDatabaseContentProvider(String authority, String databaseName) {
        mAuthority = authority;
        mDatabaseName = databaseName;
        mEntityItems = new ArrayList<EntityItem>();
        mMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // Taken through ClassUtils from the subclass's declared type argument, so the helper can
        // be built in onCreate once a Context exists.
        mHelperClass = ClassUtils.getFirstActualGenericType(getClass(), BaseDatabaseContentProvider.class);
    }
    
    /**
     * Items passed here come first in the list; onCreateEntityItems can still append more, and
     * list order fixes each entity's matcher codes.
     */
    @Deprecated
    public BaseDatabaseContentProvider(List<EntityItem> entityItems) {
        this((String) null, (String) null);
        mEntityItems.addAll(entityItems);
    }

    @Deprecated
    public BaseDatabaseContentProvider(String authority, List<EntityItem> entityItems) {
        this(authority, (String) null);
        mEntityItems.addAll(entityItems);
    }
    
    @Deprecated
    public BaseDatabaseContentProvider(String authority, String databaseName, List<EntityItem> entityItems) {
        this(authority, databaseName);
        mEntityItems.addAll(entityItems);
    }

    @Override
    public boolean onCreate() {
        // The helper is created first because a missing database name is read from it.
        mHelper = createHelperInstance();
        
        // verify database name is set
        if ( TextUtils.isEmpty(mDatabaseName) ) {
            mDatabaseName = mHelper.getDatabaseName();
        }
        
        // verify authority is set
        if ( TextUtils.isEmpty(mAuthority) ) {
            mAuthority = ContentProviderUtils.getCurrentPackageAuthority(getContext(), getClass());
        }
        
        // The entity list must be complete after this hook, since the code count is derived from
        // it. Example: 3 entities with 2 patterns use codes 0 to 5, and custom codes start at 6.
        onCreateEntityItems(mEntityItems);
        
        int entityCount = mEntityItems.size();
        mMatchingCount = entityCount * getPatternCount();
        
        // Add entity paths to URI matcher
        if ( entityCount > 0 ) {
            for (int i = 0; i < entityCount; i++) {
                EntityItem item = mEntityItems.get(i);
                onPrepareUriMatcher(mMatcher, i, item);
            }
        }
        // URIs added here through addCustomUri get codes counting up from mMatchingCount.
        onPrepareCustomUriMatcher(mMatcher);
        
        return true;
    }
    
    @Override
    public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
        // The whole batch runs in one transaction. Each operation calls back into insert, update
        // or delete on this same database, so their notifyChange calls see the open transaction.
        SQLiteDatabase db = mHelper.getWritableDatabase();
        if ( mSQLiteTransactionListener != null ) {
            db.beginTransactionWithListener(mSQLiteTransactionListener);
        } else {
            db.beginTransaction();
        }
        try {
            // If any operation throws, setTransactionSuccessful is skipped and endTransaction in
            // the finally block rolls back every earlier operation of the batch.
            ContentProviderResult[] results = super.applyBatch(operations);
            db.setTransactionSuccessful();
            return results;
        } catch (OperationApplicationException oae) {
            Log.e(LOG_TAG, "Cannot apply batch.", oae);
            throw oae;
        } finally {
            db.endTransaction();
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = mHelper.getReadableDatabase();
        // The matcher was built with NO_MATCH (-1), so a negative result means the URI fits no
        // registered pattern.
        int match = mMatcher.match(uri);
        if ( match < 0 ) {
            throw new IllegalArgumentException("Uri does not match any pattern.");
        }
        
        EntityItem entityItem = null;

        // Example: match 5 with 2 patterns gives entity 2, pattern 1 (single row). A custom code
        // gives an index past the list and falls through to the custom branch.
        int entityIndex = match / getPatternCount();
        int pattern = match % getPatternCount();
        
        Cursor cursor;
        if ( entityIndex >= 0 && entityIndex < mEntityItems.size() ) {
            entityItem = mEntityItems.get(entityIndex);
            
            SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
            qb.setTables(entityItem.getTableName());
            
            // For the id pattern this appends "_id = <last segment>"; the "#" pattern only matches
            // digits there.
            onComposeQueryBuilder(qb, uri, pattern);
            
            if (TextUtils.isEmpty(sortOrder)) {
                sortOrder = entityItem.getDefaultSortOrder();
            }
            
            // applyProjection only changes names that have a matching parameter, so URIs without
            // parameters skip it.
            if ( uri.getQueryParameterNames().size() > 0 ) {
                projection = AggregationUriParamBuilder.applyProjection(uri, projection);
            }
            
            // The grouping comes from the aggr_group_by parameter and is null when absent; HAVING
            // is always null.
            cursor = qb.query(db, projection, selection, selectionArgs, AggregationUriParamBuilder.getGroupBy(uri), 
                    null, sortOrder);
        } else {
            // Subtracting mMatchingCount turns the code back into the index that addCustomUri
            // returned.
            cursor = onCustomQuery(uri, match - mMatchingCount, db, projection, selection, selectionArgs, sortOrder);
        }

        // Custom query results always get a notification URI. Entity results get one only when the
        // entity asks for notifications.
        if ( (entityItem == null || entityItem.isRequireNotifyChange()) && getContext() != null ) {
            cursor.setNotificationUri(getContext().getContentResolver(), uri);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        int match = mMatcher.match(uri);
        if ( match < 0 ) {
            throw new IllegalArgumentException("Uri does not match any pattern.");
        }
        
        EntityItem entityItem = null;
        long id;
        
        int entityIndex = match / getPatternCount();
        
        if ( entityIndex >= 0 && entityIndex < mEntityItems.size() ) {
            entityItem = mEntityItems.get(entityIndex);
            // The id pattern plays no part in insert; values go into the table, and the returned
            // row id (-1 on error) is appended to the request URI.
            id = db.insert(entityItem.getTableName(), null, values);
        } else {
            id = onCustomInsert(uri, match - mMatchingCount, db, values);
        }

        // For custom inserts entityItem is null, which makes notifyChange always send a notice.
        notifyChange(db, uri, entityItem);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        
        // delete database if URI matches authority and no path
        String authority = uri.getAuthority();
        // A URI with just this provider's authority and no path removes the whole database file
        // and reports 1. This check runs before matching because no pattern is registered for such
        // a URI.
        if ( authority != null && authority.equals(mAuthority) && ArrayUtils.isNullOrEmpty(uri.getPathSegments()) ) {
            deleteDatabase();
            notifyChange(db, uri, null);
            return 1;
        }
        
        int match = mMatcher.match(uri);
        if ( match < 0 ) {
            throw new IllegalArgumentException("Uri does not match any pattern.");
        }
        
        EntityItem entityItem = null;
        
        int entityIndex = match / getPatternCount();
        int pattern = match % getPatternCount();
        
        int count;
        if ( entityIndex >= 0 && entityIndex < mEntityItems.size() ) {
            entityItem = mEntityItems.get(entityIndex);
        
            // Starts from the caller's selection and arguments; onComposeWhere adds the id
            // condition for the single-row pattern.
            SQLWhereBuilder builder = new SQLWhereBuilder(selection, selectionArgs);
            onComposeWhere(builder, uri, pattern);
            count = db.delete(entityItem.getTableName(), builder.getWhere(), builder.getWhereArgs());
        
            // Only entity deletes notify here; a custom delete sends no notice unless its hook
            // does.
            notifyChange(db, uri, entityItem);
        } else {
            count = onCustomDelete(uri, match - mMatchingCount, db, selection, selectionArgs);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mHelper.getWritableDatabase();
        
        // determine match type
        int match = mMatcher.match(uri);
        if ( match < 0 ) {
            throw new IllegalArgumentException("Uri does not match any pattern.");
        }
        
        EntityItem entityItem = null;
        
        int entityIndex = match / getPatternCount();
        int pattern = match % getPatternCount();
        
        int count;
        if ( entityIndex >= 0 && entityIndex < mEntityItems.size() ) {
            entityItem = mEntityItems.get(entityIndex);
            
            SQLWhereBuilder builder = new SQLWhereBuilder(selection, selectionArgs);
            onComposeWhere(builder, uri, pattern);
            count = db.update(entityItem.getTableName(), values, builder.getWhere(), builder.getWhereArgs());
        } else {
            count = onCustomUpdate(uri, match - mMatchingCount, db, values, selection, selectionArgs);
        }
        // Unlike delete, update also notifies after custom matches, with a null entity, which
        // always sends a notice.
        notifyChange(db, uri, entityItem);
        
        return count;
    }

    /**
     * Subclasses add their EntityItems here; list order fixes each entity's matcher codes.
     */
    protected void onCreateEntityItems(List<EntityItem> entityItems) {
        
    }
    
    /**
     * Registers "path" for the whole table and "path/#" for one row. An override that registers
     * more codes per entity needs getPatternCount to match.
     */
    protected void onPrepareUriMatcher(UriMatcher matcher, int entityIndex, EntityItem entityItem) {
        matcher.addURI(mAuthority, entityItem.getPath(), 
                entityIndex * getPatternCount() + PATTERN_ALL);
        matcher.addURI(mAuthority, entityItem.getPath() + "/#", 
                entityIndex * getPatternCount() + PATTERN_ID);
    }
    
    protected void onPrepareCustomUriMatcher(UriMatcher matcher) {
        
    }
    
    protected void onComposeQueryBuilder(SQLiteQueryBuilder qb, Uri uri, int pattern) {
        switch (pattern) {
        case PATTERN_ID:
            qb.appendWhere("_id = " + uri.getLastPathSegment());
            break;
        }
    }

    /**
     * Long.valueOf throws NumberFormatException if a subclass maps the id pattern to a non-numeric
     * segment.
     */
    protected void onComposeWhere(SQLWhereBuilder builder, Uri uri, int pattern) {
        switch (pattern) {
        case PATTERN_ID:
            builder.andEqual(BaseColumns._ID, Long.valueOf(uri.getLastPathSegment()));
        }
    }

    /**
     * These default hooks reject every custom match, so each subclass that calls addCustomUri must
     * override the hooks its URIs reach.
     */
    protected Cursor onCustomQuery(Uri uri, int customIndex, SQLiteDatabase db, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new IllegalArgumentException();
    }
    
    protected long onCustomInsert(Uri uri, int customIndex, SQLiteDatabase db, ContentValues values) {
        throw new IllegalArgumentException();
    }
    
    protected int onCustomDelete(Uri uri, int customIndex, SQLiteDatabase db, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException();
    }
    
    protected int onCustomUpdate(Uri uri, int customIndex, SQLiteDatabase db, ContentValues values, String selection, String[] selectionArgs) {
        throw new IllegalArgumentException();
    }
    
    /**
     * Must equal the number of codes onPrepareUriMatcher registers per entity, or decoding by
     * division and remainder picks the wrong entity.
     */
    protected int getPatternCount() {
        return 2;
    }
    
    /**
     * Example: with 3 entities (mMatchingCount 6), the first call registers code 6 and returns 0,
     * and the second registers code 7 and returns 1.
     */
    protected int addCustomUri(String path) {
        mMatcher.addURI(mAuthority, path, mCustomIndex + mMatchingCount);
        ++mCustomIndex;
        return mCustomIndex - 1;
    }
    
    /**
     * Takes effect for batches applied after the call.
     */
    protected void setTransactionListener(SQLiteTransactionListener listener) {
        mSQLiteTransactionListener = listener;
    }
    
    protected SQLITE getSQLiteHelper() {
        return mHelper;
    }
    
    protected String getCompatIgnoreCaseOrderColumn(String column) {
        return SQLiteUtils.getCompatIgnoreCaseOrderColumn(column);
    }
    
    /**
     * Closes and deletes the database file, then makes a new helper so later calls open a fresh
     * database. Nothing happens without a Context.
     */
    private void deleteDatabase() {
        if ( getContext() != null ) {
            mHelper.close();
            getContext().deleteDatabase(mDatabaseName);
            mHelper = createHelperInstance();
        }
    }

    /**
     * Reflection failures are rethrown unchecked, so a helper without a public (Context)
     * constructor makes onCreate fail.
     */
    private SQLITE createHelperInstance() {
        SQLITE helper;
        try {
            helper = mHelperClass.getConstructor(Context.class).newInstance(getContext());    
        } catch (NoSuchMethodException nsme) {
            throw new RuntimeException("Please provide public constructor with context.", nsme);
        } catch (IllegalAccessException iae) {
            throw new RuntimeException("Please provide public constructor with context.", iae);
        } catch (InstantiationException ie) {
            throw new RuntimeException(ie);
        } catch (InvocationTargetException ite) {
            throw new RuntimeException(ite);
        }
        return helper;
    }

    /**
     * With no entity (custom match or whole-database delete) a notice is always sent. Otherwise a
     * notice is sent when the entity wants notifications and either no transaction is open or it
     * also wants them inside transactions. Example: an item built as (table, true, false) stays
     * silent during applyBatch.
     */
    private void notifyChange(SQLiteDatabase db, Uri uri, EntityItem entityItem) {
        if ( getContext() == null ) return;
        if ( entityItem == null || (entityItem.isRequireNotifyChange() && 
                (!db.inTransaction() || entityItem.isRequireNotifyChangeInTransaction())) ) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        
    }
    
}
