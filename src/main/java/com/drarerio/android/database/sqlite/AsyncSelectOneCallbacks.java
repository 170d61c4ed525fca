/*
 * Adapts loader-manager callbacks so that one entity query runs off the main thread and its
 * outcome reaches an AsyncQueryCallbacks. onCreateLoader builds a task loader from the stored
 * context and query builder, and the task's loadInBackground calls select on that builder. The
 * success and error hooks pass the loader's id, with the result or the exception, on to the
 * listener.
 */
package com.drarerio.android.database.sqlite;

import android.content.Context;
import android.os.Bundle;

import androidx.loader.content.Loader;

import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;

class AsyncSelectOneCallbacks<E> extends SimpleLoaderCallbacks<E> {

	private final Context mContext;
	private final EntityQueryBuilder<E> mQueryBuilder;
	private final AsyncQueryCallbacks<E> mAsyncQueryCallbacks;
	
	AsyncSelectOneCallbacks(Context context, EntityQueryBuilder<E> queryBuilder, AsyncQueryCallbacks<E> callback) {
		mContext = context;
		mQueryBuilder = queryBuilder;
		mAsyncQueryCallbacks = callback;
	}

	@Override
	public Loader<E> onCreateLoader(int id, Bundle args) {
		return new AsyncSelectOneTask<E>(mContext, mQueryBuilder);
	}

	@Override
	public void onLoadSuccess(Loader<E> loader, E result) {
		mAsyncQueryCallbacks.onLoadSuccess(loader.getId(), result);
	}
	
	@Override
	public void onLoadError(Loader<E> loader, Exception ex) {
		mAsyncQueryCallbacks.onLoadError(loader.getId(), ex);
	}
	
	/**
	 * Nothing is held between loads, so a reset has nothing to release.
	 */
	@Override
	public void onLoaderReset(Loader<E> loader) {
		// nop
	}

	private static class AsyncSelectOneTask<E> extends BaseAsyncTaskLoader<E> {
		
		private final EntityQueryBuilder<E> mQueryBuilder;

		private AsyncSelectOneTask(Context context, EntityQueryBuilder<E> queryBuilder) {
			super(context);
			mQueryBuilder = queryBuilder;
		}
		
		@Override
		public E loadInBackground() {
			return mQueryBuilder.select(getContext());
		}
	}
}
