/*
 * Specialises BaseCommonListActivity for a plain ListView with a ListAdapter, returning the list
 * layout from getLayoutResId.
 */
package com.drarerio.android.app;

import android.widget.ListAdapter;
import android.widget.ListView;

import com.drarerio.android.framework.R;

public abstract class CommonListActivity extends BaseCommonListActivity<ListView, ListAdapter> {

    @Override
    protected int getLayoutResId() {
        return R.layout.list_content;
    }
}
