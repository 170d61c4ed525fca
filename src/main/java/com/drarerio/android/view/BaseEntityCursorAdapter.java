/*
 * Adapts a Cursor to a list view and turns each row into an object of type T only when that row is
 * first needed, caching the object by position. The cache is a list the size of the cursor's row
 * count, filled with nulls. It is rebuilt whenever the cursor is swapped or its content changes,
 * so objects built from old rows are dropped. newView makes a holder through onCreateViewHolder
 * and stores it in the view's tag. bindView reads that holder back and passes it, with the cached
 * item, to onBindViewHolder.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Defines a basic {@link CursorAdapter} with generic type support.
 */
abstract public class BaseEntityCursorAdapter<T, VH extends BaseArrayViewHolder> extends CursorAdapter {

    private List<T> mData;

    public BaseEntityCursorAdapter(Context context) {
        this(context, null);
    }

    public BaseEntityCursorAdapter(Context context, Cursor c) {
        // Passing true makes CursorAdapter requery on content changes, which reach this class
        // through onContentChanged.
        super(context, c, true);

        newDataCache(c);
    }

    @Override
    protected void onContentChanged() {
        super.onContentChanged();
        // The rebuilt cache holds only nulls, so getItem converts the requeried rows again.
        newDataCache(getCursor());
    }

    @Override
    public T getItem(int position) {
        final Cursor cursor = getCursor();
        if (cursor == null || mData == null) return null;

        if (cursor.moveToPosition(position)) {
            T item;

            // if there an entry for the item return (may be null,
            // in which case create, cache, and return.
            if (mData.size() > position) {
                item = mData.get(position);

                if (item == null) {
                    item = convertToObject(cursor);
                    mData.set(position, item);
                }
            }
            else {
                // Pads with nulls when the cursor has grown past the cache. For a cache of 5 and
                // position 7, three nulls are added and then index 7 is set.
                while (mData.size() <= position) {
                    mData.add(null);
                }

                // add new object to cache and return
                item = convertToObject(cursor);
                mData.set(position, item);
            }

            return item;
        }

        // A position the cursor cannot reach throws instead of returning null.
        throw new IllegalStateException("couldn't move cursor to position " + position);
    }

    abstract public VH onCreateViewHolder(ViewGroup parent, int viewType);

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        VH holder = onCreateViewHolder(parent, getItemViewType(cursor.getPosition()));
        holder.getItemView().setTag(holder);

        return holder.getItemView();
    }

    abstract protected T convertToObject(Cursor cursor);
    abstract public void onBindViewHolder(VH viewHolder, int position, T item);

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        final int position = cursor.getPosition();
        // CursorAdapter moves the cursor to the row before calling bindView, so the cursor
        // position equals the list position.
        BaseEntityCursorAdapter.this.onBindViewHolder((VH) view.getTag(), position, getItem(position));
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // CursorAdapter.changeCursor goes through swapCursor, so this override resets the cache
        // for both calls.
        final Cursor cursor = super.swapCursor(newCursor);
        newDataCache(newCursor);

        return cursor;
    }

    private void newDataCache(Cursor cursor) {
        if (cursor != null) {
            mData = new ArrayList<>(cursor.getCount());
            for (int i = 0; i < cursor.getCount(); ++i) {
                mData.add(null);
            }
        }
        else {
            mData = null;
        }
    }
}
