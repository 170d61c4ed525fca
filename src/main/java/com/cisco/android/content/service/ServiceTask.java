/*
 * Adds a modal loading dialog to BaseTask for tasks started from an activity. The dialog appears
 * only when the task is not silent, the activity still exists and the network is available. It is
 * dismissed before the delegate is notified.
 */
package com.cisco.android.content.service;

import android.app.Activity;
import android.app.ProgressDialog;

import com.drarerio.net.R;
import com.drarerio.net.common.NetworkAvailability;

import java.lang.ref.WeakReference;

public abstract class ServiceTask<Params, Progress, Result> extends BaseTask<Params, Progress, Result> {
	private final WeakReference<Activity> mWeakActivity;
	
	private final boolean silent;
	
	private ProgressDialog mProgressDialog;

	public ServiceTask(Activity activity, TaskCallback<Result> delegate, boolean silent, int type) {
        super(activity, delegate, type);
		mWeakActivity = new WeakReference<Activity>(activity);
		this.silent = silent;
	}

	@Override
	protected void onPreExecute() {
		final Activity activity = mWeakActivity.get();
		// When the dialog is shown, this branch does not run the base onPreExecute.
		if (activity == null || !NetworkAvailability.isAvailable(activity) || silent) {
			super.onPreExecute();
		} else {
			mProgressDialog = ProgressDialog.show(activity, null, activity.getString(R.string.loading));
		}
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if (!silent) {
			final Activity activity = mWeakActivity.get();
			// the dialog is only shown when the network was available before executing
			if (activity != null && !activity.isFinishing() && mProgressDialog != null) {
				mProgressDialog.dismiss();
			}
		}
		
		// The delegate is called after dismissal, so its callback runs with the dialog already
		// closed.
		super.onPostExecute(result);
	}
	
	protected Activity getActivity() {
		return mWeakActivity.get();
	}
}
