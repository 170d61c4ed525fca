package com.drarerio.android.os;

import android.content.Context;
import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * An AsyncTask implementation that reports its lifecycle to a {@link TaskCallback}.
 */
@Deprecated
public abstract class CallbackAsyncTask<Param, Progress, Result> extends AsyncTask<Param, Progress, Result> {

    private final WeakReference<Context> mContextReference;
    /**
     * Only one delegate is held; each setDelegate call replaces the previous one.
     */
    private TaskCallback<Result> mDelegate;
    private Exception mException;

    /**
     * Creates a task without a context; {@link #getContext()} will return null.
     */
    @Deprecated
    public CallbackAsyncTask() {
        mContextReference = new WeakReference<Context>(null);
    }

    /**
     * Creates a task that holds a weak reference to the application context of the given context.
     *
     * @param context
     *            a context for the task
     */
    @Deprecated
    public CallbackAsyncTask(Context context) {
        // Holding the application context rather than the given one keeps an Activity from being
        // retained by the running task, yet getContext may still return null later. A null context
        // throws here.
        mContextReference = new WeakReference<Context>(context.getApplicationContext());
    }

    /**
     * @return this task's context, or null if it is not available
     */
    protected Context getContext() {
        return mContextReference.get();
    }

    /**
     * @param delegate
     *            the delegate callback
     * @return this task for chaining
     */
    public CallbackAsyncTask<Param, Progress, Result> setDelegate(TaskCallback<Result> delegate) {
        this.mDelegate = delegate;
        return this;
    }

    /**
     * @param delegate
     *            the delegate callback that also receives progress updates
     * @return this task for chaining
     */
    public CallbackAsyncTask<Param, Progress, Result> setDelegate(ProgressTaskCallback<Progress, Result> delegate) {
        this.mDelegate = delegate;
        return this;
    }

    /**
     * @param exception
     *            an exception that occurred; if set, the delegate's onTaskError is called instead of onTaskComplete
     */
    protected void setException(Exception exception) {
        mException = exception;
    }

    @Override
    protected void onPreExecute() {
        // Without a delegate every lifecycle event is silently dropped, and a delegate set after
        // this point misses onTaskPreLoad.
        if (mDelegate != null) {
            mDelegate.onTaskPreLoad(this);
        }
    }

    @Override
    @SafeVarargs
    protected final void onProgressUpdate(Progress... progress) {
        super.onProgressUpdate(progress);

        // only the first progress value is forwarded
        if (mDelegate instanceof ProgressTaskCallback && progress.length > 0) {
            ProgressTaskCallback<Progress, Result> callback = (ProgressTaskCallback<Progress, Result>) mDelegate;
            Progress p = progress[0];
            callback.onProgress(p);
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (mDelegate != null) {
            // An exception set with setException takes precedence: the result is then dropped and
            // only onTaskError is called.
            if (mException == null) {
                mDelegate.onTaskComplete(result);
            } else {
                mDelegate.onTaskError(mException);
            }
        }
    }
}
