/*
 * Lets the user check or uncheck event properties of one kind, starting from the list and id set
 * passed through createIntent. BasePropertyActivity holds the data and the checked id set; this
 * class adds the entity type extra, builds the adapter and toggles ids on tap.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;

import java.util.ArrayList;
import java.util.HashSet;

public class PropertyActivity extends BasePropertyActivity<EventProperty, Long, EventPropertyAdapter.ViewHolder> {

    private static final String EXTRA_ENTITY_TYPE = "entityType";

    public static Intent createIntent(Context context, int titleId, ArrayList<EventProperty> data, HashSet<Long> checkedIdSet, EventEntityType entityType) {
        return createIntent(context, PropertyActivity.class, titleId, data, checkedIdSet)
                .putExtra(EXTRA_ENTITY_TYPE, entityType);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        EventEntityType entityType = (EventEntityType) getIntent().getSerializableExtra(EXTRA_ENTITY_TYPE);

        // The entity type is handed to the adapter alongside the data and the checked set.
        setListAdapter(new EventPropertyAdapter(this, entityType, getData(), getIdSet()));
    }

    @Override
    protected void onListItemClicked(AdapterView<?> parent, View view, int position, long id) {

        HashSet<Long> checkedIdSet = getIdSet();

        // Each tap flips the membership of the row id in the checked set, then refreshes the
        // all/none button and the list.
        if (checkedIdSet.contains(id)) {
            checkedIdSet.remove(id);
        } else {
            checkedIdSet.add(id);
        }

        updateAllNoneButton();

        getListAdapter().notifyDataSetChanged();
    }
}
