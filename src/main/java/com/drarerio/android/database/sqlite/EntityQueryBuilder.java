/*
 * Builds ContentResolver reads and writes for one entity class at one content URI. Chained setters
 * collect a column choice, where conditions, an order list and a row limit into mutable fields,
 * and each terminal call reads those fields at the moment it runs. Reads go through getCursor,
 * which turns the where builder into selection text and arguments and packs the order list plus
 * LIMIT/OFFSET into the sort-order argument; rows are then mapped to entities or single values by
 * ModelUtils or CursorParser. Inserts, updates and batch operations convert entities or JSON to
 * ContentValues limited to the same column set, which is computed lazily and cached until columns
 * or ignoreColumns change.
 */
package com.drarerio.android.database.sqlite;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.LongSparseArray;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;

import com.drarerio.android.serialize.ModelUtils;
import com.drarerio.android.serialize.parser.CursorParser;
import com.drarerio.android.text.StringUtils;
import com.drarerio.data.IEntity;
import com.drarerio.jvm.functions.NullSafetyFunction1;
import com.drarerio.util.ArrayUtils;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * E is the type that rows are mapped to through mClass; outside this package, instances come from
 * the static of(...) factory, and each setter returns this so calls can be chained.
 */
public class EntityQueryBuilder<E> {

    private static final String LOG_TAG = "EntityQueryBuilder";

    /**
     * Target of every query, insert, update, delete and batch operation built here; batch methods
     * also need the matching provider authority passed separately.
     */
    private final Uri mContentUri;
    private final Class<E> mClass;

    /**
     * Explicit projection; null or empty means every column ModelUtils reports as valid for
     * mClass.
     */
    private String[] mColumns;
    /**
     * Column names removed from the projection after it is chosen, whether it came from mColumns
     * or from the entity class.
     */
    private String[] mIgnoreColumns;
    /**
     * Stays null until a where method runs; a null value sends a null selection, so the provider
     * applies no row filter.
     */
    private SQLWhereBuilder mWhereBuilder;
    private final ArrayList<String> mOrderList;
    /**
     * Null means no LIMIT clause; the offset is only written when this is also set.
     */
    private Integer mLimitNoOfRows;
    private Integer mLimitOffset;

    /**
     * Result of the static getValidColumns for the current mColumns and mIgnoreColumns; set back
     * to null by columns(), ignoreColumns() and the copy constructor so it is rebuilt on the next
     * use.
     */
    private String[] mCacheValidColumns;

    public static <E> EntityQueryBuilder<E> of(Class<E> entityClass, Uri uri) {
        return new EntityQueryBuilder<E>(entityClass, uri);
    }

    /**
     * Copy another EntityQueryBuilder (same ContentUri)
     */
    EntityQueryBuilder(EntityQueryBuilder<E> src) {
        // Parsing the URI string gives this copy its own Uri instance; the order list is created
        // empty by the private constructor before the addAll below.
        this(src.mClass, Uri.parse(src.mContentUri.toString()));

        if (src.mColumns != null) {
            this.mColumns = Arrays.copyOf(src.mColumns, src.mColumns.length);
        }
        if (src.mIgnoreColumns != null) {
            this.mIgnoreColumns = Arrays.copyOf(src.mIgnoreColumns, src.mIgnoreColumns.length);
        }
        if (src.mWhereBuilder != null) {
            // The where builder is passed to SQLWhereBuilder's copy constructor rather than
            // shared, so appending conditions to the copy goes through a separate instance.
            this.mWhereBuilder = new SQLWhereBuilder(src.mWhereBuilder);
        }
        if (src.mOrderList.size() > 0) {
            this.mOrderList.addAll(src.mOrderList);
        }
        // limit is not copied -- mLimitNoOfRows & mLimitOffset

        // cache is not copied
        mCacheValidColumns = null;
    }

    /**
     * Normal Constructor
     */
    private EntityQueryBuilder(Class<E> entityClass, Uri contentUri) {
        super();

        this.mClass = entityClass;
        this.mContentUri = contentUri;
        this.mOrderList = new ArrayList<String>();
    }

    /**
     * The array is stored as given, not copied, and the column cache is cleared so the next query
     * recomputes it.
     */
    public EntityQueryBuilder<E> columns(String... columns) {
        this.mColumns = columns;
        mCacheValidColumns = null;
        return this;
    }

    public EntityQueryBuilder<E> ignoreColumns(String... columns) {
        this.mIgnoreColumns = columns;
        mCacheValidColumns = null;
        return this;
    }

