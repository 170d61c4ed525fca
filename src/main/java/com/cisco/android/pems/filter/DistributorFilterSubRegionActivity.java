/*
 * A distributor sub-region level that lists the distributor children of a node and opens the
 * country screen on drill-down. Its add and remove hooks do nothing, so choices at this level
 * never reach RegionOwnerFilter. On finish it still passes the DistributorEvent selection to
 * saveToCache, so changes made on the lower screens get saved here too.
 */
package com.cisco.android.pems.filter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;

import java.util.List;

public class DistributorFilterSubRegionActivity extends AbsFilterRegionDescendantsActivity {
    @Override
    public void finish() {
        Context context = this;
        RegionOwnerFilter.getInstance(context).saveToCache(getEntityType());

        super.finish();
    }

    @Override
    public void onBackPressed() {
        // The result is set before super.onBackPressed(), because the default back handling
        // finishes the activity and the caller gets RESULT_OK only if it is set first.
        setResult(Activity.RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected boolean isLeafNode(EventProperty eventProperty) {
        return eventProperty.isLeafNode() && eventProperty.isCompanyNode();
    }

    @Override
    protected EventEntityType getEntityType() {
        return EventEntityType.DistributorEvent;
    }

    @Override
    protected List<EventProperty> getChildNodes(String nodeId) {
        return FilterSetting.getInstance()
                .getChildDistributors(nodeId);
    }

    @Override
    protected Intent getIntentForLowerLevelActivity(EventProperty eventProperty) {
        Intent intent = new Intent(this, DistributorFilterCountryActivity.class);
        intent.putExtra("selected_item_filter", eventProperty);

        return intent;
    }

    @Override
    protected void addNodeToSelectedList(EventProperty eventProperty) {
        //intentionally does nothing at this level
    }

    @Override
    protected void removeNodeFromSelectedList(EventProperty eventProperty) {
        //intentionally does nothing at this level
    }
}
