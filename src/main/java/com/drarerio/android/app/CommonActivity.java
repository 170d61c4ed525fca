/*
 * Base activity that forwards lifecycle, menu, instance-state and activity-result callbacks to an
 * ActivityImplContainer, so behaviour is added as implementations rather than overrides. onCreate
 * clears the container, lets subclasses register implementations through
 * onRegisterActivityImplementations, then passes onCreate on. Every later callback therefore
 * reaches the set registered there.
 */
package com.drarerio.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.drarerio.android.app.impl.ActivityImplContainer;

public abstract class CommonActivity extends AppCompatActivity {
	private final ActivityImplContainer activityImplContainer = new ActivityImplContainer();


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Clearing before registration makes the container hold only what this onCreate call
		// registers.
		activityImplContainer.reset();
		onRegisterActivityImplementations(activityImplContainer);
		// Runs after super.onCreate and after registration, so each implementation gets onCreate
		// exactly once per call with the saved state.
		activityImplContainer.onCreate(this, savedInstanceState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		activityImplContainer.onCreateOptionsMenu(this, getMenuInflater(), menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		activityImplContainer.onPrepareOptionsMenu(this, menu);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// An implementation returning true consumes the item and the superclass is not asked.
		return activityImplContainer.onOptionsItemSelected(this, item) || super.onOptionsItemSelected(item);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityImplContainer.onStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityImplContainer.onStop(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityImplContainer.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityImplContainer.onResume(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Implementations restore their state before the superclass restores the view hierarchy
		// state.
		activityImplContainer.onRestoreInstanceState(this, savedInstanceState);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		// Called after a content view is set, so implementations can find views in the new layout.
		activityImplContainer.onContentChanged(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// When an implementation consumes the result, the superclass handling, including dispatch
		// to fragments, is skipped.
		if (!activityImplContainer.onActivityResult(this, requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		// Implementations are torn down before the superclass, while the activity is still fully
		// alive.
		activityImplContainer.onDestroy(this);
		super.onDestroy();
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
	}

	/**
	 * The default registers nothing; subclasses add their implementations here.
	 */
	protected void onRegisterActivityImplementations(ActivityImplContainer container) { }
}
