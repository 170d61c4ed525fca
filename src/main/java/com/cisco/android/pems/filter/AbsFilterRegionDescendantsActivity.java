/*
 * Shows the children of one filter node, passed in as an EventProperty extra, and lets the user
 * toggle leaf children or drill into the others. Subclasses decide how children are fetched, what
 * counts as a leaf, how selection is stored and which screen opens next. mItemIdSet mirrors the
 * ids of the selected leaves and mLeafChildCount holds the number of leaves; together they drive
 * the All and None menu items, while other nodes are counted through EventPropertyUtils. Back
 * always returns RESULT_OK so that the parent recounts.
 */
package com.cisco.android.pems.filter;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ListView;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.disti.data.EventPropertyUtils;
import com.cisco.disti.data.constant.EventEntityType;
import com.cisco.disti.data.model.EventProperty;
import com.cisco.disti.data.model.cache.FilterSetting;
import com.cisco.disti.data.model.cache.RegionOwnerFilter;
import com.drarerio.util.ArrayUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

abstract class AbsFilterRegionDescendantsActivity extends BaseActivity
{
	/**
	 * Extra key for the parent EventProperty whose children this screen lists.
	 */
	public static final String SELECTED_ITEM_FILTER = "selected_item_filter";  //$NON-NLS-1$
	private static final int REQUEST_NEXT_FILTER = 1;

	private EventPropertyAdapter mAdapter;
	private final ArrayList<EventProperty> mAllItems = new ArrayList<>();
	/**
	 * Ids of the leaf children currently selected; seeded from the stored selection in addIdsToSet
	 * and updated on each toggle.
	 */
	private final HashSet<Long> mItemIdSet = new HashSet<>();
	/**
	 * Number of leaf children, fixed in onCreate; mHasLeafChild is true exactly when it is above
	 * zero.
	 */
	private int mLeafChildCount;
	private boolean mHasLeafChild;

	protected abstract List<EventProperty> getChildNodes(String nodeId);
	protected abstract EventEntityType getEntityType();
	protected abstract Intent getIntentForLowerLevelActivity(EventProperty subLevelFilter);
	protected abstract boolean isLeafNode(EventProperty filter);
	protected abstract void addNodeToSelectedList(EventProperty node);
	protected abstract void removeNodeFromSelectedList(EventProperty node);

	@Override
	public void onBackPressed()
	{
		// Always return result so the parent will reload data.
		setResult(RESULT_OK);
		super.onBackPressed();
	}

