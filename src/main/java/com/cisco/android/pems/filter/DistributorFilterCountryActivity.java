/*
 * The distributor filter level between the sub-region and company screens. It lists the
 * distributor children of a node and writes each selection change into RegionOwnerFilter under
 * DistributorEvent. Drilling into a node opens DistributorFilterCompanyActivity. Its overrides
 * match the company screen's except that this one has a drill-down target.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;

import java.util.List;

public class DistributorFilterCountryActivity extends AbsFilterRegionDescendantsActivity {

    @Override
    public void finish() {
        Context context = this;
        // The selection is saved on every exit that reaches finish, before super.finish() ends the
        // activity.
        RegionOwnerFilter.getInstance(context).saveToCache(getEntityType());

        super.finish();
    }

    @Override
    protected List<EventProperty> getChildNodes(String nodeId) {
        return FilterSetting.getInstance()
                .getChildDistributors(nodeId);
    }

    @Override
    protected Intent getIntentForLowerLevelActivity(EventProperty eventProperty) {
        Intent intent = new Intent(this, DistributorFilterCompanyActivity.class);
        // The node is passed under "selected_item_filter", the same key the other levels use when
        // drilling down.
        intent.putExtra("selected_item_filter", eventProperty);
        return intent;
    }

    @Override
    protected void addNodeToSelectedList(EventProperty eventProperty) {
        final Context context = this;

        RegionOwnerFilter.getInstance(context)
                .addNode(getEntityType(), eventProperty);
    }

    @Override
    protected void removeNodeFromSelectedList(EventProperty eventProperty) {
        final Context context = this;

        RegionOwnerFilter.getInstance(context)
                .removeNode(getEntityType(), eventProperty);
    }

    @Override
    protected boolean isLeafNode(EventProperty eventProperty) {
        // As on the other distributor levels, a node is a leaf only when it is both a leaf and a
        // company node.
        return eventProperty.isLeafNode() && eventProperty.isCompanyNode();
    }

    @Override
    protected EventEntityType getEntityType() {
        return EventEntityType.DistributorEvent;
    }

}
