/*
 * Holds a live Cursor for an entity query and requeries whenever the content it reads changes.
 * load rebuilds the query from the stored projection, selection and ordering, fills the cursor,
 * registers the observer on it and posts it. The observer's onChange calls load again, and
 * setValue closes the cursor it replaces. Only the application context is kept, through a weak
 * reference, so once that is gone load does nothing.
 */
package com.drarerio.android.database.sqlite;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import androidx.lifecycle.LiveData;

import java.lang.ref.WeakReference;
import java.util.List;

public class CursorLiveData<E> extends LiveData<Cursor> {
    private final String[] projection;
    private final String selection;
    private final String[] selectionArgs;
    private final ContentObserver contentObserver;
    private final Uri contentUri;
    private final Class<E> clazz;
    private final List<String> orderList;
    private final WeakReference<Context> contextReference;

    CursorLiveData(Context context, Class<E> clazz, Uri contentUri, String[] projection, String selection, String[] selectionArgs, List<String> orderList) {
        contextReference = new WeakReference<>(context.getApplicationContext());
        this.clazz = clazz;
        this.contentUri = contentUri;
        this.projection = projection;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
        this.orderList = orderList;
        contentObserver = new ForceLoadContentObserver();
    }

    void load() {
        Context applicationContext = contextReference.get();
        if (applicationContext != null) {
            EntityQueryBuilder<E> entityQueryBuilder = EntityQueryBuilder.of(clazz, contentUri).columns(projection).setOrderList(orderList);
            // A null or empty selection adds no where clause, and selectionArgs are then ignored.
            if (selection != null && selection.length() > 0) {
                entityQueryBuilder.whereQuery(selection, selectionArgs);
            }
            Cursor data = entityQueryBuilder.selectCursor(applicationContext);
            if (data != null) {
                // Counting makes the query run here rather than when an observer first reads the
                // cursor; if counting or registering throws, the cursor is closed before
                // rethrowing so it is not left open.
                try {
                    data.getCount(); // force window load
                    data.registerContentObserver(contentObserver);
                } catch (RuntimeException ex) {
                    data.close();
                    throw ex;
                }
            }
            postValue(data);
        }
    }

    @Override
    protected void setValue(Cursor value) {
        Cursor previous = getValue();
        super.setValue(value);
        // The old cursor is closed only when it differs from the new one and is still open, so
        // setting the same cursor twice leaves it usable.
        if (previous != null && previous != value && !previous.isClosed()) {
            previous.close();
        }
    }

    public final class ForceLoadContentObserver extends ContentObserver {

        public ForceLoadContentObserver() {
            super(new Handler());
        }

        @Override
        public boolean deliverSelfNotifications() {
            return true;
        }

        @Override
        public void onChange(boolean selfChange) {
            load();
        }
    }
}
