/*
 * Adds a RecyclerView list to CommonActivity by registering a RecyclerActivityImpl and forwarding
 * each RecyclerCommonLayoutHelper.IRecyclerActivity method to it. The implementation is created
 * and stored while CommonActivity.onCreate runs its registration hook, so every forwarding method
 * relies on onCreate having run first. Before that, the field they call through is still null.
 */
package com.drarerio.android.app;

import androidx.recyclerview.widget.RecyclerView;

import com.drarerio.android.app.impl.ActivityImplContainer;
import com.drarerio.android.app.impl.RecyclerActivityImpl;
import com.drarerio.android.app.impl.RecyclerCommonLayoutHelper;

public abstract class BaseRecyclerActivity extends CommonActivity implements RecyclerCommonLayoutHelper.IRecyclerActivity {
	/**
	 * Assigned only inside onRegisterActivityImplementations, so it stays null until
	 * CommonActivity.onCreate has called that hook.
	 */
	private RecyclerActivityImpl mActivityImpl;


	@Override
	protected void onRegisterActivityImplementations(ActivityImplContainer container) {
		// Assigning and registering in one expression keeps the field and the container pointing
		// at the same instance, so later lifecycle callbacks and these forwarding methods act on
		// one object.
		container.addImplementation(mActivityImpl = new RecyclerActivityImpl(this));
		super.onRegisterActivityImplementations(container);
	}

	/*
	 * ==========================================================================
	 * Also uses the RecyclerCommonLayoutHelper, start
	 * ==========================================================================
	 */

	@Override
	public void setAdapter(RecyclerView.Adapter adapter) {
		mActivityImpl.setAdapter(adapter);
	}

	@Override
	public RecyclerView getRecyclerView() {
		return mActivityImpl.getRecyclerView();
	}

	@Override
	public void setEmptyText(CharSequence emptyText) {
		mActivityImpl.setEmptyText(emptyText);
	}

	@Override
	public void setListShown(boolean shown) {
		mActivityImpl.setListShown(shown);
	}

	@Override
	public void setListShownNoAnimation(boolean shown) {
		mActivityImpl.setListShownNoAnimation(shown);
	}

	@Override
	public RecyclerView.Adapter getAdapter() {
		return mActivityImpl.getAdapter();
	}

	/*
	 * ==========================================================================
	 * Also uses the RecyclerCommonLayoutHelper, end
	 * ==========================================================================
	 */
}
