/*
 * Async loader base that forces a load as soon as it is started and holds one exception, set by a
 * subclass during loading and cleared before each forced load; SimpleLoaderCallbacks reads it
 * through hasError and getException.
 */
package com.drarerio.android.content;

import android.content.Context;

import androidx.loader.content.AsyncTaskLoader;

public abstract class BaseAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

	private Exception exception;
	
	public BaseAsyncTaskLoader(Context context) {
		super(context);
	}
	
	boolean hasError() {
		return exception != null;
	}
	
	public Exception getException() {
		return exception;
	}
	
	protected void setException(Exception exception) {
		this.exception = exception;
	}

	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
	
	@Override
	protected void onForceLoad() {
		exception = null;
		super.onForceLoad();
	}
}