    /**
     * Creates the where builder on first use and returns the live instance, so conditions added to
     * it directly change every later query and write from this builder.
     */
    public SQLWhereBuilder getWhereBuilder() {
        if (mWhereBuilder == null) {
            mWhereBuilder = new SQLWhereBuilder();
        }
        return mWhereBuilder;
    }

    public EntityQueryBuilder<E> appendWhere(String where) {
        return appendWhereQuery(where);
    }

    /**
     * @deprecated - use {@link #appendWhereQuery(String, String...)} instead
     */
    @Deprecated
    public EntityQueryBuilder<E> appendWhere(String where, String... whereArgs) {
        return appendWhereQuery(where, whereArgs);
    }

    /**
     * The first call creates the builder with this clause; later calls AND the clause onto the
     * existing conditions, so appendWhereQuery("a = ?", "1") then appendWhereQuery("b = ?", "2")
     * ends up with both conditions ANDed together.
     */
    public EntityQueryBuilder<E> appendWhereQuery(String where, String... whereArgs) {
        if (mWhereBuilder == null) {
            mWhereBuilder = new SQLWhereBuilder(where, whereArgs);
        } else {
            mWhereBuilder.and(where, whereArgs);
        }

        return this;
    }

    /**
     * The given builder is ANDed onto an empty builder when none exists yet, so its conditions
     * become the whole where clause.
     */
    public EntityQueryBuilder<E> appendWhere(SQLWhereBuilder whereBuilder) {
        if (mWhereBuilder == null) {
            mWhereBuilder = new SQLWhereBuilder();
        }
        mWhereBuilder.and(whereBuilder);
        return this;
    }

    /**
     * @deprecated - use {@link #appendWhereEqual(String, Object)} instead
     */
    @Deprecated
    public EntityQueryBuilder<E> appendWhere(String fieldName, Object value) {
        return appendWhereEqual(fieldName, value);
    }

    public EntityQueryBuilder<E> appendWhereEqual(String fieldName, Object value) {
        if (mWhereBuilder == null) {
            mWhereBuilder = new SQLWhereBuilder();
        }
        mWhereBuilder.andEqual(fieldName, value);
        return this;
    }

    /**
     * Picks the SQL shape by size: no values gives the literal clause "field IN ()", one value
     * becomes an equality test through appendWhereEqual, and two or more are written inline into
     * the clause text with no where arguments.
     */
    public EntityQueryBuilder<E> appendWhereIn(String fieldName, Collection<?> values) {
        switch (values.size()) {
            case 0:
                return appendWhereQuery(fieldName + " IN ()");
            case 1:
                return appendWhereEqual(fieldName, values.iterator().next());
            default:
                Object value = values.iterator().next();
                // Only the first value's type decides quoting for the whole list: if it is a
                // String every value is wrapped in single quotes, so ["a","b"] gives "field IN
                // ('a','b')"; otherwise values are joined bare, so [3, 5] gives "field IN (3,5)".
                if (value instanceof String) {
                    // quotes inside values are doubled so they stay inside the SQL literal
                    List<String> escapedValues = new ArrayList<>();
                    for (Object item : values) {
                        escapedValues.add(item == null ? null : item.toString().replace("'", "''"));
                    }
                    return appendWhereQuery(fieldName + " IN ('" + StringUtils.join("','", escapedValues) + "')");
                } else {
                    return appendWhereQuery(fieldName + " IN (" + StringUtils.join(",", values) + ")");
                }
        }
    }

    public EntityQueryBuilder<E> where(String where) {
        return whereQuery(where);
    }

    /**
     * @deprecated - use {@link #whereQuery(String, String...)} instead
     */
    @Deprecated
    public EntityQueryBuilder<E> where(String where, String... whereArgs) {
        return whereQuery(where, whereArgs);
    }

    /**
     * Each where(...)/whereX(...) method clears existing conditions first and then appends, so it
     * replaces rather than adds to the current filter.
     */
    public EntityQueryBuilder<E> whereQuery(String where, String... whereArgs) {
        clearWhere();
        return appendWhereQuery(where, whereArgs);
    }

    public EntityQueryBuilder<E> where(SQLWhereBuilder whereBuilder) {
        clearWhere();
        return appendWhere(whereBuilder);
    }

    /**
     * @deprecated - use {@link #whereEqual(String, Object)} instead
     */
    @Deprecated
    public EntityQueryBuilder<E> where(String fieldName, Object value) {
        return whereEqual(fieldName, value);
    }

    public EntityQueryBuilder<E> whereEqual(String fieldName, Object value) {
        clearWhere();
        return appendWhereEqual(fieldName, value);
    }

