/*
 * Routes a finished load to onLoadError or onLoadSuccess. For DataLoader and BaseAsyncTaskLoader
 * it asks the loader whether its last load recorded an error and passes on the stored exception;
 * any other loader type always counts as a success.
 */
package com.drarerio.android.content;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

public abstract class SimpleLoaderCallbacks<T> implements LoaderManager.LoaderCallbacks<T> {
	
	@Override
	public void onLoadFinished(Loader<T> loader, T data) {
		if (loader instanceof DataLoader) {
			@SuppressWarnings({"unchecked", "rawtypes"})
			DataLoader<T> dataLoader = (DataLoader) loader;
			if (dataLoader.hasError()) {
				onLoadError(loader, dataLoader.getException());
			}
			else {
				onLoadSuccess(loader, data);
			}
		}
		else if (loader instanceof BaseAsyncTaskLoader) {
			@SuppressWarnings("unchecked")
			BaseAsyncTaskLoader<T> cursorLoader = (BaseAsyncTaskLoader<T>) loader;
			if (cursorLoader.hasError()) {
				onLoadError(loader, cursorLoader.getException());
			}
			else {
				onLoadSuccess(loader, data);
			}
		}
		else {
			// Plain loaders carry no error state, so the data is passed on as it is, even when it
			// is null.
			onLoadSuccess(loader, data);
		}
	}
	
	public abstract void onLoadSuccess(Loader<T> loader, T data);
	
	public abstract void onLoadError(Loader<T> loader, Exception exception);

}
