/*
 * Lowest level of the Cisco event region filter: lists the child regions of the chosen node from
 * FilterSetting and stores leaf selections in RegionOwnerFilter. Clicking a non-leaf item opens
 * nothing, and finishing writes the selection to the cache.
 */
package com.cisco.android.pems.filter;

import android.content.Intent;

import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;

import java.util.List;

public class CiscoFilterCountryActivity extends AbsFilterRegionDescendantsActivity
{
	@Override
	public void finish()
	{
		// Each exit through finish saves the Cisco event selection to the cache before
		// super.finish runs.
		RegionOwnerFilter.getInstance(this).saveToCache(getEntityType());

		super.finish();
	}

	@Override
	protected List<EventProperty> getChildNodes(String nodeId)
	{
		return FilterSetting.getInstance().getChildRegions(nodeId);
	}

	@Override
	protected void addNodeToSelectedList(EventProperty node)
	{
        RegionOwnerFilter.getInstance(this).addNode(getEntityType(), node);
	}

	@Override
	protected void removeNodeFromSelectedList(EventProperty node)
	{
        RegionOwnerFilter.getInstance(this).removeNode(getEntityType(), node);
	}

	@Override
	protected boolean isLeafNode(EventProperty filter)
	{
		// The leaf test comes straight from the EventProperty itself.
		return filter.isLeafNode();
	}

	@Override
	protected EventEntityType getEntityType()
	{
		return EventEntityType.CiscoEvent;
	}

	@Override
	protected Intent getIntentForLowerLevelActivity(EventProperty subLevelFilter)
	{
		return null;  // Country is the lowest level
	}
}
