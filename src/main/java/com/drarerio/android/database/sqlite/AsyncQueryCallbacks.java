/*
 * Receives a query loader's result or failure, keyed by loader id.
 */
package com.drarerio.android.database.sqlite;

public interface AsyncQueryCallbacks<T> {
	void onLoadSuccess(int loaderId, T result);
	void onLoadError(int loaderId, Exception ex);
}