    public EntityQueryBuilder<E> whereIn(String fieldName, Collection<?> values) {
        clearWhere();
        return appendWhereIn(fieldName, values);
    }

    /**
     * Replaces the contents of the existing list instead of assigning a new one, because
     * mOrderList is final.
     */
    EntityQueryBuilder<E> setOrderList(List<String> orderList) {
        mOrderList.clear();
        mOrderList.addAll(orderList);
        return this;
    }

    public EntityQueryBuilder<E> appendOrderBy(String field) {
        mOrderList.add(field);
        return this;
    }

    /**
     * Adds an explicit direction: ("name", true) adds "name DESC", ("name", false) adds "name
     * ASC".
     */
    public EntityQueryBuilder<E> appendOrderBy(String field, boolean isDescending) {
        mOrderList.add(field + (isDescending ? " DESC" : " ASC"));
        return this;
    }

    /**
     * Clears every earlier order term, so orderBy("a") after appendOrderBy("b") sorts by "a"
     * alone.
     */
    public EntityQueryBuilder<E> orderBy(String field) {
        clearOrderBy();
        return appendOrderBy(field);
    }

    public EntityQueryBuilder<E> orderBy(String field, boolean isDescending) {
        clearOrderBy();
        return appendOrderBy(field, isDescending);
    }

    public EntityQueryBuilder<E> clearWhere() {
        mWhereBuilder = null;
        return this;
    }

    public EntityQueryBuilder<E> clearOrderBy() {
        mOrderList.clear();
        return this;
    }

    public EntityQueryBuilder<E> limit(int numberOfRow) {
        return limit(numberOfRow, null);
    }

    /**
     * A null offset means composeOrderAndLimit writes only "LIMIT n"; these values are used by
     * ids, selectCursor and the deprecated loader, but count and exists ignore them.
     */
    public EntityQueryBuilder<E> limit(int numberOfRow, Integer offset) {
        this.mLimitNoOfRows = numberOfRow;
        this.mLimitOffset = offset;
        return this;
    }

    public EntityQueryBuilder<E> clearLimit() {
        this.mLimitNoOfRows = null;
        this.mLimitOffset = null;
        return this;
    }

    public List<Long> ids(Context context) {
        return ids(context, "_id");
    }

