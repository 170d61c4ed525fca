/*
 * Base for filter screens that pick from a flat list of BasePropertyInfo items and return the
 * chosen ids to the caller. createIntent packs a title resource, the item list and the current id
 * set; onCreate unpacks them, and subclasses then install an adapter through setListAdapter and
 * handle clicks. The id set is the only selection state: All and None edit it, finish returns it
 * under ID_SET, and mIsAll decides which of the two menu items is visible.
 */
package com.cisco.android.pems.filter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cisco.android.pems.R;
import com.cisco.android.pems.util.BaseActivity;
import com.cisco.disti.data.model.BasePropertyInfo;
import com.drarerio.android.view.BaseArrayAdapter;
import com.drarerio.android.view.BaseArrayViewHolder;

import java.util.ArrayList;
import java.util.HashSet;

abstract class BasePropertyActivity<TClass extends BasePropertyInfo<TId>, TId, TVH extends BaseArrayViewHolder> extends BaseActivity
{
	private static final String LIST_DATA = "listData"; //$NON-NLS-1$
	public static final String ID_SET = "idSet"; //$NON-NLS-1$

	private static final String TITLE = "title"; //$NON-NLS-1$

	private ListView mListView;
	private BaseArrayAdapter<TClass, TVH> mAdapter;
	private ArrayList<TClass> data;
	private HashSet<TId> idSet;
	/**
	 * Null hides both All and None; true shows All and false shows None.
	 */
	private Boolean mIsAll;

	@Override
    public void onCreate(Bundle b)
    {
        super.onCreate(b);
        
		setContentView(R.layout.activity_sub_filter);
        
        // set title
		setTitle(getIntent().getIntExtra(TITLE, 0));

		mListView = findViewById(R.id.property_list);
		mListView.setOnItemClickListener(this::onListItemClicked);

    	// The list and the set arrive as Serializable extras and are cast unchecked to this
    	// screen's type parameters.
    	data = (ArrayList<TClass>) getIntent().getSerializableExtra(LIST_DATA);
		idSet = (HashSet<TId>) getIntent().getSerializableExtra(ID_SET);
	    // Without an incoming set, the selection starts empty.
	    if (idSet == null)
	    {
	    	idSet = new HashSet<>();
	    }

		updateAllNoneButton();
    }
    
	@Override
	public void finish()
	{
		Intent intent = new Intent();
		// The whole set is returned whether or not the user changed it.
		intent.putExtra(ID_SET, idSet);
		setResult(RESULT_OK, intent);

		super.finish();
	}
    
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);

		getMenuInflater().inflate(R.menu.filter, menu);

		menu.findItem(R.id.ac_all).getActionView().setOnClickListener(v -> {
				// This relies on the subclass having called setListAdapter; every non-null item's
				// id is added, and mIsAll becomes false so that None shows next.
				final int count = mAdapter.getCount();
				for(int i = 0; i < count; ++i)
				{
					BasePropertyInfo<TId> item = mAdapter.getItem(i);
					if(item != null)
					{
						idSet.add(item.getId());
					}
				}

				mAdapter.notifyDataSetChanged();
				mIsAll = false;
				invalidateOptionsMenu();
			});

		menu.findItem(R.id.ac_none).getActionView().setOnClickListener(v -> {
				idSet.clear();
				mAdapter.notifyDataSetChanged();
				// After clearing, All is offered again.
				mIsAll = true;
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
		if (mIsAll == null)
		{
			allMenuItem.setVisible(false);
			noneMenuItem.setVisible(false);
		}
		else
		{
			allMenuItem.setVisible(mIsAll);
			noneMenuItem.setVisible(!mIsAll);
		}
		return true;
	}
	
	protected abstract void onListItemClicked(AdapterView<?> parent, View view, int position, long id);

    public static <TActivityClass extends BasePropertyActivity<TClass, TId, TVH>, TClass extends BasePropertyInfo<TId>, TId, TVH extends BaseArrayViewHolder>
	Intent createIntent(
			final Context context, final Class<TActivityClass> clazz,
			final int titleId, final ArrayList<TClass> list, final HashSet<TId> set)
	{
		return new Intent(context, clazz).putExtra(TITLE, titleId).putExtra(LIST_DATA, list).putExtra(ID_SET, set);
	}

	protected BaseArrayAdapter<TClass, TVH> getListAdapter()
	{
		return mAdapter;
	}

	/**
	 * Must be called after onCreate has found the list view, since the adapter is attached to it
	 * here.
	 */
	protected void setListAdapter(BaseArrayAdapter<TClass, TVH> adapter)
	{
		mAdapter = adapter;
		mListView.setAdapter(adapter);
	}

	protected ArrayList<TClass> getData()
	{
		return data;
	}

	protected HashSet<TId> getIdSet()
	{
		return idSet;
	}

	protected void updateAllNoneButton()
	{
		mIsAll = null;
		if (data != null && data.size() > 0)
		{
			final int count = data.size();
			// Example: five items with three ids selected gives true, so All shows; five of five
			// gives false, so None shows; an empty or missing list leaves null and hides both.
			// Only the sizes are compared, so ids not in the list still count.
			mIsAll = count != idSet.size();
		}
		invalidateOptionsMenu();
	}
}
