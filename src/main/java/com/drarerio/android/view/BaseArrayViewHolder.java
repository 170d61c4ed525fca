package com.drarerio.android.view;

import android.view.View;

/**
 * Holds the item view of a row in a {@link BaseArrayAdapter}.
 */
public class BaseArrayViewHolder {

    /**
     * This is the row's root view. The adapters store this holder in its tag.
     */
    private final View mItemView;

    public BaseArrayViewHolder(View itemView) {
        mItemView = itemView;
    }

    public View getItemView() {
        return mItemView;
    }
}
