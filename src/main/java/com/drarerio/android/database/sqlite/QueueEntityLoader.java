/*
 * Batches single-entity lookups by id through one loader. Each queue call adds an id to a shared
 * concurrent queue, then starts the loader with the fixed id or forces an idle one to run again.
 * The background task drains the queue, running one select per id, and the list goes to the
 * AsyncQueryCallbacks. When a load finishes, the loader is stopped and, if ids arrived during the
 * drain, forced to load again. columns and ignoreColumns take effect only if set before the loader
 * is created, since the task copies them in its constructor.
 */
package com.drarerio.android.database.sqlite;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.drarerio.android.content.BaseAsyncTaskLoader;
import com.drarerio.android.content.SimpleLoaderCallbacks;
import com.drarerio.data.IEntity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentLinkedQueue;

public class QueueEntityLoader<E extends IEntity> {
	
	private final int mLoaderId;
	private final Class<E> mClass;
	private final Uri mContentUri;
	private String[] mColumns;
	private String[] mIgnoreColumns;
	private final ConcurrentLinkedQueue<Long> mIdsQueue = new ConcurrentLinkedQueue<Long>();
	private final AsyncQueryCallbacks<ArrayList<E>> mAsyncQueryCallbacks;
	
	public QueueEntityLoader(int loaderId, Class<E> cls, Uri contentUri, AsyncQueryCallbacks<ArrayList<E>> callback) {
		mLoaderId = loaderId;
		mClass = cls;
		mContentUri = contentUri;
		mAsyncQueryCallbacks = callback;
	}
	
	public void columns(String... columns) {
		mColumns = columns;
	}
	
	public void ignoreColumns(String... columns) {
		mIgnoreColumns = columns;
	}
	
	public synchronized void queue(Context context, LoaderManager loaderManager, long id) { 
		mIdsQueue.add(id);
		
		Loader<ArrayList<E>> loader = loaderManager.getLoader(mLoaderId);
		
		if (loader != null) {
			// A loader that onLoadFinished stopped, or one reset or abandoned, is forced to load
			// again; one still running either polls the new id itself or is restarted from
			// onLoadFinished.
			if (loader.isAbandoned() || loader.isReset() || !loader.isStarted())
				loader.forceLoad(); // reactivate loader
		}
		else {
			loaderManager.initLoader(mLoaderId, null, new AsyncQueueSelectOneCallbacks(context));
		}
	}
	
	private class AsyncQueueSelectOneCallbacks extends SimpleLoaderCallbacks<ArrayList<E>> {
		private final Context mContext;
		
		AsyncQueueSelectOneCallbacks(Context context) {
			mContext = context;
		}

		@Override
		public Loader<ArrayList<E>> onCreateLoader(int id, Bundle args) {
			return new AsyncQueueSelectOneTask<E>(mContext, QueueEntityLoader.this);
		}

		@Override
		public void onLoadSuccess(Loader<ArrayList<E>> loader, ArrayList<E> result) {
			mAsyncQueryCallbacks.onLoadSuccess(loader.getId(), result);
		}
		
		@Override
		public void onLoadError(Loader<ArrayList<E>> loader, Exception ex) {
			mAsyncQueryCallbacks.onLoadError(loader.getId(), ex);
		}
		
		@Override
		public void onLoadFinished(Loader<ArrayList<E>> loader, ArrayList<E> result) {
			super.onLoadFinished(loader, result);
			
			// Stopping here is what lets the next queue call see !isStarted and force a new load.
			loader.stopLoading();
			if (!mIdsQueue.isEmpty())
				loader.forceLoad(); // ids queued after the drain finished
		}

		@Override
		public void onLoaderReset(Loader<ArrayList<E>> loader) {
			// nop
		}
	}
	
	private static class AsyncQueueSelectOneTask<E extends IEntity> extends BaseAsyncTaskLoader<ArrayList<E>> {
		
		private final EntityQueryBuilder<E> mQueryBuilder;
		
		private final WeakReference<QueueEntityLoader<E>> mWeakQueueEntityLoader;
		
		private AsyncQueueSelectOneTask(Context context, QueueEntityLoader<E> queueEntityLoader) {
			super(context);
			
			mWeakQueueEntityLoader = new WeakReference<QueueEntityLoader<E>>(queueEntityLoader);
			mQueryBuilder = EntityQueryBuilder.of(queueEntityLoader.mClass, queueEntityLoader.mContentUri)
					.columns(queueEntityLoader.mColumns)
					.ignoreColumns(queueEntityLoader.mIgnoreColumns);
		}
		
		@Override
		public ArrayList<E> loadInBackground() {
			ArrayList<E> results = new ArrayList<E>();
			
			// If the owning QueueEntityLoader has been collected, an empty list is returned.
			// Otherwise each polled id sets an _id equality on the shared query builder, and the
			// selected entity is added in queue order.
			QueueEntityLoader<E> queueEntityLoader = mWeakQueueEntityLoader.get();
			if (queueEntityLoader != null) {
				while (!queueEntityLoader.mIdsQueue.isEmpty()) {
					Long id = queueEntityLoader.mIdsQueue.poll();
					if (id != null) {
						mQueryBuilder.whereEqual("_id", id);
						results.add(mQueryBuilder.select(getContext()));
					}
				}
			}
			
			return results;
		}
	}
}