    /**
     * Queries only the given column and keeps order and limit; a null value in a row is added as a
     * null entry, so the list size always equals the row count.
     */
    public List<Long> ids(Context context, String columnName) {
        Cursor cursor = EntityQueryBuilder.getCursor(context, mContentUri, new String[]{columnName}, mWhereBuilder, mOrderList, mLimitNoOfRows, mLimitOffset);
        ArrayList<Long> rv = new ArrayList<Long>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rv.add(cursor.isNull(0) ? null : cursor.getLong(0));
            }
            cursor.close();
        }
        return rv;
    }

    /**
     * Ignores order and limit and asks the provider for count(1), so with seven matching rows and
     * limit(3) it still returns 7; a null cursor or no result row gives 0.
     */
    public int count(Context context) {
        Cursor cursor = EntityQueryBuilder.getCursor(context, mContentUri, new String[]{"count(1)"}, mWhereBuilder, null, null, null);
        int rv = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                rv = cursor.getInt(0);
            }
            cursor.close();
        }
        return rv;
    }

    /**
     * Same count query as count(); true only when that count is above zero, and false when the
     * cursor is null.
     */
    public boolean exists(Context context) {
        Cursor cursor = EntityQueryBuilder.getCursor(context, mContentUri, new String[]{"Count(1)"}, mWhereBuilder, null, null, null);
        boolean rv = false;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                rv = cursor.getInt(0) > 0;
            }
            cursor.close();
        }
        return rv;
    }

    /**
     * Select ONE row. Use limit(1) for better performance
     *
     * @return the ONE row
     */
    public E select(Context context) {
        // Only the first row is converted; the query itself is not limited here, so without
        // limit(1) the provider still produces every matching row.
        Cursor cursor = selectCursor(context);
        E rv = null;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                rv = ModelUtils.convertFromCursor(cursor, mClass);
            }
            cursor.close();
        }
        return rv;
    }

    public ArrayList<E> selectList(Context context) {
        Cursor cursor = selectCursor(context);
        ArrayList<E> rv = new ArrayList<E>();
        if (cursor != null) {
            while (cursor.moveToNext()) {
                rv.add(ModelUtils.convertFromCursor(cursor, mClass));
            }
            cursor.close();
        }
        return rv;
    }

    /**
     * Keys come from keySelector for each row in cursor order; when two rows give the same key,
     * the later row replaces the earlier one in the LinkedHashMap.
     */
    public <KEY> Map<KEY, E> associateBy(Context context, NullSafetyFunction1<E, KEY> keySelector) {
        return associateByTo(context, new LinkedHashMap<>(), keySelector);
    }

    public <KEY, M extends Map<KEY, E>> M associateByTo(@NonNull Context context,
                                                        @NonNull M destination,
                                                        NullSafetyFunction1<E, KEY> keySelector) {
        Cursor cursor = selectCursor(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                E entity = ModelUtils.convertFromCursor(cursor, mClass);
                // The key is passed to put unchanged, even when null, so whether a null key is
                // accepted depends on the destination map.
                KEY key = keySelector.apply(entity);
                destination.put(key, entity);
            }
            cursor.close();
        }
        return destination;
    }

    /**
     * Long-keyed variant backed by LongSparseArray; rows whose selector returns null are skipped
     * because that array has no null key.
     */
    public LongSparseArray<E> associateByLong(Context context, NullSafetyFunction1<E, Long> keySelector) {
        return associateByTo(context, new LongSparseArray<>(), keySelector);
    }

    public LongSparseArray<E> associateByTo(@NonNull Context context,
                                            @NonNull LongSparseArray<E> destination,
                                            NullSafetyFunction1<E, Long> keySelector) {
        Cursor cursor = selectCursor(context);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                E entity = ModelUtils.convertFromCursor(cursor, mClass);
                Long key = keySelector.apply(entity);
                if (key != null) {
                    destination.put(key, entity);
                }
            }
            cursor.close();
        }
        return destination;
    }

    /**
     * The caller owns the returned cursor and must close it; ContentResolver.query may return
     * null, which every caller in this class checks for.
     */
    public Cursor selectCursor(Context context) {
        return EntityQueryBuilder.getCursor(context, mContentUri, getValidColumns(), mWhereBuilder, mOrderList, mLimitNoOfRows, mLimitOffset);
    }

    @Deprecated
    public CursorLoader selectCursorLoader(Context context) {
        return EntityQueryBuilder.getCursorLoader(context, mContentUri, getValidColumns(), mWhereBuilder, mOrderList, mLimitNoOfRows, mLimitOffset);
    }

    public LiveData<Cursor> selectCursorLiveData(Context context) {
        // The cached column array is copied into a new projection so the array handed to
        // CursorLiveData is not the one held in mCacheValidColumns.
        String[] validColumns = getValidColumns();
        String[] projection = new String[validColumns.length];
        System.arraycopy(validColumns, 0, projection, 0, validColumns.length);

        String where = null;
        String[] whereArgs = null;
        if (mWhereBuilder != null) {
            where = mWhereBuilder.getWhere();
            whereArgs = mWhereBuilder.getWhereArgs();
        }

        // The order list is passed as a new ArrayList, so later orderBy calls on this builder do
        // not change the list this live data was built with; limit and offset are not among the
        // arguments.
        CursorLiveData liveData = new CursorLiveData(context,
                mClass,
                mContentUri,
                projection,
                where,
                whereArgs,
                new ArrayList<>(mOrderList));
        liveData.load();
        return liveData;
    }

    public long selectLong(Context context) {
        return selectLong(context, 0L);
    }

    /**
     * Reads column 0 of the first row, which is the first entry of the valid column set, so the
     * projection should be set to the wanted value, for example columns("max(age)"); no row, a
     * null value or a null cursor all give defaultValue.
     */
    public Long selectLong(Context context, Long defaultValue) {
        Cursor cursor = selectCursor(context);
        Long rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getLong(0);
            }
            cursor.close();
        }
        return rv;
    }

    public int selectInt(Context context) {
        return selectInt(context, 0);
    }

    public Integer selectInt(Context context, Integer defaultValue) {
        Cursor cursor = selectCursor(context);
        Integer rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getInt(0);
            }
            cursor.close();
        }
        return rv;
    }

    public float selectFloat(Context context) {
        return selectFloat(context, 0.0f);
    }

    public Float selectFloat(Context context, Float defaultValue) {
        Cursor cursor = selectCursor(context);
        Float rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getFloat(0);
            }
            cursor.close();
        }
        return rv;
    }

    public double selectDouble(Context context) {
        return selectDouble(context, 0.0);
    }

    public Double selectDouble(Context context, Double defaultValue) {
        Cursor cursor = selectCursor(context);
        Double rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getDouble(0);
            }
            cursor.close();
        }
        return rv;
    }

    public boolean selectBoolean(Context context) {
        return selectBoolean(context, false);
    }

    /**
     * The column is read as a long and only values above zero count as true, so 1 gives true while
     * 0 and -1 give false.
     */
    public Boolean selectBoolean(Context context, Boolean defaultValue) {
        Cursor cursor = selectCursor(context);
        Boolean rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getLong(0) > 0;
            }
            cursor.close();
        }
        return rv;
    }

    public String selectString(Context context) {
        return selectString(context, null);
    }

    public String selectString(Context context, String defaultValue) {
        Cursor cursor = selectCursor(context);
        String rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getString(0);
            }
            cursor.close();
        }
        return rv;
    }

    public byte[] selectBlob(Context context) {
        return selectBlob(context, null);
    }

    public byte[] selectBlob(Context context, byte[] defaultValue) {
        Cursor cursor = selectCursor(context);
        byte[] rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext() && !cursor.isNull(0)) {
                rv = cursor.getBlob(0);
            }
            cursor.close();
        }
        return rv;
    }

    public String selectBLOBString(Context context) {
        try {
            return selectBLOBString(context, "UTF-8", null);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Cannot get BLOB String with UTF-8.", e);
        }
        return null;
    }

    public String selectBLOBString(Context context, String defaultValue) {
        try {
            return selectBLOBString(context, "UTF-8", defaultValue);
        } catch (UnsupportedEncodingException e) {
            Log.e(LOG_TAG, "Cannot get BLOB String with UTF-8.", e);
            return defaultValue;
        }
    }

    /**
     * Decodes the first row's blob bytes with the named charset; the try/finally closes the cursor
     * even when decoding throws UnsupportedEncodingException for an unknown charset name.
     */
    public String selectBLOBString(Context context, String charsetName, String defaultValue) throws UnsupportedEncodingException {
        Cursor cursor = selectCursor(context);
        String rv = defaultValue;
        if (cursor != null) {
            try {
                if (cursor.moveToNext() && !cursor.isNull(0)) {
                    rv = new String(cursor.getBlob(0), charsetName);
                }
            } finally {
                cursor.close();
            }
        }
        return rv;
    }

    public <RESULT> RESULT selectFirst(Context context, Class<RESULT> clazz) {
        return selectFirst(context, clazz, null);
    }

    /**
     * Chooses the conversion by the requested class: a CursorParser subtype is built by
     * CursorParser.convert and an IEntity subtype by ModelUtils.convertFromCursor, both from the
     * whole row, while any other class is read as a single value from column 0.
     */
    public <RESULT> RESULT selectFirst(Context context, Class<RESULT> clazz, RESULT defaultValue) {
        Cursor cursor = selectCursor(context);
        RESULT rv = defaultValue;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                if (CursorParser.class.isAssignableFrom(clazz)) {
                    rv = CursorParser.convert(cursor, clazz);
                } else if (IEntity.class.isAssignableFrom(clazz)) {
                    rv = ModelUtils.convertFromCursor(cursor, clazz);
                } else if (!cursor.isNull(0)) {
                    rv = ModelUtils.getValueFromCursor(cursor, 0, clazz);
                }

            }
            cursor.close();
        }

        return rv;
    }

    public <RESULT> List<RESULT> selectList(Context context, Class<RESULT> clazz) {
        return selectList(context, clazz, null, null);
    }

    public <RESULT> List<RESULT> selectList(Context context, Class<RESULT> clazz, List<RESULT> defaultValue) {
        return selectList(context, clazz, null, defaultValue);
    }

    /**
     * Rows are appended to the given collection without clearing it, or to a new ArrayList when it
     * is null; defaultValue is returned only when the cursor is null, so a query with no rows
     * returns an empty list rather than the default.
     */
    public <RESULT> List<RESULT> selectList(Context context, Class<RESULT> clazz, List<RESULT> collection, List<RESULT> defaultValue) {
        Cursor cursor = selectCursor(context);
        if (cursor != null) {
            if (collection == null) {
                collection = new ArrayList<>();
            }
            if (CursorParser.class.isAssignableFrom(clazz)) {
                while (cursor.moveToNext()) {
                    collection.add(CursorParser.convert(cursor, clazz));
                }
            } else if (IEntity.class.isAssignableFrom(clazz)) {
                while (cursor.moveToNext()) {
                    collection.add(ModelUtils.convertFromCursor(cursor, clazz));
                }
            } else {
                while (cursor.moveToNext()) {
                    collection.add(cursor.isNull(0) ? null : ModelUtils.getValueFromCursor(cursor, 0, clazz));
                }
            }

            cursor.close();
            defaultValue = collection;
        }

        return defaultValue;
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void asyncSelectOne(@NonNull Fragment fragment, int loaderId, @NonNull AsyncQueryCallbacks<E> callbacks) {
        // restartLoader discards any loader already registered under loaderId and starts a new
        // one, with this builder passed into the callbacks.
        LoaderManager.getInstance(fragment).restartLoader(loaderId, null, new AsyncSelectOneCallbacks<E>(fragment.requireContext(), this, callbacks));
    }

    @SuppressWarnings("deprecation")
    @Deprecated
    public void asyncSelectOne(@NonNull FragmentActivity activity, int loaderId, @NonNull AsyncQueryCallbacks<E> callbacks) {
        LoaderManager.getInstance(activity).restartLoader(loaderId, null, new AsyncSelectOneCallbacks<E>(activity, this, callbacks));
    }

    /**
     * Uses only the where clause; column, order and limit settings play no part, and with no where
     * builder the provider gets a null selection.
     */
    public int delete(@NonNull Context context) {
        String where = null;
        String[] whereArgs = null;
        if (mWhereBuilder != null) {
            where = mWhereBuilder.getWhere();
            whereArgs = mWhereBuilder.getWhereArgs();
        }
        return context.getContentResolver().delete(mContentUri, where, whereArgs);
    }

    /**
     * Only the valid columns are copied from the entity, so ignoreColumns also keeps fields out of
     * inserted rows.
     */
    public Uri insert(@NonNull Context context, @NonNull E entity) {
        ContentValues cv = ModelUtils.convertToContentValues(entity, getValidColumns());
        return context.getContentResolver().insert(mContentUri, cv);
    }

    public Uri insert(@NonNull Context context, @NonNull JSONObject jsonObject) throws JSONException {
        ContentValues cv = ModelUtils.convertToContentValues(mClass, jsonObject, getValidColumns());
        return context.getContentResolver().insert(mContentUri, cv);
    }

    /**
     * The values are sent unchanged, without the column filtering the entity and JSON overloads
     * apply.
     */
    public Uri insert(@NonNull Context context, @NonNull ContentValues cv) {
        return context.getContentResolver().insert(mContentUri, cv);
    }

    /**
     * The authority must name the provider that handles mContentUri, since applyBatch routes by
     * authority while every operation targets mContentUri; an empty collection returns null
     * instead of an empty result array.
     */
    public ContentProviderResult[] batchInsert(@NonNull Context context,
                                               @NonNull String authority,
                                               @NonNull Collection<E> collection) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = buildInsertOperations(collection);
        if (ops.size() > 0) {
            return context.getContentResolver().applyBatch(authority, ops);
        }
        return null;
    }

    public ContentProviderResult[] batchInsert(@NonNull Context context, @NonNull String authority, @NonNull JSONArray jsonArray) throws RemoteException, OperationApplicationException, JSONException {
        ArrayList<ContentProviderOperation> ops = buildInsertOperations(jsonArray);
        if (ops.size() > 0) {
            return context.getContentResolver().applyBatch(authority, ops);
        }
        return null;
    }

    /**
     * The same converted values are written to every row that matches the current where clause,
     * and with no where builder the provider gets a null selection.
     */
    public int update(@NonNull Context context, @NonNull E entity) {
        ContentValues cv = ModelUtils.convertToContentValues(entity, getValidColumns());
        String where = mWhereBuilder == null ? null : mWhereBuilder.getWhere();
        String[] whereArgs = mWhereBuilder == null ? null : mWhereBuilder.getWhereArgs();
        return context.getContentResolver().update(mContentUri, cv, where, whereArgs);
    }

    public int update(@NonNull Context context, @NonNull JSONObject jsonObject) throws JSONException {
        ContentValues cv = ModelUtils.convertToContentValues(mClass, jsonObject, getValidColumns());
        String where = mWhereBuilder == null ? null : mWhereBuilder.getWhere();
        String[] whereArgs = mWhereBuilder == null ? null : mWhereBuilder.getWhereArgs();
        return context.getContentResolver().update(mContentUri, cv, where, whereArgs);
    }

    public int update(@NonNull Context context, @NonNull ContentValues cv) {
        String where = mWhereBuilder == null ? null : mWhereBuilder.getWhere();
        String[] whereArgs = mWhereBuilder == null ? null : mWhereBuilder.getWhereArgs();
        return context.getContentResolver().update(mContentUri, cv, where, whereArgs);
    }

    public ContentProviderResult[] batchUpdate(@NonNull Context context,
                                               @NonNull String authority,
                                               @NonNull Collection<E> collection) throws RemoteException, OperationApplicationException {
        ArrayList<ContentProviderOperation> ops = buildUpdateOperations(collection);
        if (ops.size() > 0) {
            return context.getContentResolver().applyBatch(authority, ops);
        }
        return null;
    }

    public ContentProviderResult[] batchUpdate(@NonNull Context context,
                                               @NonNull String authority,
                                               @NonNull JSONArray jsonArray) throws RemoteException, OperationApplicationException, JSONException {
        ArrayList<ContentProviderOperation> ops = buildUpdateOperations(jsonArray);
        if (ops.size() > 0) {
            return context.getContentResolver().applyBatch(authority, ops);
        }
        return null;
    }

    public ContentProviderOperation buildInsertOperation(@NonNull E entity) {
        return buildInsertOperation(entity, null);
    }

    /**
     * Extra values are put after conversion, so they override converted columns with the same key:
     * an entity name "a" with extras name "b" inserts "b".
     */
    public ContentProviderOperation buildInsertOperation(@NonNull E entity, ContentValues extraValues) {
        ContentValues contentValues = ModelUtils.convertToContentValues(entity, getValidColumns());
        if (extraValues != null) {
            contentValues.putAll(extraValues);
        }
        return buildInsertOperation(contentValues);
    }

    public ContentProviderOperation buildInsertOperation(@NonNull JSONObject jsonObject) throws JSONException {
        return buildInsertOperation(jsonObject, null);
    }

    public ContentProviderOperation buildInsertOperation(@NonNull JSONObject jsonObject, ContentValues extraValues) throws JSONException {
        ContentValues contentValues = ModelUtils.convertToContentValues(mClass, jsonObject, getValidColumns());
        if (extraValues != null) {
            contentValues.putAll(extraValues);
        }
        return buildInsertOperation(contentValues);
    }

    public ContentProviderOperation buildInsertOperation(@NonNull ContentValues cv) {
        return ContentProviderOperation.newInsert(mContentUri).withValues(cv).build();
    }

    public ArrayList<ContentProviderOperation> buildInsertOperations(@NonNull Collection<E> collection) {
        ArrayList<ContentProviderOperation> rv = new ArrayList<>();
        for (E entity : collection) {
            rv.add(buildInsertOperation(entity));
        }
        return rv;
    }

    public ArrayList<ContentProviderOperation> buildInsertOperations(@NonNull JSONArray jsonArray) throws JSONException {
        ArrayList<ContentProviderOperation> rv = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index += 1) {
            ContentValues cv = ModelUtils.convertToContentValues(mClass, jsonArray.getJSONObject(index), getValidColumns());
            rv.add(buildInsertOperation(cv));
        }
        return rv;
    }

    public ContentProviderOperation buildUpdateOperation(@NonNull E entity) {
        return buildUpdateOperation(entity, null);
    }

    public ContentProviderOperation buildUpdateOperation(@NonNull E entity, ContentValues extraValues) {
        ContentValues contentValues = ModelUtils.convertToContentValues(entity, getValidColumns());
        if (extraValues != null) {
            contentValues.putAll(extraValues);
        }
        return buildUpdateOperation(contentValues);
    }

    public ContentProviderOperation buildUpdateOperation(@NonNull JSONObject jsonObject) throws JSONException {
        return buildUpdateOperation(jsonObject, null);
    }

    public ContentProviderOperation buildUpdateOperation(@NonNull JSONObject jsonObject, ContentValues extraValues) throws JSONException {
        ContentValues contentValues = ModelUtils.convertToContentValues(mClass, jsonObject, getValidColumns());
        if (extraValues != null) {
            contentValues.putAll(extraValues);
        }
        return buildUpdateOperation(contentValues);
    }

    /**
     * The selection is taken from this builder's where clause when the operation is built, so
     * later where changes do not alter operations already built.
     */
    public ContentProviderOperation buildUpdateOperation(@NonNull ContentValues cv) {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newUpdate(mContentUri).withValues(cv);

        if (mWhereBuilder != null) {
            builder.withSelection(mWhereBuilder.getWhere(), mWhereBuilder.getWhereArgs());
        }
        return builder.build();
    }

    /**
     * Like delete(Context), this uses only the where clause; without one the operation carries no
     * selection.
     */
    public ContentProviderOperation buildDeleteOperation() {
        ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(mContentUri);

        if (mWhereBuilder != null) {
            builder.withSelection(mWhereBuilder.getWhere(), mWhereBuilder.getWhereArgs());
        }
        return builder.build();
    }

    /**
     * Every operation gets the same selection from this builder, so each entity's values are
     * applied to the same set of matching rows rather than to a row chosen by that entity.
     */
    public ArrayList<ContentProviderOperation> buildUpdateOperations(@NonNull Collection<E> collection) {
        ArrayList<ContentProviderOperation> rv = new ArrayList<>();
        for (E entity : collection) {
            rv.add(buildUpdateOperation(entity));
        }
        return rv;
    }

    public ArrayList<ContentProviderOperation> buildUpdateOperations(@NonNull JSONArray jsonArray) throws JSONException {
        ArrayList<ContentProviderOperation> rv = new ArrayList<>();
        for (int index = 0; index < jsonArray.length(); index += 1) {
            rv.add(buildUpdateOperation(jsonArray.getJSONObject(index)));
        }
        return rv;
    }

    /**
     * Computes the column set only when the cache is null and otherwise returns the same cached
     * array instance.
     */
    private String[] getValidColumns() {
        if (mCacheValidColumns == null) {
            mCacheValidColumns = EntityQueryBuilder.getValidColumns(mClass, mColumns, mIgnoreColumns);
        }
        return mCacheValidColumns;
    }

    /**
     * Builds the text passed as ContentResolver's sort-order argument, appending LIMIT after the
     * order terms: ["name ASC", "_id"] with limit 10 and offset 20 gives "name ASC, _id LIMIT 10
     * OFFSET 20", limit 5 alone gives "LIMIT 5", and nothing set gives null.
     */
    private static String composeOrderAndLimit(ArrayList<String> orderList, Integer limitNoOfRows, Integer limitOffset) {
        StringBuilder sb = new StringBuilder();
        if (ArrayUtils.hasData(orderList)) {
            sb.append(TextUtils.join(", ", orderList));
        }
        if (limitNoOfRows != null) {
            if (sb.length() > 0) {
                sb.append(" ");
            }
            sb.append("LIMIT ");
            sb.append(limitNoOfRows);
            if (limitOffset != null) {
                sb.append(" OFFSET ");
                sb.append(limitOffset);
            }
        }
        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Starts from the explicit projection or, when it is null or empty, from the entity's valid
     * column names, then removes each ignored name; a LinkedHashSet keeps first-seen order and
     * drops duplicates, so {"_id","name","_id","age"} with ignore {"age"} gives {"_id","name"}.
     */
    private static <E> String[] getValidColumns(Class<E> entityClass, String[] projection,
                                                String[] ignoreColumns) {
        Set<String> columnSet;
        if (projection == null || projection.length == 0) {
            columnSet = ModelUtils.getValidColumnNames(entityClass);
        } else {
            columnSet = new LinkedHashSet<>();
            Collections.addAll(columnSet, projection);
        }

        if (ignoreColumns != null && ignoreColumns.length > 0) {
            for (String column : ignoreColumns) {
                columnSet.remove(column);
            }
        }

        String[] rv = new String[columnSet.size()];
        int i = 0;
        for (String column : columnSet) {
            rv[i] = column;
            i += 1;
        }

        return rv;
    }

    /**
     * Shared read path: splits the where builder into selection and arguments, or nulls when it is
     * absent, and passes order and limit as one sort-order string.
     */
    private static Cursor getCursor(@NonNull Context context,
                                    @NonNull Uri uri,
                                    String[] projection,
                                    SQLWhereBuilder whereBuilder,
                                    ArrayList<String> orderList,
                                    Integer limitNoOfRows,
                                    Integer limitOffset) {
        String where = null;
        String[] whereArgs = null;
        if (whereBuilder != null) {
            where = whereBuilder.getWhere();
            whereArgs = whereBuilder.getWhereArgs();
        }
        return context.getContentResolver().query(uri, projection, where, whereArgs, composeOrderAndLimit(orderList, limitNoOfRows, limitOffset));
    }

    /**
     * Same arguments as getCursor, but returns a CursorLoader that runs the query later instead of
     * querying now.
     */
    @Deprecated
    private static CursorLoader getCursorLoader(@NonNull Context context,
                                                @NonNull Uri uri,
                                                String[] projection,
                                                SQLWhereBuilder whereBuilder,
                                                ArrayList<String> orderList,
                                                Integer limitNoOfRows,
                                                Integer limitOffset) {
        String where = null;
        String[] whereArgs = null;
        if (whereBuilder != null) {
            where = whereBuilder.getWhere();
            whereArgs = whereBuilder.getWhereArgs();
        }
        return new CursorLoader(context, uri, projection, where, whereArgs, composeOrderAndLimit(orderList, limitNoOfRows, limitOffset));
    }
}
