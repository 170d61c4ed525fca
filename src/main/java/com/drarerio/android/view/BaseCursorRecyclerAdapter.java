package com.drarerio.android.view;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.widget.Filter;
import android.widget.FilterQueryProvider;
import android.widget.Filterable;

import androidx.collection.LongSparseArray;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Defines an adapter to map from a Cursor to the {@link RecyclerView}.
 */
abstract public class BaseCursorRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> implements Filterable, CursorFilter.CursorFilterClient {

    private final Context mContext;
    private boolean mDataValid;
    private Cursor mCursor;
    /**
     * This is the default id column. The constructor keeps it when it is given a null or empty
     * name.
     */
    private String mIdColumnName = "_id";
    private int mRowIDColumn;
    private CursorFilter mCursorFilter;
    private FilterQueryProvider mFilterQueryProvider;
    /**
     * Maps row id to cursor position. getPositionById fills it in cursor order from position 0, so
     * its size is the number of rows scanned so far when ids are distinct. Every real cursor swap
     * clears it.
     */
    private final LongSparseArray<Integer> mIdPositionMap = new LongSparseArray<>();

    /**
     * Default constructor; need to call swapCursor() or changeCursor() when
     * the cursor is ready.
     */
    public BaseCursorRecyclerAdapter(Context context, Cursor c) {
        this(context, c, null);
    }

    /**
     * Default constructor; need to call swapCursor() or changeCursor() when
     * the cursor is ready.
     */
    public BaseCursorRecyclerAdapter(Context context, Cursor c, String idColumnName) {
        mContext = context;
        mCursor = c;

        if (!TextUtils.isEmpty(idColumnName)) {
            mIdColumnName = idColumnName;
        }

        mDataValid = (c != null);
        // getColumnIndex gives -1 for a missing column, and getItemId then returns 0 for every
        // row.
        mRowIDColumn = (mDataValid? c.getColumnIndex(mIdColumnName) : -1);
    }

    /**
     * Sets the name of the column of the {@link Cursor} used as the row id.
     * @param idColumnName
     */
    public void setIdColumnName(String idColumnName) {
        // The column index is recomputed and the id cache is cleared here. The view is not
        // notified.
        if (!mIdColumnName.equals(idColumnName)) {
            mIdColumnName = idColumnName;
            mIdPositionMap.clear();
            if (mCursor != null) {
                mRowIDColumn = (mDataValid? mCursor.getColumnIndex(idColumnName) : -1);
            } else {
                mRowIDColumn = -1;
            }
        }
    }

    /**
     * Returns the cursor.
     * @return the cursor.
     */
    @Override
    public Cursor getCursor() {
        return mCursor;
    }

    /**
     * Move the cursor to the given position (absolute) and return it
     * <em>(Optional)</em>
     *
     * If mCursor is null, or moving it to the given position is unsuccessful,
     * return null.
     * @param position the position to move the cursor to
     * @return the cursor moved to the given position, or null if the operation fails
     */
    public Cursor getCursor(int position) {
        // This moves the shared cursor, so any later read sees the new position.
        return (mCursor != null && mCursor.moveToPosition(position))? mCursor : null;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        return (mCursor != null ? mCursor.getCount() : 0);
    }

    /**
     * Get the item id from the {@code mCursor} using the {@code mRowIDColumn} index.
     */
    @Override
    public long getItemId(int position) {
        // Returns 0 when there is no cursor, the id column is missing, or the position cannot be
        // reached.
        if (mDataValid && mCursor != null && mRowIDColumn >= 0 && mCursor.moveToPosition(position)) {
            return mCursor.getLong(mRowIDColumn);
        }
        return 0;
    }

    /**
     * The argument is ignored and stable ids stay on, with ids taken from the id column.
     */
    @Override
    public void setHasStableIds(boolean hasStableIds) {
        // Enforce that we have stable ids.
        super.setHasStableIds(true);
    }

