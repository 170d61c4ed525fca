/*
 * Async loader that forces a reload when its content observable reports a change, and can tie that
 * observable to a ContentResolver URI. The constructor registers a ForceLoadContentObserver in the
 * observable. setNotificationUri registers a SelfContentObserver with the resolver, and that
 * observer calls back onChange, which hands the change to the observable through
 * ContentProviderCompatUtils.dispatchChange. Each forced load clears the error state, and a
 * subclass records failures through setException for SimpleLoaderCallbacks to report.
 */
package com.drarerio.android.content;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObservable;
import android.database.ContentObserver;
import android.net.Uri;

import androidx.loader.content.AsyncTaskLoader;
import androidx.loader.content.Loader;

import com.drarerio.android.compat.database.ContentProviderCompatUtils;

import java.lang.ref.WeakReference;

public abstract class DataLoader<D> extends AsyncTaskLoader<D> {

	private final Loader<D>.ForceLoadContentObserver mObserver;
	private final ContentObservable mContentObservable;
	protected ContentResolver mContentResolver;
	private ContentObserver mSelfObserver;
	private final Object mSelfObserverLock = new Object();
	private Uri mNotifyUri;
	private boolean mHasError;
	private Exception mException;
	
	public DataLoader(Context context, Uri notifyUri) {
		super(context);
		
		mContentObservable = new ContentObservable();
		mObserver = new ForceLoadContentObserver();
		
		// Changes dispatched through the observable force a reload
		registerContentObserver(mObserver);
		
		if (notifyUri != null) {
			ContentResolver contentResolver = context.getContentResolver();
			setNotificationUri(contentResolver, notifyUri);
		}
	}
	
	public DataLoader(Context context) {
		this(context, null);
	}
	
	Loader<D>.ForceLoadContentObserver getForceLoadContentObserver() {
		return mObserver;
	}

	public boolean hasError() {
		return mHasError;
	}
	
	public Exception getException() {
		return mException;
	}
	
	protected void setException(Exception exception) {
		mException = exception;
		mHasError = true;
	}
	
	@Override
	protected void onStartLoading() {
		super.onStartLoading();
		forceLoad();
	}
	
	@Override
	protected void onForceLoad() {
		mHasError = false;
		mException = null;
		super.onForceLoad();
	}
	
	@Override
	public void reset() {
		super.reset();
		
		// Drops every observer in the observable, including the force-load observer added in the
		// constructor, and then detaches the self observer from the resolver.
		mContentObservable.unregisterAll();
		
		if (mSelfObserver != null) {
			if (mContentResolver != null) {
				mContentResolver.unregisterContentObserver(mSelfObserver);
			}
			mSelfObserver = null;
		}
	}

	public void setNotificationUri(ContentResolver cr, Uri uri) {
		synchronized (mSelfObserverLock) {
			mNotifyUri = uri;
			
			// Unregisters from the previous resolver first, so switching the URI or the resolver
			// leaves a single registration; the existing self observer is reused. cr must not be
			// null, because the observer is registered on it directly.
			if (mContentResolver != null && mSelfObserver != null) {
				mContentResolver.unregisterContentObserver(mSelfObserver);
			}

			if (mSelfObserver == null) {
				mSelfObserver = new SelfContentObserver(this);
			}
			
			mContentResolver = cr;
			mContentResolver.registerContentObserver(mNotifyUri, true, mSelfObserver);
		}
	}
	
	public Uri getNotificationUri() {
		synchronized (mSelfObserverLock) {
			return mNotifyUri;
		}
	}
	
	public void registerContentObserver(ContentObserver observer) {
		mContentObservable.registerObserver(observer);
	}
	
	public void unregisterContentObserver(ContentObserver observer) {
		mContentObservable.unregisterObserver(observer);
	}

	/**
	 * This function will normally be called internally when
	 * a change occurs.
	 */
	protected void onChange(boolean selfChange) {
		synchronized (mSelfObserverLock) {
			ContentProviderCompatUtils.dispatchChange(mContentObservable, selfChange, null);
			// A change is rebroadcast only when it is a self change and a URI is set. Passing
			// mSelfObserver as the origin, with deliverSelfNotifications returning false, keeps
			// the resolver from echoing the change back here.
			if (mNotifyUri != null && selfChange) {
				if (mContentResolver != null) {
					mContentResolver.notifyChange(mNotifyUri, mSelfObserver);
				}
			}
		}
	}
	
	/**
	 * Receives notifications for changes that relate back to us.
	 */
	protected static class SelfContentObserver extends ContentObserver {
		final WeakReference<DataLoader> mWeakDataLoader;

		SelfContentObserver(DataLoader dataLoader) {
			// A null handler makes onChange run on the thread that delivers the notification; the
			// weak reference keeps the resolver's registration from holding the loader alive.
			super(null);
			mWeakDataLoader = new WeakReference<>(dataLoader);
		}

		@Override
		public boolean deliverSelfNotifications() {
			return false;
		}

		@Override
		public void onChange(boolean selfChange) {
			DataLoader dataLoader = mWeakDataLoader.get();
			if (dataLoader != null) {
				dataLoader.onChange(false);
			}
		}
	}
}
