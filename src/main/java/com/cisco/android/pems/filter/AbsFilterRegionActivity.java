/*
 * Shows the top level of a region or distributor filter tree and lets the user open each node's
 * children in a lower-level screen. Subclasses supply the root nodes, the entity type and the
 * intent for the child screen. bindData reloads the roots on every resume and recounts selected
 * children through EventPropertyUtils; a result from the child screen triggers a recount, and the
 * All and None menu actions select or clear the whole tree.
 */
package com.cisco.android.pems.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseListActivity;
import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;

import java.util.ArrayList;
import java.util.HashSet;

abstract class AbsFilterRegionActivity extends BaseListActivity
{
	private static final int REQUEST_SUB_REGION_FILTER = 1;

	private ArrayList<EventProperty> rootData;
	/**
	 * Created over an empty list in onCreate and filled in bindData, which runs from onResume.
	 */
	private EventPropertyAdapter rootAdapter;
	/**
	 * Mirrors the last setListShown call so that onPrepareOptionsMenu can hide All and None while
	 * the list is hidden.
	 */
	private boolean mIsListShown = true;

	protected abstract ArrayList<EventProperty> getRootData();
	protected abstract EventEntityType getEntityType();
	protected abstract Intent getIntentForLowerLevelActivity(EventProperty regionDistributor);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final EventEntityType eventEntityType = getEntityType();
		// Only Cisco events are titled by region; any other entity type is titled by distributor.
		if (EventEntityType.CiscoEvent.equals(eventEntityType))
		{
			setTitle(R.string.region);
		}
		else
		{
			setTitle(R.string.distributor);
		}

		rootData = new ArrayList<>();
		rootAdapter = new EventPropertyAdapter(this, getEntityType(), rootData, new HashSet<>());
		getListView().setAdapter(rootAdapter);

		getListView().setOnItemClickListener((parent, view, position, id) -> {
			// The clicked root node is handed to the subclass, which builds the child screen's
			// intent.
			Intent intent = getIntentForLowerLevelActivity(rootAdapter.getItem(position));
			startActivityForResult(intent, REQUEST_SUB_REGION_FILTER);
		});
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		bindData();
	}

	@Override
	public void setListShown(boolean shown)
	{
		mIsListShown = shown;
    	super.setListShown(shown);
    }

	private void bindData()
	{
		// The roots are fetched again on each resume; the adapter is cleared and refilled rather
		// than recreated.
		rootData = getRootData();

		EventPropertyUtils.countChildren(this, rootData, getEntityType());
		rootAdapter.clearData(false);
		rootAdapter.addAll(rootData);
		rootAdapter.notifyDataSetChanged();
		// Rebuilds the menu so that All and None reflect the new counts.
		invalidateOptionsMenu();
	}

	@Override
	public void finish()
	{
		// Always return OK to the caller
		setResult(RESULT_OK, new Intent());
		super.finish();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
				case REQUEST_SUB_REGION_FILTER:
				{
					// Only the counts are refreshed here; the root list itself is not fetched
					// again.
					EventPropertyUtils.countChildren(this, rootData, getEntityType());
					rootAdapter.notifyDataSetChanged();
					invalidateOptionsMenu();
					break;
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.filter, menu);
		
		menu.findItem(R.id.ac_all).getActionView().setOnClickListener(v -> {
				// Passing true selects everything under the roots and recounts; the None action
				// passes false to clear it.
				EventPropertyUtils.selectAllAndCountChildren(AbsFilterRegionActivity.this, rootData, getEntityType(), true);
				rootAdapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			});

		menu.findItem(R.id.ac_none).getActionView().setOnClickListener(v -> {
				EventPropertyUtils.selectAllAndCountChildren(AbsFilterRegionActivity.this, rootData, getEntityType(), false);
				rootAdapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			});		

		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		if (mIsListShown)
		{
            // EventPropertyUtils decides the All and None visibility from the current roots and
            // from whether this entity type uses the region filter.
            EventPropertyUtils.updateAllNoneButton(rootData, menu.findItem(R.id.ac_all), menu.findItem(R.id.ac_none), getEntityType().isUseRegionFilter());
		}
		else
		{
			menu.findItem(R.id.ac_all).setVisible(false);
			menu.findItem(R.id.ac_none).setVisible(false);
		}
		return true;
	}
}
