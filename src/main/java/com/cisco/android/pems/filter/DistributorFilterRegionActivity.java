/*
 * The top distributor filter level. Its root nodes come from FilterSetting's distributor root
 * list, and drilling into a node opens DistributorFilterSubRegionActivity with that node under the
 * "selected_item_filter" extra. It overrides no add, remove or finish hooks, so it records and
 * saves no selection of its own.
 */
package com.cisco.android.pems.filter;

import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;

import java.util.ArrayList;

public class DistributorFilterRegionActivity extends AbsFilterRegionActivity {

    protected Intent getIntentForLowerLevelActivity(EventProperty eventProperty) {
        return new Intent(this, DistributorFilterSubRegionActivity.class).putExtra("selected_item_filter",
                eventProperty);
    }

    protected EventEntityType getEntityType() {
        return EventEntityType.DistributorEvent;
    }

    protected ArrayList<EventProperty> getRootData() {
        return FilterSetting.getInstance()
                .getDistributorRootNodes();
    }
}
