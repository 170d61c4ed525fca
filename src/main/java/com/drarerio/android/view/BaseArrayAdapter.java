/*
 * Backs a list view with an in-memory list of E and can ask a listener for more rows when the last
 * row is shown. For a new row view, getView creates a holder through onCreateViewHolder and stores
 * it in the view's tag. A recycled view gives its holder back from the tag. Either way, getView
 * then calls onBindViewHolder with the item at that position. The list may be null, in which case
 * getCount is 0 and each add method creates an ArrayList on first use. The add and remove methods
 * never notify the view; the other mutators notify only when asked.
 */
package com.drarerio.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Defines a basic {@link BaseAdapter} with generic type support with the added
 * support of automatic callbacks when more data is to be requested. The notifications
 * come in the form of the {@link IMoreDataRequestListener} and if specified
 * will call {@link IMoreDataRequestListener#requestMoreData} automatically
 * when the last item is being accessed via {@link #getView(int, View, android.view.ViewGroup)}.
 */
abstract public class BaseArrayAdapter<E, VH extends BaseArrayViewHolder> extends BaseAdapter {

    private final Context mContext;
    /**
     * Null until data is given. setData and the List constructors keep the caller's list object
     * itself, so changes made through either side are shared.
     */
    private List<E> mData;
    /**
     * When null, getView never requests more data.
     */
    private final IMoreDataRequestListener<E, VH> mMoreDataRequestListener;

    public BaseArrayAdapter(Context context) {
        // The cast picks the List overload, because a bare null would match both the List and the
        // array constructors.
        this(context, (List<E>) null, null);
    }

    public BaseArrayAdapter(Context context, List<E> data) {
        this(context, data, null);
    }

    public BaseArrayAdapter(Context context, E[] data) {
        this(context, data, null);
    }

    public BaseArrayAdapter(Context context, E[] data, IMoreDataRequestListener<E, VH> moreDataRequestListener) {
        // The fields are set once through the List constructor, and then mData is filled from the
        // array. A null array leaves mData null, so getCount is 0.
        this(context, (List<E>) null, moreDataRequestListener);

        if (data != null) {
            if (data.length > 0) {
                // This list is a growable copy of the caller's array. An empty
                // array gets a growable ArrayList instead.
                mData = new ArrayList<E>(Arrays.asList(data));
            }
            else {
                mData = new ArrayList<E>();
            }
        }
    }

    public BaseArrayAdapter(Context context, List<E> data, IMoreDataRequestListener<E, VH> moreDataRequestListener) {
        mContext = context;
        mData = data;
        mMoreDataRequestListener = moreDataRequestListener;
    }

    public Context getContext() {
        return mContext;
    }

    public void clearData(boolean notifyDataSetChanged) {
        // Drops the reference rather than emptying the list. A list passed in by the caller keeps
        // its items, while getCount becomes 0.
        mData = null;
        if (notifyDataSetChanged) {
            this.notifyDataSetChanged();
        }
    }

    public void setData(List<E> data, boolean notifyDataSetChanged) {
        mData = data;
        if (notifyDataSetChanged) this.notifyDataSetChanged();
    }

    public List<E> getData() {
        return mData;
    }

    public void add(E item) {
        if (mData == null) {
            mData = new ArrayList<E>();
        }

        // Nothing is announced to the view, so callers call notifyDataSetChanged after adding.
        mData.add(item);
    }

    public void add(int i, E item) {
        if (mData == null) {
            mData = new ArrayList<E>();
        }

        // The index must be between 0 and size, so on a list just created only 0 is accepted.
        mData.add(i, item);
    }

    public void addAll(List<E> data) {
        addAll(data, true);
    }

    public void addAll(List<E> data, boolean notifyDataSetChanged) {
        if (mData == null) {
            mData = new ArrayList<E>();
        }

        mData.addAll(data);
        if (notifyDataSetChanged) this.notifyDataSetChanged();
    }

    public void remove(int i) {
        if (mData != null) {
            // The removal is not announced to the view.
            mData.remove(i);
        }
    }

    public void sort(Comparator<? super E> comparator) {
        // Sorts without notifying the view.
        sort(comparator, false);
    }

    public void sort(Comparator<? super E> comparator, boolean notifyDataSetChanged) {
        if (mData != null) Collections.sort(mData, comparator);
        if (notifyDataSetChanged) this.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (mData != null? mData.size() : 0);
    }

    @Override
    public E getItem(int position) {
        // Only a null list yields null; a position past the end throws from List.get.
        return (mData != null? mData.get(position) : null);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        VH viewHolder;

        if (view == null) {
            viewHolder = onCreateViewHolder(parent);

            final View itemView = viewHolder.getItemView();
            itemView.setTag(viewHolder);
            view = itemView;
        }
        else {
            // Views reaching this branch were built by the branch above, so their tag holds a
            // holder of type VH.
            viewHolder = (VH) view.getTag();
        }

        if (mMoreDataRequestListener != null) {
            final int totalItemCount = this.getCount();
            final int lastItemPosition = totalItemCount - 1;

            // Fires on every request for the last row, before it is bound. With 20 items, each
            // fetch of position 19 calls requestMoreData again, so the listener receives repeated
            // calls.
            if (position == lastItemPosition) {
                mMoreDataRequestListener.requestMoreData(this);
            }
        }

        onBindViewHolder(viewHolder, position, this.getItem(position));
        return view;
    }

    abstract protected VH onCreateViewHolder(ViewGroup parent);
    abstract protected void onBindViewHolder(VH viewHolder, int position, E item);
}
