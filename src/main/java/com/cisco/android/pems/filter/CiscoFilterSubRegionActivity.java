/*
 * A filter screen for Cisco events one level below the region root. It lists the child regions of
 * a node taken from the FilterSetting singleton. Each node the user selects or clears is recorded
 * in RegionOwnerFilter under the CiscoEvent entity type. Drilling into a node opens the country
 * screen, and when the screen finishes the selection for this entity type is handed to
 * saveToCache.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;

import java.util.List;

public class CiscoFilterSubRegionActivity extends AbsFilterRegionDescendantsActivity {
    @Override
    public void finish() {
        final Context context = this;
        // The save runs before super.finish(). The default back handling also ends in finish, so
        // leaving by back saves the selection too.
        RegionOwnerFilter.getInstance(context)
                .saveToCache(getEntityType());

        super.finish();
    }

    @Override
    protected List<EventProperty> getChildNodes(String nodeId) {
        return FilterSetting.getInstance()
                .getChildRegions(nodeId);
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

    protected Intent getIntentForLowerLevelActivity(EventProperty eventProperty) {
        // The tapped node goes to CiscoFilterCountryActivity under the "selected_item_filter"
        // extra, the key every drill-down intent in these screens uses.
        Intent intent = new Intent(this, CiscoFilterCountryActivity.class);
        intent.putExtra("selected_item_filter", eventProperty);

        return intent;
    }

    protected boolean isLeafNode(EventProperty eventProperty) {
        // Unlike the distributor screens, leaf status here rests on isLeafNode alone, with no
        // company-node check.
        return eventProperty.isLeafNode();
    }

    protected EventEntityType getEntityType() {
        return EventEntityType.CiscoEvent;
    }
}
