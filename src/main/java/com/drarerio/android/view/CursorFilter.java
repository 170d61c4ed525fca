package com.drarerio.android.view;

import android.database.Cursor;
import android.widget.Filter;

/**
 * A {@link Filter} that runs a query for the constraint through its client and hands the
 * resulting {@link Cursor} back to the client, the recycler view equivalent of the framework's
 * filter of {@link android.widget.CursorAdapter}.
 */
class CursorFilter extends Filter {

    interface CursorFilterClient {
        CharSequence convertToString(Cursor cursor);

        Cursor runQueryOnBackgroundThread(CharSequence constraint);

        Cursor getCursor();

        void changeCursor(Cursor cursor);
    }

    private final CursorFilterClient mClient;

    CursorFilter(CursorFilterClient client) {
        mClient = client;
    }

    @Override
    public CharSequence convertResultToString(Object resultValue) {
        return mClient.convertToString((Cursor) resultValue);
    }

    /**
     * Runs on the filter's worker thread.
     */
    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        Cursor cursor = mClient.runQueryOnBackgroundThread(constraint);

        FilterResults results = new FilterResults();
        if (cursor != null) {
            results.count = cursor.getCount();
            results.values = cursor;
        } else {
            results.count = 0;
            results.values = null;
        }
        return results;
    }

    /**
     * Runs on the UI thread. The client's current cursor is kept when the query gave none or gave
     * the same cursor back.
     */
    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        Cursor oldCursor = mClient.getCursor();

        if (results.values != null && results.values != oldCursor) {
            mClient.changeCursor((Cursor) results.values);
        }
    }
}
