/*
 * Reads the items of a JSON array as strings for a RecyclerView. tryGetItem returns the string at
 * a position, or null when no array is set. A JSONException from getString, such as for an index
 * out of range, reaches the caller.
 */
package com.drarerio.android.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

public abstract class SimpleStringJSONRecyclerAdapter<VH extends RecyclerView.ViewHolder> extends InternalBaseEntityJSONRecyclerAdapter<String, VH> {
    public SimpleStringJSONRecyclerAdapter(Context context) {
        // Starts with no array, so reads return null.
        this(context, null);
    }

    public SimpleStringJSONRecyclerAdapter(Context context, JSONArray items) {
        super(context, items);
    }

    @Override
    protected String tryGetItem(int position) throws JSONException {
        JSONArray items = getJSONArray();
        return items == null ? null : items.getString(position);
    }
}
