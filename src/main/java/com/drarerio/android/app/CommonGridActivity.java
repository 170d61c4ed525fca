/*
 * Specialises BaseCommonListActivity for a GridView with a ListAdapter, returning the grid layout
 * from getLayoutResId.
 */
package com.drarerio.android.app;

import android.widget.GridView;
import android.widget.ListAdapter;

import com.drarerio.android.framework.R;

public abstract class CommonGridActivity extends BaseCommonListActivity<GridView, ListAdapter> {

    @Override
    protected int getLayoutResId() {
        return R.layout.grid_content;
    }
}
