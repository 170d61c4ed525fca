/*
 * Top level of the Cisco event region filter: takes the root regions from FilterSetting and opens
 * CiscoFilterSubRegionActivity with the clicked region as its parent node.
 */
package com.cisco.android.pems.filter;

import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;

import java.util.ArrayList;

public class CiscoFilterRegionActivity extends AbsFilterRegionActivity
{
	@Override
    protected ArrayList<EventProperty> getRootData()
    {
		return FilterSetting.getInstance().getRegionRootNodes();
    }

	@Override
	protected Intent getIntentForLowerLevelActivity(EventProperty regionDistributor)
	{
		// The clicked region travels in the SELECTED_ITEM_FILTER extra so that the next screen can
		// list its children.
		return new Intent(CiscoFilterRegionActivity.this, CiscoFilterSubRegionActivity.class).putExtra(CiscoFilterSubRegionActivity.SELECTED_ITEM_FILTER, regionDistributor);
	}

	@Override
	protected EventEntityType getEntityType()
	{
		return EventEntityType.CiscoEvent;
	}
}
