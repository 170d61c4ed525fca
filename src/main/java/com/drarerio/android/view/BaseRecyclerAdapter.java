package com.drarerio.android.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * The abstract base adapter for a RecyclerView backed by a list of items.
 *
 * @param <T>  item type
 * @param <VH> view holder type
 */
abstract public class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    private List<T> mData;

    /**
     * Just use an empty list.
     */
    public BaseRecyclerAdapter(Context context) {
        this(context, new ArrayList<T>());
    }

    public BaseRecyclerAdapter(Context context, List<T> data) {
        mContext = context;
        mData = data;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    /**
     * Returns null with no data. An out-of-range position still throws.
     */
    public T getItem(int position) {
        return mData == null ? null : mData.get(position);
    }

    public List<T> getData() {
        return mData;
    }

    /**
     * The list is kept by reference, so later changes to it show in the adapter.
     */
    public void setData(List<T> data, boolean notifyDataSetChanged) {
        this.mData = data;

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    /**
     * Removes the element at the specified position from the data.
     */
    public void removeAt(int position, boolean notifyItemRemoved) {
        if (mData != null) {
            // position is an int, so this removes by index even when T is Integer.
            mData.remove(position);

            if (notifyItemRemoved) {
                notifyItemRemoved(position);
            }
        }
    }
}
