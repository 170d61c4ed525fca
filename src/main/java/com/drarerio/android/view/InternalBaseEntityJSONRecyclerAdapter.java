package com.drarerio.android.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The abstract base adapter for a RecyclerView backed by a {@link JSONArray} of items. Subclasses
 * read one item of the array in {@link #tryGetItem(int)}.
 *
 * @param <T>  item type
 * @param <VH> view holder type
 */
abstract public class InternalBaseEntityJSONRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    private JSONArray mJSONArray;

    public InternalBaseEntityJSONRecyclerAdapter(Context context, JSONArray items) {
        mContext = context;
        mJSONArray = items;
    }

    public Context getContext() {
        return mContext;
    }

    public JSONArray getJSONArray() {
        return mJSONArray;
    }

    @Override
    public int getItemCount() {
        return mJSONArray == null ? 0 : mJSONArray.length();
    }

    /**
     * Returns null when the item can't be read, for example with no data or an out-of-range
     * position.
     */
    public T getItem(int position) {
        try {
            return tryGetItem(position);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Reads the item at the position from {@link #getJSONArray()}.
     */
    abstract protected T tryGetItem(int position) throws JSONException;

    /**
     * The array is kept by reference, and later {@link #addData(JSONArray, boolean)} calls append
     * to it.
     */
    public void setData(JSONArray items, boolean notifyDataSetChanged) {
        mJSONArray = items;

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Appends every value of the given array after the current items, for example the next page of
     * a paged list.
     */
    public void addData(JSONArray items, boolean notifyItemRangeInserted) {
        if (items == null || items.length() == 0) {
            return;
        }

        if (mJSONArray == null) {
            mJSONArray = new JSONArray();
        }

        final int positionStart = mJSONArray.length();
        for (int i = 0; i < items.length(); i++) {
            mJSONArray.put(items.opt(i));
        }

        if (notifyItemRangeInserted) {
            notifyItemRangeInserted(positionStart, items.length());
        }
    }
}
