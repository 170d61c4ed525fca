/*
 * The lowest distributor filter level, listing the distributor children of a chosen node. Each add
 * or remove is recorded in RegionOwnerFilter under DistributorEvent, and the selection is passed
 * to saveToCache when the screen finishes. There is no deeper screen, so the drill-down intent is
 * null.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;

import java.util.List;

public class DistributorFilterCompanyActivity extends AbsFilterRegionDescendantsActivity {

    @Override
    public void finish() {
        Context context = this;
        // Saving before super.finish() covers every exit that goes through finish, including the
        // default back handling.
        RegionOwnerFilter.getInstance(context)
                .saveToCache(getEntityType());

        super.finish();
    }

    protected boolean isLeafNode(EventProperty eventProperty) {
        // Both tests must hold: a node that is a leaf but not a company node, or a company node
        // that is not a leaf, is not treated as a leaf here.
        return eventProperty.isLeafNode() && eventProperty.isCompanyNode();
    }

    protected EventEntityType getEntityType() {
        return EventEntityType.DistributorEvent;
    }

    protected List<EventProperty> getChildNodes(String nodeId) {
        return FilterSetting.getInstance()
                .getChildDistributors(nodeId);
    }

    protected Intent getIntentForLowerLevelActivity(EventProperty eventProperty) {
        //distribution company is the lowest level, no lower level.
        return null;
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
}
