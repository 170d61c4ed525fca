package com.drarerio.android.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Defines a basic {@link InternalBaseEntityJSONRecyclerAdapter} whose items are the JSON objects
 * of the array converted to entities, the JSON equivalent of {@link BaseEntityCursorRecyclerAdapter}.
 */
abstract public class BaseEntityJSONRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends InternalBaseEntityJSONRecyclerAdapter<T, VH> {

    public BaseEntityJSONRecyclerAdapter(Context context) {
        super(context, null);
    }

    /**
     * The object is converted on every call; nothing is cached.
     */
    @Override
    protected T tryGetItem(int position) throws JSONException {
        JSONArray items = getJSONArray();
        // JSONArray.getJSONObject throws JSONException when the index has no object.
        return items == null ? null : convertToObject(items.getJSONObject(position));
    }

    abstract protected T convertToObject(JSONObject json);

    abstract public void onBindViewHolder(VH holder, int position, T item);

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // getItem is used, not tryGetItem, so subclasses that override getItem bind their own item.
        onBindViewHolder(holder, position, getItem(position));
    }
}