    /**
     * Implement this method to bind the {@link VH} for each row.
     */
    abstract public void onBindViewHolder(VH holder, int position, Cursor cursor);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // A position outside the cursor throws instead of binding stale data.
        if (mCursor != null && mCursor.moveToPosition(position)) {
            onBindViewHolder(holder, position, mCursor);
        }
        else {
            throw new IllegalStateException("couldn't move cursor to position " + position);
        }
    }

    /**
     * Change the underlying cursor to a new cursor.
     * If there is an existing cursor it will be closed.
     *
     * @param cursor The new cursor to be used.
     */
    @Override
    public void changeCursor(Cursor cursor) {
        // swapCursor returns null for the same instance, so passing the current cursor again never
        // closes it.
        final Cursor old = swapCursor(cursor);
        if (old != null) {
            old.close();
        }
    }

    /**
     * Sets the row id column name and changes the underlying cursor to the given one.
     * @param cursor
     * @param idColumnName
     */
    public void changeCursor(Cursor cursor, String idColumnName) {
        // The name is set after the swap, so the column index is resolved for it also when the
        // swap leaves the same cursor in place.
        changeCursor(cursor);
        setIdColumnName(idColumnName);
    }

    /**
     * Swap in a new Cursor, returning the old Cursor.  Unlike
     * {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     *
     * @param newCursor The new cursor to be used.
     * @return Returns the previously set Cursor, or null if there was not one.
     * If the given new Cursor is the same instance is the previously set
     * Cursor, null is also returned.
     */
    public Cursor swapCursor(Cursor newCursor) {
        // For the same instance nothing is cleared or notified. Null is returned so callers do not
        // close the cursor still in use.
        if (newCursor == mCursor) return null;

        // clear id cache
        mIdPositionMap.clear();

        final Cursor oldCursor = mCursor;
        mCursor = newCursor;
        if (newCursor != null) {
            mRowIDColumn = newCursor.getColumnIndex(mIdColumnName);
            mDataValid = true;
        } else {
            mRowIDColumn = -1;
            mDataValid = false;
        }
        notifyDataSetChanged(); // new cursor, everything change
        return oldCursor;
    }

    /**
     * Swap in a new Cursor, returning an object that contains the old Cursor for recycling and its row id column
     * name.  Unlike {@link #changeCursor(Cursor)}, the returned old Cursor is <em>not</em>
     * closed.
     * @param cursor The new cursor to be used.
     * @param rowIdColumnName The name of the row id column for the provided cursor.
     * @return Returns an object that contains the old Cursor for recycling and its row id column name
     */
    public AdaptiveCursorData swapCursor(Cursor cursor, String rowIdColumnName) {
        // The old name is captured first; the new one is set after the swap, so the column index
        // is resolved for it also when the swap leaves the same cursor in place.
        final String oldRowColumnName = mIdColumnName;
        Cursor oldCursor = swapCursor(cursor);
        setIdColumnName(rowIdColumnName);

        return new AdaptiveCursorData(oldCursor, oldRowColumnName);
    }

    /**
     * Convenience version of {@link #swapCursor(Cursor, String)} which takes the result of
     * swapping the cursor from a previous adapter and uses the same parameters to update the underlying cursor for this
     * adapter with the provided cursor data.
     * @param cursorData The previous values of the cursor.
     * @return Returns an object that contains the old Cursor for recycling and its row id column name
     */
    public AdaptiveCursorData swapCursorWithAdaptiveData(AdaptiveCursorData cursorData) {
        // cursorData must not be null. Its cursor and name become current, and the replaced pair
        // is returned.
        return swapCursor(cursorData.cursor, cursorData.idColumnName);
    }

    /**
     * Returns the cursor position of the row with the given id, or -1 if not found.
     * Positions are cached as the cursor is scanned.
     */
    public int getPositionById(long id) {
        if (mCursor == null || mCursor.getCount() == 0 || mRowIDColumn < 0) return -1;

        // search local cache first
        Integer location = mIdPositionMap.get(id);
        // Cache hits return without moving the cursor.
        if (location != null) return location;

        location = -1;

        // if cache incomplete, check if available as we move through cursor
        final int cacheSize = mIdPositionMap.size();
        final int cursorSize = mCursor.getCount();
        // Once every row is cached, a miss means the id is absent, and -1 is returned without
        // scanning.
        if (cacheSize < cursorSize) {
            // save to return to original position
            final int originalPosition = mCursor.getPosition();
            // The scan resumes at the first unscanned row. With 5 entries cached, it starts at
            // position 5.
            mCursor.moveToPosition(mIdPositionMap.size());

            // loop result set, adding to cache
            do {
                // Every row passed is cached, not only the match, so later lookups of those ids
                // skip the scan.
                mIdPositionMap.put(mCursor.getLong(mRowIDColumn), mCursor.getPosition());

                // stop if id found in current element position
                if (mCursor.getLong(mRowIDColumn) == id) {
                    location = mCursor.getPosition();
                    break;
                }
            }
            while (mCursor.moveToNext());

            // return to original position
            mCursor.moveToPosition(originalPosition);
        }

        return location;
    }

    @Override
    public CharSequence convertToString(Cursor cursor) {
        return cursor == null ? "" : cursor.toString();
    }

    /**
     * Runs a query with the specified constraint. This query is requested
     * by the filter attached to this adapter.
     *
     * The query is provided by a
     * {@link FilterQueryProvider}.
     * If no provider is specified, the current cursor is not filtered and returned.
     *
     * @param constraint the constraint with which the query must be filtered
     *
     * @return a Cursor representing the results of the new query
     *
     * @see #getFilter()
     * @see #getFilterQueryProvider()
     * @see #setFilterQueryProvider(FilterQueryProvider)
     */
    @Override
    public Cursor runQueryOnBackgroundThread(CharSequence constraint) {
        if (mFilterQueryProvider != null) {
            return mFilterQueryProvider.runQuery(constraint);
        }

        // Without a provider, the filter receives the current cursor unchanged.
        return mCursor;
    }

    @Override
    public Filter getFilter() {
        if (mCursorFilter == null) {
            // Created once and reused for every getFilter call.
            mCursorFilter = new CursorFilter((CursorFilter.CursorFilterClient) this);
        }
        return mCursorFilter;
    }

    /**
     * Returns the query filter provider used for filtering. When the
     * provider is null, no filtering occurs.
     *
     * @return the current filter query provider or null if it does not exist
     *
     * @see #setFilterQueryProvider(FilterQueryProvider)
     * @see #runQueryOnBackgroundThread(CharSequence)
     */
    public FilterQueryProvider getFilterQueryProvider() {
        return mFilterQueryProvider;
    }

    /**
     * Sets the query filter provider used to filter the current Cursor.
     * The provider's
     * {@link FilterQueryProvider#runQuery(CharSequence)}
     * method is invoked when filtering is requested by a client of
     * this adapter.
     *
     * If set to {@code null} then the current {@link #mCursor} is returned unfiltered.
     * The runQuery method will never be called and {@link #mFilterQueryProvider}
     * will be null.
     *
     * @param filterQueryProvider the filter query provider or null to remove it
     *
     * @see #getFilterQueryProvider()
     * @see #runQueryOnBackgroundThread(CharSequence)
     */
    public void setFilterQueryProvider(FilterQueryProvider filterQueryProvider) {
        mFilterQueryProvider = filterQueryProvider;
    }

    /**
     * An object that contains the cursor and its row id column name, allowing them to
     * be swapped for the purpose of recycling when attempting the refresh the contents.
     */
    static public class AdaptiveCursorData {
        /**
         * May be null, for example when the swap did not replace a cursor.
         */
        public final Cursor cursor;
        public final String idColumnName;

        AdaptiveCursorData(Cursor cursor, String idColumnName) {
            this.cursor = cursor;
            this.idColumnName = idColumnName;
        }

        public AdaptiveCursorData(AdaptiveCursorData copy) {
            this(copy.cursor, copy.idColumnName);
        }
    }
}
