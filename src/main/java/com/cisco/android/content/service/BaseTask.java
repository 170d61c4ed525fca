/*
 * Base AsyncTask that reports its outcome on the main thread to a TaskCallback, tagged with the
 * integer type given at construction. Subclasses call setError during background work to mark
 * failure. onPostExecute then calls onTaskError instead of onTaskComplete. The context is held
 * weakly, and the task cancels itself before running if the context is gone.
 */
package com.cisco.android.content.service;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

public abstract class BaseTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {
	private final WeakReference<Context> mWeakContext;
	
	private final TaskCallback<Result> mDelegate;

	private final int type;

    private Exception exception;
	
	/**
	 * Starts true, and only setError turns it false.
	 */
	private boolean successful = true;
	
	public BaseTask(Context context, TaskCallback<Result> delegate, int type) {
		mWeakContext = new WeakReference<Context>(context);
		mDelegate = delegate;
		this.type = type;
	}
	
	protected void setError(Exception exception) {
		successful = false;
		this.exception = exception;
	}

    protected void setError(CharSequence message) {
        setError(new Exception(message.toString()));
    }
	
	/**
	 * The message is taken from the error, falling back to fallbackMessage, and the error's cause
	 * is kept. If both are null, a null exception is recorded but the task still counts as failed.
	 */
	protected void setError(Error error, CharSequence fallbackMessage) {
	    Exception exception = null;
	    if (error != null) {
	        if (error.getMessage() != null) {
	            exception = new Exception(error.getMessage(), error.getCause());
            } else {
                exception = new Exception(fallbackMessage != null ? fallbackMessage.toString() : null, error.getCause());
            }
        } else if (fallbackMessage != null) {
            exception = new Exception(fallbackMessage.toString());
        }
		setError(exception);
	}
	
	@Override
	protected void onPreExecute() {
		if (mWeakContext.get() == null) {
			cancel(true);
		}
	}
	
	@Override
	protected void onPostExecute(Result result) {
		if (mDelegate != null) {
			if (successful) {
				mDelegate.onTaskComplete(result, type);
			} else {
                mDelegate.onTaskError(exception);
			}
		}
	}

  @Override
  protected void onCancelled() {
      // After cancellation, only a recorded failure reaches the delegate; a plain cancel notifies
      // nobody.
      if (mDelegate != null && !successful) {
          mDelegate.onTaskError(exception);
      }
  }
	
	protected Context getContext() {
		return mWeakContext.get();
	}
}
