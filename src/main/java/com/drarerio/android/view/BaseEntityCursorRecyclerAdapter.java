/*
 * Adapts a Cursor to a RecyclerView, converting each row to an object of type T on first access
 * and caching it by position. getItem moves the cursor and asks safeGetDataCache for a cached
 * object, which also grows the cache with nulls up to that position. When nothing is cached,
 * getItem converts the row and stores the result. swapCursor replaces the cache and moves a
 * content observer from the old cursor to the new one; when the observer fires, the cache is
 * replaced again so later reads convert the rows afresh. Binding goes through the Cursor form of
 * onBindViewHolder, which hands the cached item to the T form.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a basic {@link BaseCursorRecyclerAdapter} with generic type support that is the recycler view equivalent of {@link BaseEntityCursorAdapter}.
 */
abstract public class BaseEntityCursorRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends BaseCursorRecyclerAdapter<VH> {

    /**
     * Starts empty, with only capacity reserved. Entries appear lazily through safeGetDataCache,
     * so its size can be below the row count.
     */
    private List<T> mData;
    /**
     * Created on the first swap and reused for every later cursor, so it can be unregistered from
     * whichever cursor holds it.
     */
    private CursorDataChangeObserver mDataObserver;

    public BaseEntityCursorRecyclerAdapter(Context context) {
        this(context, null, null);
    }

    public BaseEntityCursorRecyclerAdapter(Context context, Cursor c) {
        this(context, c, null);
    }

    public BaseEntityCursorRecyclerAdapter(Context context, String rowIdColumnName) {
        this(context, null, rowIdColumnName);
    }

    public BaseEntityCursorRecyclerAdapter(Context context, Cursor c, String rowIdColumnName) {
        super(context, c, rowIdColumnName);

        // The constructor's cursor gets a cache but no observer; only swapCursor registers one.
        newDataCache(c);
    }

    public T getItem(int position) {
        final Cursor cursor = getCursor();

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToPosition(position)) {
            final T item = safeGetDataCache(position);
            if (item != null) {
                return item;
            }

            // if here then cached data is empty for position, so create and store new instance
            final T newItem = convertToObject(cursor);
            // safeGetDataCache has already grown the list past this position, so set stays in
            // range.
            mData.set(position, newItem);
            return newItem;
        }

        throw new IllegalStateException("couldn't move cursor to position " + position);
    }

    abstract protected T convertToObject(Cursor cursor);

    abstract public void onBindViewHolder(VH holder, int position, T data);

    @Override
    public void onBindViewHolder(VH holder, int position, Cursor cursor) {
        onBindViewHolder(holder, position, getItem(position));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        if (mDataObserver == null) {
            mDataObserver = new CursorDataChangeObserver(new Handler(Looper.getMainLooper()));
        }

        // Read before the delegate call, because the base swapCursor returns null when the same
        // cursor is passed.
        final Cursor oldCursor = super.getCursor();

        // delegate
        super.swapCursor(newCursor);

        // reset the item cache
        newDataCache(newCursor);

        // watch for changes in cursor
        if (oldCursor != null && oldCursor != newCursor) {
            // The old cursor is returned so that the base class's changeCursor, which calls this
            // override, closes it.
            oldCursor.unregisterContentObserver(mDataObserver);
            if (newCursor != null) {
                newCursor.registerContentObserver(mDataObserver);
            }

            return oldCursor;
        }
        else if (newCursor != null && oldCursor != newCursor) {
            // This is the first cursor after a null one, so registration is all that is needed.
            newCursor.registerContentObserver(mDataObserver);
        }

        // Null is returned unless the old cursor was non-null and different from the new one.
        return null;
    }

    private void newDataCache(Cursor cursor) {
        if (cursor != null) {
            mData = new ArrayList<>(cursor.getCount());
        }
        else {
            mData = null;
        }
    }

    private T safeGetDataCache(int position) {
        final Cursor cursor = getCursor();

        if (cursor != null) {
            if (mData == null) {
                // A null cache is recreated on demand while a cursor is set.
                mData = new ArrayList<>(cursor.getCount());
            }

            // if there an entry for the item return (may be null,
            // in which case create, cache, and return.
            if (mData.size() > position) {
                return mData.get(position);
            }

            // Grows the cache to position + 1 entries. For size 2 and position 4, three nulls are
            // added and the caller then fills index 4.
            while (mData.size() <= position) {
                mData.add(null);
            }
        }
        else {
            // Without a cursor there is nothing to cache.
            mData = null;
        }

        return null;
    }

    private class CursorDataChangeObserver extends ContentObserver {

        CursorDataChangeObserver(Handler h) {
            super(h);
        }

        @Override
        public void onChange(boolean selfChange) {
            // Runs on the main looper through the handler. The cache is replaced, and the
            // RecyclerView is not notified here.
            newDataCache(getCursor());
        }

        @Override
        public boolean deliverSelfNotifications() {
            // Self-change notifications are not delivered to this observer.
            return false;
        }
    }
}