	@Override
	public void onActivityResult(final int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == RESULT_OK)
		{
			switch (requestCode)
			{
			case REQUEST_NEXT_FILTER:
				// A deeper screen may have changed selections, so child counts are recomputed for
				// the items listed here.
				EventPropertyUtils.countChildren(this, mAllItems, getEntityType());
				invalidateOptionsMenu();
				if (mAdapter != null)
				{
					mAdapter.notifyDataSetChanged();
				}
				break;
			}
		}
	}

	@Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);

		setContentView(R.layout.activity_sub_filter);

		// Without the parent extra, children are requested for an empty node id and the title
		// stays blank.
		String nodeId = "";  //$NON-NLS-1$
		String title = "";  //$NON-NLS-1$
		
		EventProperty parent = getIntent().getParcelableExtra(SELECTED_ITEM_FILTER);
		if (parent != null)
		{
			nodeId = parent.getNodeId();
			title = parent.getName();
		}

		setTitle(title);
		
		FilterSetting filterSetting = FilterSetting.getInstance();
		mHasLeafChild = false;
		mLeafChildCount = 0;

		// When the filter setting has no data, the list gets no adapter, but the click listener
		// below is still attached.
		if (filterSetting.isHasData())
		{
			List<EventProperty> children = getChildNodes(nodeId);
			if (!ArrayUtils.isNullOrEmpty(children))
			{
				for (EventProperty child : children)
				{
					mAllItems.add(child);

					if (isLeafNode(child))
					{
	    				mHasLeafChild = true;
						++mLeafChildCount;
					}
				}
			}

			// This must run after the loop, because addIdsToSet does nothing until mHasLeafChild
			// is set.
			addIdsToSet(mAllItems, mItemIdSet);

			EventPropertyUtils.countChildren(this, mAllItems, getEntityType());

			mAdapter = new EventPropertyAdapter(this, getEntityType(), mAllItems, mItemIdSet);
			((ListView) findViewById(R.id.property_list)).setAdapter(mAdapter);

			invalidateOptionsMenu();
			mAdapter.notifyDataSetChanged();
		}

		((ListView) findViewById(R.id.property_list)).setOnItemClickListener((parent1, view, position, id) -> {
				EventProperty filter = mAdapter.getItem(position);
				// A leaf click toggles its selection in both the subclass store and mItemIdSet;
				// any other click opens the lower level, and a null intent means there is none.
				if (filter != null && isLeafNode(filter))
				{
					if (mItemIdSet.contains(id))
					{
						removeNodeFromSelectedList(filter);
						mItemIdSet.remove(id);
					}
					else
					{
						addNodeToSelectedList(filter);
						mItemIdSet.add(id);
					}
					invalidateOptionsMenu();
					mAdapter.notifyDataSetChanged();
				}
				else
				{
					Intent intent = getIntentForLowerLevelActivity(filter);
					if (intent != null)
					{
						startActivityForResult(intent, REQUEST_NEXT_FILTER);
					}
				}
			});
    }
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.filter, menu);
		
		menu.findItem(R.id.ac_all).getActionView().setOnClickListener(v -> {
				// Only leaves not yet in mItemIdSet are added, so repeated taps do not add them to
				// the subclass store twice; then EventPropertyUtils selects and recounts the whole
				// list.
				if(mHasLeafChild)
				{
					final int count = mAdapter.getCount();
					for (int i = 0; i < count; ++i)
					{
						EventProperty filter = mAdapter.getItem(i);
						if (filter != null && isLeafNode(filter) && !mItemIdSet.contains(filter.getId()))
						{
							addNodeToSelectedList(filter);
							mItemIdSet.add(filter.getId());
						}
					}
				}
				EventPropertyUtils.selectAllAndCountChildren(AbsFilterRegionDescendantsActivity.this, mAllItems, getEntityType(), true);
				mAdapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			});

		menu.findItem(R.id.ac_none).getActionView().setOnClickListener(v -> {
				if(mHasLeafChild)
				{
					// The id set is cleared in one step, while removeNodeFromSelectedList is
					// called for every non-null item, leaves and others alike.
					mItemIdSet.clear();
					final int count = mAdapter.getCount();
					for (int i = 0; i < count; ++i)
					{
						EventProperty filter = mAdapter.getItem(i);
						if (filter != null)
						{
							removeNodeFromSelectedList(filter);
						}
					}
				}

				EventPropertyUtils.selectAllAndCountChildren(AbsFilterRegionDescendantsActivity.this, mAllItems, getEntityType(), false);
				mAdapter.notifyDataSetChanged();
				invalidateOptionsMenu();
			});

		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		super.onPrepareOptionsMenu(menu);

		MenuItem allMenuItem = menu.findItem(R.id.ac_all);
		MenuItem noneMenuItem = menu.findItem(R.id.ac_none);

		// When the local check returns false, EventPropertyUtils sets both items from the whole
		// list and has the final say.
		if(!updateAllNoneButton(allMenuItem, noneMenuItem))
			EventPropertyUtils.updateAllNoneButton(mAllItems, allMenuItem, noneMenuItem,
					getEntityType().isUseRegionFilter());
		
		return true;
	}
	
	private void addIdsToSet(ArrayList<EventProperty> nodes, Set<Long> ids)
	{
		if(mHasLeafChild)
		{
			for (int i = 0; i < nodes.size(); i++)
			{
				EventProperty filter = nodes.get(i);
				// A leaf counts as selected only when it has a unique id and RegionOwnerFilter
				// holds a node for that id under this entity type.
				if (filter != null && isLeafNode(filter) && ((filter.getUniqueId() == null) ? null : RegionOwnerFilter.getInstance(this).getNode(getEntityType(), filter.getUniqueId())) != null)
				{
					ids.add(nodes.get(i).getId());
				}
			}
		}
	}

	// Returns true only when not all leaf children are selected
	private boolean updateAllNoneButton(MenuItem all, MenuItem none)
	{
		final ArrayList<EventProperty> listData = mAllItems;
		if (listData != null && listData.size() > 0)
		{
			// Example: with four leaves and two ids in the set, All shows, None hides and the
			// method returns true; with all four selected, None shows and it returns false; with
			// no leaves, both are hidden.
			if (mLeafChildCount == 0)
			{
				all.setVisible(false);
				none.setVisible(false);
			}
			else if (mItemIdSet.size() != mLeafChildCount)
			{
				all.setVisible(true);
				none.setVisible(false);
				return true;
			}
			else
			{
				all.setVisible(false);
				none.setVisible(true);
			}
		}
		return false;
	}
}
