/*
 * Specialises BaseCommonListActivity for an ExpandableListView with an ExpandableListAdapter,
 * supplying the expandable list layout through getLayoutResId.
 */
package com.drarerio.android.app;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.drarerio.android.framework.R;

public abstract class CommonExpandableListActivity extends BaseCommonListActivity<ExpandableListView,
        ExpandableListAdapter> {

    @Override
    protected int getLayoutResId() {
        return R.layout.expandable_list_content;
    }
}
