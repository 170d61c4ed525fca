package com.drarerio.android.widget.recycler;

import androidx.recyclerview.widget.RecyclerView;

/**
 * A {@link androidx.recyclerview.widget.LinearLayoutManager} created from the
 * {@link RecyclerView} it is meant for, which gives it its context.
 */
public class LinearLayoutManager extends androidx.recyclerview.widget.LinearLayoutManager {

    /**
     * @param recyclerView  the view that will use this layout manager; it is not attached here
     * @param orientation   {@link #HORIZONTAL} or {@link #VERTICAL}
     * @param reverseLayout when true, layout goes from end to start
     */
    public LinearLayoutManager(RecyclerView recyclerView, int orientation, boolean reverseLayout) {
        super(recyclerView.getContext(), orientation, reverseLayout);
    }
}
