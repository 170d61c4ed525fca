/*
 * Adapts a copied list of source items for a RecyclerView and converts each item to a target type
 * only when its position is first read. Results are cached in a parallel list of the same length,
 * where null marks a not-yet-converted slot. onBindViewHolder hands both the source and its
 * converted target to the subclass. A JSONException from conversion becomes an
 * IllegalArgumentException, and replacing the sources rebuilds the cache empty.
 */
package com.drarerio.android.view;

import android.content.Context;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONException;

abstract public class BridgeEntityRecyclerAdapter<S, T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private final Context mContext;
    /**
     * A copy of the given collection, so later changes to the caller's collection do not reach the
     * adapter.
     */
    private List<S> mSources;
    /**
     * A null slot is converted again on the next read, including when convertToTarget itself
     * returned null.
     */
    private List<T> mTargets;

    public BridgeEntityRecyclerAdapter(Context context) {
        this(context, null);
    }

    public BridgeEntityRecyclerAdapter(Context context, Collection<S> sources) {
        mContext = context;
        mSources = sources == null ? null : new ArrayList<S>(sources);

        newDataCache(mSources);
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        // With null sources getItemCount reports 0, so binding expects the sources to be set.
        S source = mSources.get(position);
        T target = getItem(position);

        onBindViewHolder(holder, position, source, target);
    }

    public abstract void onBindViewHolder(VH holder, int position, S sourceItem, T item);

    @Override
    public int getItemCount() {
        return mSources == null ? 0 : mSources.size();
    }

    public T getItem(int position) {
        // Returns null while either list is null.
        if (mSources != null && mTargets != null) {
            try {
                if (mTargets.size() > position) {
                    // check existing
                    T target = mTargets.get(position);
                    if (target == null) {
                        target = convertToTarget(position, mSources.get(position));

                        // set
                        mTargets.set(position, target);
                    }

                    return target;
                } else {
                    // fill list with null to get the index at position
                    while (mTargets.size() <= position) {
                        mTargets.add(null);
                    }

                    // set
                    T target = convertToTarget(position, mSources.get(position));
                    mTargets.set(position, target);

                    return target;
                }
            } catch (JSONException e) {
                throw new IllegalArgumentException("Cannot get data at given position ("
                        + position + ").", e);
            }
        }

        return null;
    }

    protected abstract T convertToTarget(int position, S item) throws JSONException;

    /**
     * Get source data backed.
     */
    public Collection<S> getSources() {
        return mSources;
    }

    /**
     * Replaces the source data and clears the converted item cache.
     *
     * @param sources              new source data
     * @param notifyDataSetChanged whether to notify observers of the change
     */
    public void setSources(Collection<S> sources, boolean notifyDataSetChanged) {
        newDataCache(sources);
        // The cache was sized from the given collection, which matches this copy's length.
        mSources = sources == null ? null : new ArrayList<S>(sources); // clear up old data

        if (notifyDataSetChanged) {
            notifyDataSetChanged();
        }
    }

    public S getSourceItem(int position) {
        return mSources.get(position);
    }

    private void newDataCache(Collection<S> sources) {
        if (sources == null) {
            mTargets = null;
        } else {
            // Preallocates one null slot per source item.
            mTargets = new ArrayList<T>(sources.size());

            for (int i = 0; i < sources.size(); i++) {
                mTargets.add(null);
            }
        }
    }
}
